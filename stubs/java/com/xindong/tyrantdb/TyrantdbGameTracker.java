package com.xindong.tyrantdb;

import android.app.Activity;

/**
 * Stand-in for the TapDB game tracker: sends nothing, only keeps in its public static fields what
 * it was last told, so tests can read it.
 */
public class TyrantdbGameTracker {
    public static String userId;
    public static int userType;
    public static int userSex;
    public static int userAge;
    public static String userName;
    public static String server;
    public static int level;
    public static int resumeCount;

    public static void setUserDeprecated(String id, int type, int sex, int age, String name) {
        userId = id;
        userType = type;
        userSex = sex;
        userAge = age;
        userName = name;
    }

    public static void setServer(String serverId) {
        server = serverId;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void onResume(Activity activity) {
        resumeCount++;
    }
}
