package com.garneto.axonlib;

import android.util.Log;

/**
 * Log output of the engine shell, all under one tag.
 */
public class LogUtils {
	public static final String TAG = "AXON";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
