package com.zentetix.v2.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;

/** The OpenGL ES version the device offers, as the Google Maps v2 screens check it. */
public final class OpenGLHelper {

    private OpenGLHelper() {
    }

    /**
     * The major OpenGL ES version (1 or 2): callers compare with 2 before showing a map, so any
     * version from 2 up counts as 2.
     */
    public static int getVersionFromPackageManager(Context context) {
        int version = 0;
        PackageManager packageManager = context.getPackageManager();
        FeatureInfo[] features = packageManager.getSystemAvailableFeatures();
        if (features != null) {
            for (FeatureInfo feature : features) {
                if (feature.name == null && feature.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
                    version = Math.max(version, feature.reqGlEsVersion >> 16);
                }
            }
        }
        if (version == 0) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
            version = info == null || info.reqGlEsVersion == 0 ? 1 : info.reqGlEsVersion >> 16;
        }
        return version >= 2 ? 2 : version;
    }
}
