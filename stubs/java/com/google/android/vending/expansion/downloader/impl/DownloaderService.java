package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the APK expansion downloader service: its licence check always refuses, so when
 * started it reports STATE_FAILED_UNLICENSED (logged and kept in {@link #lastState}), downloads
 * nothing and stops.
 */
public abstract class DownloaderService extends Service {
    public static final int STATE_FAILED_UNLICENSED = 15;
    private static final String TAG = "DownloaderService";

    /** Last state the service reported, for tests to read; 0 until it has run. */
    public static int lastState;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastState = STATE_FAILED_UNLICENSED;
        Log.w(TAG, "Licence check refused; no expansion files are downloaded.");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
