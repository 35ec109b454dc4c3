package com.zentetix.v2.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class AndroidUtils {

    private AndroidUtils() {
    }

    /** The app's versionCode from its manifest; 0 when it cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
