package com.facebook;

/**
 * Stand-in for the Facebook SDK entry point: only keeps the debug switch it is given.
 */
public final class FacebookSdk {
    private static boolean sDebugEnabled;

    public static void setIsDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }
}
