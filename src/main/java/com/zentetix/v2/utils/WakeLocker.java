package com.zentetix.v2.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the device while a push message is handled: {@link #acquire} takes a screen wake lock
 * that turns the screen on, {@link #release} lets it go. One lock for the whole process;
 * acquiring again replaces it. The lock also times out by itself after
 * {@link #TIMEOUT_MILLIS}, so a missed release cannot keep the device awake.
 */
public final class WakeLocker {

    static final long TIMEOUT_MILLIS = 10000L;
    private static final String TAG = "com.Fenronex:WakeLocker";

    private static PowerManager.WakeLock wakeLock;

    private WakeLocker() {
    }

    @SuppressWarnings("deprecation")
    public static synchronized void acquire(Context context) {
        release();
        if (context == null) return;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) return;
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, TAG);
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire(TIMEOUT_MILLIS);
    }

    public static synchronized void release() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) wakeLock.release();
            wakeLock = null;
        }
    }
}
