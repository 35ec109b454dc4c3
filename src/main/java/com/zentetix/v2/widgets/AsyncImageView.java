/*
 * Loads an ImageView's bitmap from a URL. It looks first in a process-wide LruCache keyed by
 * CacheManager.keyBuilder of the URL, and otherwise downloads on an AsyncTask. loadImage cancels
 * any task this view started earlier, then either serves a cached bitmap at once or clears the
 * view and starts ImageUrlAsyncTask. That task downloads in the background and, when caching is
 * on, stores successful results in the cache. It then sets the bitmap on the view if the view
 * still exists and reports the result to an optional listener.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.imageloaders.ImageUtils;
import com.zentetix.v2.utils.CacheManager;
import com.zentetix.v2.utils.StringsUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public class AsyncImageView extends ImageView
{
    public interface OnImageLoadedListener
    {
        void onImageLoaded(Bitmap result);
    }

    /**
     * Static, and so shared by every instance; each constructor reassigns both fields, using the
     * application context so the static reference does not keep an activity alive.
     */
    private static LruCache<String, Bitmap> mLruCache;
    private static Context mContext;

    /**
     * The last task this view started; it stays set after finishing, and cancelling a finished
     * task has no effect.
     */
    private ImageUrlAsyncTask mCurrentTask;

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context.getApplicationContext();
        mLruCache = CacheManager.getLruCacheInstance(mContext);
    }

    public AsyncImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context.getApplicationContext();
        mLruCache = CacheManager.getLruCacheInstance(mContext);
    }
    public AsyncImageView(Context context)
    {
        super(context);
        mContext = context.getApplicationContext();
        mLruCache = CacheManager.getLruCacheInstance(mContext);
    }


    public boolean loadImage(String imageUrl)
    {
        if(mCurrentTask != null)
            mCurrentTask.cancel(true);

        // Passes no listener and turns caching on, so the URL is looked up in the memory cache and
        // a download is stored there.
        return loadImage(imageUrl, null,true);
    }

    /**
     * Returns true when the image was served from the memory cache,
     * false when a download task was started instead.
     */
    public boolean loadImage(String imageUrl, OnImageLoadedListener listener,boolean caching)
    {
        boolean found = true;

        if(mCurrentTask != null)
            mCurrentTask.cancel(true);

        Bitmap wrapper = null;
        // With caching off, the cache is neither read here nor written by the task.
        if(caching)
        	wrapper = getBitmapFromMemCache(imageUrl);
        if (wrapper != null) {
            setImageBitmap(wrapper);

        } else {
            // Remove the old content in the ImageView
            setImageDrawable(null);

            // Start a new task
            mCurrentTask = new ImageUrlAsyncTask(this, listener,caching);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // From API 11, AsyncTask.execute runs tasks one at a time, so there the task
                    // goes through SDK11.executeOnThreadPool; before API 11, execute already ran
                    // tasks in parallel.
                    SDK11.executeOnThreadPool(mCurrentTask, imageUrl);
                }
                else {
                    mCurrentTask.execute(imageUrl);
                }
            }

            catch (RejectedExecutionException e) {
                // No thread available; the task is not run
            }
            // Returned even when the executor rejected the task, in which case nothing is
            // downloaded and the listener is never called.
            found = false;
        }
        return found;
    }

    private static class ImageUrlAsyncTask extends AsyncTask<String, Void, Bitmap>
    {
        /**
         * Weak, so a pending download does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> mImageViewRef;
        private final OnImageLoadedListener mListener;
        private final boolean isCacheEnabled;

        ImageUrlAsyncTask(ImageView imageView, OnImageLoadedListener listener, boolean cacheEnable)
        {
            mImageViewRef = new WeakReference<ImageView>(imageView);
            mListener = listener;
            isCacheEnabled = cacheEnable;
        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            Bitmap result = null;

            try
            {
                // If the view was already collected, nothing is downloaded and the listener later
                // receives null.
                if(mImageViewRef.get() == null)
                {
                    return null;
                }

                final String currentUrl = params[0];

                if (result == null)
                {
                    Log("Downloading: " + currentUrl);
                    result = ImageUtils.downloadBitmap(currentUrl);

                    // Only successful downloads are cached. A failure or exception yields null,
                    // which the listener is given too.
                    if (result != null && isCacheEnabled)
                    {
                        // Runs on the background thread; the support LruCache synchronizes its get
                        // and put.
                        addBitmapToMemoryCache(currentUrl, result);

                    }
                }

            }
            catch(Exception exp)
            {
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            // AsyncTask skips this method for a cancelled task, so a superseded download never
            // replaces the newer image, though it may already have been cached.
            super.onPostExecute(result);
            
            final ImageView iv = mImageViewRef.get();

            if (result != null)
            {
            	if(iv != null){
	                Log("OKAY DRAWABLE");
	                iv.setImageBitmap(result);
            	}
            }
            else
            {
            	if(iv != null){
	                Log("NULL DRAWABLE");
            	}
            }
                
            // Receives null when the download failed, returned nothing or the view was gone.
            if(mListener != null)
            {
                mListener.onImageLoaded(result);
            }
        }
    }

    private static void Log(String log)
    {
    }

    private static void addBitmapToMemoryCache(String key, Bitmap bitmap)
    {
        String hashedKey = CacheManager.keyBuilder(key);
        // The first bitmap stored for a key is kept and later ones for the same key are dropped,
        // as are URLs for which keyBuilder returns an empty string.
        if (StringsUtils.isNotEmpty(hashedKey) && mLruCache.get(hashedKey) == null && bitmap != null)
            mLruCache.put(hashedKey, bitmap);
       
    }

    private static Bitmap getBitmapFromMemCache(String key)
    {
    	
       // An empty built key counts as a cache miss.
       String hashedKey = CacheManager.keyBuilder(key);
        if(StringsUtils.isNotEmpty(hashedKey)){
        	
        	return mLruCache.get(hashedKey);
        }
        return null;
    }
}
