package com.zentetix.v2.bitmapcache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A BitmapDrawable that knows the cache key it was stored under and counts how many views
 * display it. When it is neither displayed nor held by the memory cache, and the
 * {@link RecyclePolicy} allows recycling, its bitmap is recycled after
 * {@link Constants#UNUSED_DRAWABLE_RECYCLE_DELAY_MS}.
 */
public class CacheableBitmapDrawable extends BitmapDrawable {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final String mUrl;
    private final RecyclePolicy mRecyclePolicy;

    private int mDisplayingCount;
    private boolean mCached;

    private final Runnable mRecycleCheck = new Runnable() {
        @Override
        public void run() {
            recycleIfUnused();
        }
    };

    public CacheableBitmapDrawable(String url, Resources resources, Bitmap bitmap,
            RecyclePolicy recyclePolicy) {
        super(resources, bitmap);
        mUrl = url;
        mRecyclePolicy = recyclePolicy != null ? recyclePolicy : RecyclePolicy.PRE_HONEYCOMB_ONLY;
    }

    /** The key this drawable was cached under. */
    public String getUrl() {
        return mUrl;
    }

    /** True while the bitmap is present and not recycled. */
    public synchronized boolean isBitmapValid() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    /** True while at least one view displays this drawable. */
    public synchronized boolean isBeingDisplayed() {
        return mDisplayingCount > 0;
    }

    /** True while the memory cache holds this drawable. */
    public synchronized boolean isReferencedByCache() {
        return mCached;
    }

    /** Called by CacheableImageView when it starts (true) or stops (false) showing this drawable. */
    public synchronized void setBeingUsed(boolean beingUsed) {
        if (beingUsed) {
            mDisplayingCount++;
        } else if (mDisplayingCount > 0) {
            mDisplayingCount--;
        }
        scheduleRecycleCheck();
    }

    /** Called by BitmapLruCache when the drawable enters (true) or leaves (false) memory. */
    synchronized void setCached(boolean cached) {
        mCached = cached;
        scheduleRecycleCheck();
    }

    private void scheduleRecycleCheck() {
        if (!mRecyclePolicy.canRecycle()) {
            return;
        }
        MAIN_HANDLER.removeCallbacks(mRecycleCheck);
        if (mDisplayingCount <= 0 && !mCached) {
            MAIN_HANDLER.postDelayed(mRecycleCheck, Constants.UNUSED_DRAWABLE_RECYCLE_DELAY_MS);
        }
    }

    private synchronized void recycleIfUnused() {
        if (mDisplayingCount <= 0 && !mCached && isBitmapValid()) {
            if (Constants.DEBUG) {
                Log.d(Constants.LOG_TAG, "Recycling bitmap of " + mUrl);
            }
            getBitmap().recycle();
        }
    }
}
