package com.zentetix.v2.imageloaders;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.CacheManager;
import com.zentetix.v2.utils.StringsUtils;

/**
 * Loads the URL stored in a LinearLayout tag through the shared memory cache and sets it as that
 * layout's background.
 */
public class DownloadLocationImageTask extends AsyncTask<LinearLayout, Void, Bitmap> {
    private static final int GONE = 8, VISIBLE = 0;
    private LinearLayout pLayout, mView;
    private Bitmap bitmap;
    private BitmapDrawable result;
    private LinearLayout.LayoutParams mLayoutParams;
    private int widthDevice = 0;
    private Activity mActivity;
    /**
     * Static, so every instance and both static helpers share the cache set by the latest
     * constructor. An instance must be built before the helpers are called.
     */
    private static LruCache<String, Bitmap> mLruCache;

    public DownloadLocationImageTask(int width, Activity activity, LinearLayout pLayout) {
        widthDevice = width;
        mActivity = activity;
        this.pLayout = pLayout;
        mLruCache = CacheManager.getLruCacheInstance(activity);
    }

    // Load image from the memory cache or download it in background.
    @Override
    protected Bitmap doInBackground(LinearLayout... params) {
        if (params != null && params.length > 0) {
            mView = params[0];
            if (null != mView) {
                mLayoutParams = (LinearLayout.LayoutParams) mView.getLayoutParams();
                try {
                    String url = (String) mView.getTag();
                    // The raw URL is passed; getBitmapFromMemCache applies keyBuilder itself.
                    bitmap = getBitmapFromMemCache(url);
                    if (null == bitmap) {
                        bitmap = ImageUtils.downloadBitmap(url);
                        // A null download is not stored, since addBitmapToMemoryCache ignores null
                        // bitmaps and empty keys.
                        addBitmapToMemoryCache(url, bitmap);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Once the image is processed, sets it as the background of the view
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // check the return of the bitmap and update the view
        if (null != bitmap && !bitmap.isRecycled()) {
            try {

                int resultWidth = bitmap.getWidth();
                int resultHeight = bitmap.getHeight();
                result = new BitmapDrawable(mActivity.getResources(), bitmap);
                mView.setBackgroundDrawable(result);
                mView.setGravity(Gravity.CENTER_HORIZONTAL);
                if (!AndroidUtils.isTablet(mActivity)) {
                    if (resultWidth < widthDevice) {
                        mLayoutParams.width = resultWidth;
                        mLayoutParams.height = resultHeight;

                    } else {
                        float ratio = ((float) widthDevice / (float) resultWidth);
                        // Calculating the height according to the ratio
                        float fHeight = (float) resultHeight * ratio;
                        int calculatedHeight = Math.round(fHeight);

                        /*
                         * Now when we know the resaized height, we set our
                         * parameter that will be used to resize our view.
                         * Notice that the passed width is always the width of
                         * the device's screen.
                         */
                        mLayoutParams.width = widthDevice;
                        mLayoutParams.height = calculatedHeight;
                    }
                    pLayout.setVisibility(GONE);
                    mView.setLayoutParams(mLayoutParams);
                } else {
                    if (resultWidth > widthDevice) {
                        /* Now it's time to calculate a resize ratio */
                        float ratio = (float) (widthDevice + 0)
                                / (float) resultWidth;

                        // Calculating the height according to the ratio
                        float fHeight = (float) resultHeight * ratio;
                        int calculatedHeight = Math.round(fHeight);

                        /*
                         * Now when we know the resaized height, we set our
                         * parameter that will be used to resize our view.
                         * Notice that the passed width is always the width of
                         * the device's screen.
                         */
                        mLayoutParams.width = widthDevice;
                        mLayoutParams.height = calculatedHeight;

                    } else {
                        // Narrower tablet images are centred with equal side margins. Example:
                        // widthDevice 800 and image 600 give 100 px each side; an odd difference
                        // rounds down.
                        int mResultMargin = (int) (widthDevice - resultWidth) / 2;
                        mLayoutParams.setMargins(mResultMargin, 0, mResultMargin, 0);
                        mLayoutParams.width = resultWidth;
                        mLayoutParams.height = resultHeight;
                    }
                    pLayout.setVisibility(GONE);
                    mView.setLayoutParams(mLayoutParams);
                }
                if (pLayout.getVisibility() == GONE) {
                    mView.setVisibility(VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                pLayout.setVisibility(GONE);
                mView.setVisibility(GONE);
            }
        } else {
            pLayout.setVisibility(GONE);
            mView.setVisibility(GONE);
        }
    }

    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // The URL is checked before keyBuilder runs, and an existing entry is kept, never
        // replaced.
        if (StringsUtils.isNotEmpty(key) && null != bitmap) {
            key = CacheManager.keyBuilder(key);
            if (null == getBitmapFromMemCache(key)) {
                mLruCache.put(key, bitmap);
            }
        }

    }

    public static Bitmap getBitmapFromMemCache(String key) {
        // The key goes to keyBuilder with no empty check.
        key = CacheManager.keyBuilder(key);
        return mLruCache.get(key);
    }
}
