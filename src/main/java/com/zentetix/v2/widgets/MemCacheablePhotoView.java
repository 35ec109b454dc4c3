/*
 * Loads a photo stored as a blob in the database into a photo view through the shared bitmap
 * cache. loadImage cancels the previous task, shows a memory-cached drawable at once, and
 * otherwise clears the view and starts a background task keyed by the same uri. The task checks
 * the cache again, then reads the first column of the first row returned for the uri, decodes it
 * through mCache.put, and on success sets the drawable and calls the listener on the UI thread.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.bitmapcache.BitmapLruCache;
import com.zentetix.v2.bitmapcache.CacheableBitmapDrawable;
import com.zentetix.v2.bitmapcache.CacheablePhotoView;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.utils.CacheManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

/**
 * A photo view that will lazy-load its content from the database
 * through the bitmap cache in a background task
 */
public class MemCacheablePhotoView extends CacheablePhotoView {

    public interface OnImageLoadedListener {
        void onImageLoaded(CacheableBitmapDrawable usedDrawable);
    }

    private final BitmapLruCache mCache;
    /**
     * Static, so it holds the application context of the most recently constructed view; the
     * task's constructor uses it to get the database helper.
     */
    private static Context mContext;

    public MemCacheablePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context.getApplicationContext();
        mCache = CacheManager.getBitmapCacheInstance(mContext);
    }

    
    /**
     * Latest task, cancelled by the next loadImage call.
     */
    private ImageUriAsyncTask mCurrentTask;

    public boolean loadImage(String uri, boolean fullSize,SQLiteHelper mNewDbHelper,
                             OnImageLoadedListener listener) {
        // cancel(true) makes AsyncTask skip the older task's onPostExecute, so a stale uri cannot
        // replace the newer image.
        if (mCurrentTask != null) {
            mCurrentTask.cancel(true);
        }

            // The raw uri is the cache key, both for this memory lookup and in the task.
            BitmapDrawable cached = mCache.getFromMemoryCache(uri);

            if (cached != null) {
                setImageDrawable(cached);
                // True means shown now; false means still loading, or nothing will arrive if the
                // task fails or is rejected.
                return true;
            } else {
                setImageDrawable(null);

                BitmapFactory.Options decodeOpts = null;
                // Subsampled loads mark the source as 240 dpi, the hdpi density; full-size loads
                // pass null options.
                if (!fullSize) {
                    decodeOpts = new BitmapFactory.Options();
                    decodeOpts.inDensity = 240;
                }

                mCurrentTask = new ImageUriAsyncTask(this, mCache, decodeOpts, listener);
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

    private static class ImageUriAsyncTask
            extends AsyncTask<String, Void, CacheableBitmapDrawable> {

        private final BitmapLruCache mCache;
        private final WeakReference<ImageView> mImageViewRef;
        private final OnImageLoadedListener mListener;
        private final BitmapFactory.Options mDecodeOpts;
        private final SQLiteHelper mDataBaseHelper;

        ImageUriAsyncTask(ImageView imageView, BitmapLruCache cache,
                          BitmapFactory.Options decodeOpts, OnImageLoadedListener listener) {
            mCache = cache;
            mImageViewRef = new WeakReference<ImageView>(imageView);
            // Reads the static context when the task is built, so it is the context of the most
            // recently constructed view.
            mDataBaseHelper = SQLiteHelper.getInstance(mContext);
            mListener = listener;
            mDecodeOpts = decodeOpts;
        }

        @Override
        protected CacheableBitmapDrawable doInBackground(String... params) {
            try {
                // The view was already collected, so nothing is loaded.
                if (mImageViewRef.get() == null) {
                    return null;
                }
                final String uri = params[0];

                // loadImage only asked the memory part of the cache, so the cache is asked again
                // here, off the UI thread.
                CacheableBitmapDrawable result = mCache.get(uri, mDecodeOpts);

                if (result == null) {

                    /**
                     * The data is not in the cache, so
                     * load it from the database
                     * and put it into the cache
                     */
                    Cursor cursor = mDataBaseHelper.getImageFromSettings(uri);
                    try {
                        // The first column of the first row is taken as the image bytes; an empty
                        // cursor or any error while reading or decoding is caught below and gives
                        // a null result.
                        cursor.moveToFirst();
                        byte[] imageByteArray = cursor.getBlob(0);

                        InputStream is    = new ByteArrayInputStream(imageByteArray);
                        // put decodes the bytes with the same options and returns the cached
                        // drawable that is then displayed.
                        result = mCache.put(uri, is, mDecodeOpts);
                    } finally {
                        //close the cursor to release the resources
                        cursor.close();
                    }
                }
                return result;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(CacheableBitmapDrawable result) {
            super.onPostExecute(result);
            // A null result, from a collected view or a failure, leaves the view cleared and skips
            // the listener.
            if (result != null) {
                ImageView iv = mImageViewRef.get();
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
