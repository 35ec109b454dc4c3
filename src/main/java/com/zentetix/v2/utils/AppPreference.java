package com.zentetix.v2.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences, one instance per process. Missing keys read as "", false and 0.
 */
public final class AppPreference {

    private static AppPreference mAppPreference;
    private final SharedPreferences mPreferences;

    private AppPreference(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static synchronized AppPreference getInstance(Context context) {
        if (mAppPreference == null) {
            mAppPreference = new AppPreference(context);
        }
        return mAppPreference;
    }

    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public boolean putString(String key, String value) {
        return mPreferences.edit().putString(key, value).commit();
    }

    public boolean putBoolean(String key, boolean value) {
        return mPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean putInt(String key, int value) {
        return mPreferences.edit().putInt(key, value).commit();
    }
}
