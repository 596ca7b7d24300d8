/*
 * Keeps the screen awake through two static screen wake locks, a bright one and a dim one.
 * setCurrentMode records the chosen mode and calls getCurrentLock. getCurrentLock acquires that
 * mode's lock before it releases the other, so a switch never leaves a gap with no lock held.
 * Locks are created lazily and live in static fields shared by every caller. releaseAllLocks drops
 * both.
 */
package com.garneto.axonlib.phone;

import android.content.Context;
import android.os.PowerManager;

import com.garneto.axonlib.LogUtils;

public class WakeLockManager {

    static PowerManager.WakeLock onWakeLock;
    static PowerManager.WakeLock dimWakeLock;

    public static final int TYPE_ON = 1;
    public static final int TYPE_DIM = 2;

    public static int sCurrentMode = TYPE_ON;

    public static void setCurrentMode(Context ctx, int type) {
        sCurrentMode = type;
        getCurrentLock(ctx);
    }

    public static void getCurrentLock(Context ctx) {
        getWakeLockByType(ctx, sCurrentMode);
        if (sCurrentMode == TYPE_ON) {
            releaseWakeLockByType(TYPE_DIM);
        } else {
            releaseWakeLockByType(TYPE_ON);
        }
    }

    public static void releaseAllLocks() {
        releaseWakeLockByType(TYPE_DIM);
        releaseWakeLockByType(TYPE_ON);
    }

    /**
     * 保持屏幕亮度（或者不息屏）
     */
    public static void getWakeLockByType(Context ctx, int type) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);

        if (type == TYPE_ON) {
            // A non-null field means the lock was already created and acquired, so repeated calls
            // neither create nor acquire a second one. The acquire has no timeout, so the lock
            // stays held until releaseWakeLockByType.
            if (onWakeLock == null) {
                LogUtils.d("wakelock on!");
                onWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CCGAME_LOCK_ON");
                onWakeLock.acquire();
            }
        } else if (type == TYPE_DIM) {
            if (dimWakeLock == null) {
                dimWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "CCGAME_LOCK_DIM");
                LogUtils.d("wakelock dim!");
                dimWakeLock.acquire();
            }
        }
    }

    /**
     * 释放亮度锁
     */
    public static void releaseWakeLockByType(int type) {

        // Every type other than TYPE_ON takes the dim branch. Clearing the field after release
        // lets the next getWakeLockByType build a fresh lock.
        if (type == TYPE_ON) {
            if (onWakeLock != null && onWakeLock.isHeld()) {
                onWakeLock.release();
                onWakeLock = null;
            }
        } else {
            if (dimWakeLock != null && dimWakeLock.isHeld()) {
                dimWakeLock.release();
                dimWakeLock = null;
            }
        }
    }
}
