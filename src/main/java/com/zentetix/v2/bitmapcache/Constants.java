/*
 * Shared bitmap cache settings: recycle delay, debug flag and log tag.
 */
package com.zentetix.v2.bitmapcache;

public class Constants {

    public static final int UNUSED_DRAWABLE_RECYCLE_DELAY_MS = 2000;

    public static boolean DEBUG = false;
    public static String LOG_TAG = "BitmapCache";

}
