/*
 * Decides from the chosen policy and the device's Android API level what canInBitmap and
 * canRecycle report.
 */
package com.zentetix.v2.bitmapcache;

import android.os.Build;

public enum RecyclePolicy {

    DISABLED, PRE_HONEYCOMB_ONLY, ALWAYS;

    boolean canInBitmap() {
        switch (this) {
        case DISABLED:
            // fall through ...
        case PRE_HONEYCOMB_ONLY:
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        default:
            return false;
        }
    }

    /**
     * Only PRE_HONEYCOMB_ONLY depends on the device, allowing recycling below Honeycomb; ALWAYS
     * always allows it and DISABLED never does.
     */
    boolean canRecycle() {
        switch (this) {
        case PRE_HONEYCOMB_ONLY:
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
        case ALWAYS:
            return true;
        default:
            return false;
        }
    }
}
