package com.zentetix.services;

import android.content.Context;
import android.content.Intent;

/**
 * Turns the app's GPS use off without any UI, e.g. when the app shuts down. Apps can no longer
 * switch the device's GPS provider, so this only stops the app's own location-tracking service.
 */
public final class SilentGPSOnOff {

    /** Named as a string: the service class may be absent from a build. */
    private static final String GPS_SERVICE_CLASS = "com.zentetix.services.GPSTracker";

    private SilentGPSOnOff() {
    }

    /** Stops the app's GPSTracker service if it runs; never throws. */
    public static void quitGPS(Context context) {
        if (context == null) {
            return;
        }
        try {
            context.stopService(new Intent().setClassName(context, GPS_SERVICE_CLASS));
        } catch (Exception e) {
            // Nothing to stop, or the service cannot be reached: GPS use is already off.
        }
    }
}
