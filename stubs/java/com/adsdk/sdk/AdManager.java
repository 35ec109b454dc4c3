// Stand-in for the ad SDK's AdManager (com.adsdk.sdk): the interstitial ad manager.
// No network and no ad: every request ends without an ad and isAdLoaded() stays false.
package com.adsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A request ends on the main looper with the listener's {@link AdListener#noAdFound()}. No app
 * code gives an AdManager a listener, so there it ends silently.
 */
public class AdManager {

    private static final String TAG = "AdManager";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String requestUrl;
    private final String publisherId;
    private final boolean includeLocation;
    private AdListener listener;
    private boolean released;

    public AdManager(Activity activity, String requestUrl, String publisherId, boolean includeLocation) {
        this.requestUrl = requestUrl;
        this.publisherId = publisherId;
        this.includeLocation = includeLocation;
    }

    /** Starts an interstitial request; it ends with noAdFound(). */
    public void requestAd() {
        Log.i(TAG, "ad request to " + requestUrl + " for " + publisherId + ": no ad (stand-in)");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener l = listener;
                if (!released && l != null) l.noAdFound();
            }
        });
    }

    /** Requests an ad and shows it if it loads within {@code timeoutMs}; none ever does. */
    public void requestAdAndShow(long timeoutMs) {
        requestAd();
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the loaded ad; there never is one. */
    public void showAd() {
    }

    public void release() {
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
