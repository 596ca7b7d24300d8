/*
 * Thin wrappers that pass a tag and message to Android's debug and error logs.
 */
package com.garvitia.android.common;

import android.util.Log;

public class ILog {
    public static void d(String aTag, String aMessage) {
        Log.d(aTag, aMessage);
    }

    public static void e(String aTag, String aMessage) {
        Log.e(aTag, aMessage);
    }
}
