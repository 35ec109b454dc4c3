// Stand-in for the ad SDK's banner AdView (com.adsdk.sdk.banner): a banner view that never
// shows an ad. It takes no room, and its request ends with the listener's noAdFound().
package com.adsdk.sdk.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.adsdk.sdk.AdListener;

/**
 * The banner request starts in the constructor and ends, posted on the main looper, with
 * {@link AdListener#noAdFound()} to the listener set by then (callers set it right after
 * construction).
 */
public class AdView extends View {

    private static final String TAG = "AdView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String requestUrl;
    private final String publisherId;
    private final boolean includeLocation;
    private final boolean animation;
    private AdListener listener;
    private boolean released;

    public AdView(Activity activity, String requestUrl, String publisherId, boolean includeLocation,
            boolean animation) {
        super(activity);
        this.requestUrl = requestUrl;
        this.publisherId = publisherId;
        this.includeLocation = includeLocation;
        this.animation = animation;
        loadAd();
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void release() {
        released = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void loadAd() {
        Log.i(TAG, "banner request to " + requestUrl + " for " + publisherId + ": no ad (stand-in)");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener l = listener;
                if (!released && l != null) l.noAdFound();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad, so no room taken.
        setMeasuredDimension(0, 0);
    }
}
