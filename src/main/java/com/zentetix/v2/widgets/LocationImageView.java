/*
 * Shows a location image with a caption: the inflated layout supplies a LazyImageView and a
 * TextView, the caption's font, size and colour come from optional app settings, and loadImage
 * fills the image. loadImage cancels any earlier task, shows a memory-cached drawable at once when
 * caching is on, and otherwise clears the image and starts a background task that either asks the
 * cache and downloads into it, or downloads without caching. The task holds the image view weakly
 * and, on success, sets the drawable and calls the listener on the UI thread.
 */
package com.zentetix.v2.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.bitmapcache.BitmapLruCache;
import com.zentetix.v2.imageloaders.ImageUtils;
import com.zentetix.v2.utils.CacheManager;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

public class LocationImageView extends LinearLayout {

    private final BitmapLruCache mCache;
    /**
     * Task for the latest loadImage call, kept so the next call can cancel it.
     */
    private ImageUrlAsyncTask mCurrentTask;
    private LazyImageView livLocation;
    private TextView tvLocation;

    /**
     * Static, so it holds the application context of the last constructed instance. The static task reads
     * resources through it.
     */
    private static Context mContext;
    /**
     * interface OnImageLoadedListener for image loading listener
     */
    public interface OnImageLoadedListener {
        void onImageLoaded(BitmapDrawable drawable);
    }

    /**
     * The Constructor.
     */
    public LocationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The application context is stored before findViewsById, which reads fonts from its
        // assets; inflation must also come first so the child views can be found.
        mContext = context.getApplicationContext();
        LayoutInflater.from(context).inflate(R.layout.location_image_view,this,true);
        mCache = CacheManager.getBitmapCacheInstance(mContext);
        findViewsById();
    }


    /**
     * The Constructor.
     */
    public LocationImageView(Context context) {
        super(context);
        mContext = context.getApplicationContext();
        LayoutInflater.from(context).inflate(R.layout.location_image_view,this,true);
        mCache = CacheManager.getBitmapCacheInstance(mContext);
        findViewsById();
    }

    /**
     * This method help to find the views by their id and set their initial properties
     */
    private void findViewsById() {
        livLocation	=  (LazyImageView)findViewById(R.id.livLcoation);
        tvLocation  =  (TextView)findViewById(R.id.tvLocation);

        // The font setting is a file name looked up under the assets' fonts folder, so a value of
        // x.ttf loads fonts/x.ttf.
        if(IPConstants.app_settings.containsKey("app_std_location_image_view_location_text_font")){
            Typeface tvTitleTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_location_image_view_location_text_font"));
            tvLocation.setTypeface(tvTitleTypeface);
        }

        if(IPConstants.app_settings.containsKey("app_std_location_image_view_location_text_size")){
            // A non-numeric setting makes Float.valueOf throw NumberFormatException; setTextSize
            // takes the number as scaled pixels.
            Float size = Float.valueOf(IPConstants.app_settings.get("app_std_location_image_view_location_text_size"));
            tvLocation.setTextSize(size);
        }

        if(IPConstants.app_settings.containsKey("app_std_location_image_view_location_text_color"))
            tvLocation.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_location_image_view_location_text_color")));
    }

    /**
     * This method set location name
     * @param locationName the name to show; ignored if empty
     */
    public void setLocationName(String locationName){
        if(StringsUtils.isNotEmpty(locationName))
            tvLocation.setText(locationName);
    }

    /**
     * This method help to load images asynchronously
     */
    @SuppressLint("InlinedApi")
    public boolean loadImage(String uri, boolean fullSize,
                             OnImageLoadedListener listener, boolean isCacheEnabled) {
        // cancel(true) interrupts the running task, and AsyncTask then skips its onPostExecute, so
        // an older URI cannot overwrite the image for this one.
        if (mCurrentTask != null) {
            mCurrentTask.cancel(true);
        }

        // With caching off the memory cache is skipped and every call goes to a background task.
        BitmapDrawable wrapper = isCacheEnabled ? mCache.getFromMemoryCache(uri) : null;

        if (wrapper != null) {
            // The cache has it, so just display it
            livLocation.setImageDrawable(wrapper);
            // True means the image is already shown; false means it will arrive later, or not at
            // all if the task fails or is rejected.
            return true;
        } else {
            // Memory Cache doesn't have the URL, do threaded request...
            livLocation.setImageDrawable(null);

            // Null options are passed when fullSize is true; otherwise inDensity 320, the xhdpi
            // density, marks the source as 320 dpi for decoding.
            BitmapFactory.Options decodeOpts = null;
            if (!fullSize) {
                decodeOpts = new BitmapFactory.Options();
                decodeOpts.inDensity = 320;
            }

            // The task targets the inner LazyImageView, not this layout, and captures the cache
            // flag for its background branch.
            mCurrentTask = new ImageUrlAsyncTask(livLocation, mCache, decodeOpts, listener,isCacheEnabled);
            // A rejected task is ignored, which leaves the image cleared with no listener call.
            try {
                // Try to execute the task
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    SDK11.executeOnThreadPool(mCurrentTask, uri);
                } else {
                    mCurrentTask.execute(uri);
                }
            } catch (RejectedExecutionException e) {
                // Unable to execute the task, probably the threadpool is full
            }
            return false;
        }
    }

    /**
     * This class downloads the image from its URL and caches it if enabled
     */
    private static class ImageUrlAsyncTask
            extends AsyncTask<String, Void, BitmapDrawable> {

        private final BitmapLruCache mCache;
        /**
         * Weak, so a pending download does not keep a discarded view alive; a cleared reference
         * skips both the work and the display.
         */
        private final WeakReference<ImageView> mImageViewRef;
        private final OnImageLoadedListener mListener;
        private final BitmapFactory.Options mDecodeOpts;
        private final boolean isCacheEnable;

        ImageUrlAsyncTask(ImageView imageView, BitmapLruCache cache,
                          BitmapFactory.Options decodeOpts, OnImageLoadedListener listener,boolean cacheEnable) {
            mCache = cache;
            mImageViewRef = new WeakReference<ImageView>(imageView);
            mListener = listener;
            mDecodeOpts = decodeOpts;
            isCacheEnable = cacheEnable;
        }

        @Override
        protected BitmapDrawable doInBackground(String... params) {
            try {
                if (mImageViewRef.get() == null) {
                    return null;
                }

                final String imageUrl = params[0];

                // loadImage only asked the memory part of the cache, so with caching on the cache
                // is asked again here, off the UI thread.
                BitmapDrawable drawable = isCacheEnable ? mCache.get(imageUrl, mDecodeOpts) : null;

                if (drawable == null) {
                    InputStream is = null;
                    if(isCacheEnable){
                        // The response stream goes straight into mCache.put, which decodes and
                        // stores it; the finally block disconnects even when reading throws.
                        HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
                        try {
                            is = new BufferedInputStream(conn.getInputStream());

                            drawable = mCache.put(imageUrl, is, mDecodeOpts);
                        } finally {
                            conn.disconnect();
                        }
                    }
                    else{
                        // Without caching the bitmap comes from ImageUtils.downloadBitmap and is
                        // wrapped with resources of the static application context, so nothing is
                        // stored.
                        drawable = new BitmapDrawable(mContext.getResources(), ImageUtils.downloadBitmap(imageUrl));
                    }
                }
                return drawable;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(BitmapDrawable result) {
            super.onPostExecute(result);
            final ImageView iv = mImageViewRef.get();
            // A null result leaves the image cleared and skips the listener.
            if (result != null) {
                if (iv != null) {
                    iv.setImageDrawable(result);
                }
                if (mListener != null) {
                    mListener.onImageLoaded(result);
                }
            }
        }
    }

}
