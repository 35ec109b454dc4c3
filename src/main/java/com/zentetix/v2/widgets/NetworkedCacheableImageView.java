package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.bitmapcache.BitmapLruCache;
import com.zentetix.v2.bitmapcache.CacheableBitmapDrawable;
import com.zentetix.v2.bitmapcache.CacheableImageView;
import com.zentetix.v2.utils.CacheManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

/**
 * A {@link CacheableImageView} which loads an image from the network and stores it in a
 * Bitmap cache. {@link HttpURLConnection} is used to fetch the images.
 */
public class NetworkedCacheableImageView extends CacheableImageView {

    /**
     * Called on the UI thread from onPostExecute, and only when a drawable was obtained. It is not
     * called on failure or after the task was cancelled.
     */
    public interface OnImageLoadedListener {
        void onImageLoaded(CacheableBitmapDrawable result);
    }

    // The Cache containing our Drawables
    private final BitmapLruCache mCache;

    // A reference to the current AsyncTask working (if any)
    private ImageUrlAsyncTask mCurrentTask;
    
    protected static Context mContext;

    public NetworkedCacheableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCache = CacheManager.getBitmapCacheInstance(context);
        mContext= context.getApplicationContext();
    }

    /**
     * Sets the image URL, and fetches and sets the image.
     *
     * @param url Url of the image to load
     * @param highDef Whether to load the high-definition version (can use lots of memory) or
     *                low-definition version (which uses less memory and is suitable for thumbnail
     *                images
     * @return true if the image has already been loaded, false otherwise
     */
	public boolean loadImage(final String url, final boolean highDef,
			OnImageLoadedListener listener,boolean isCacheEnabled) {
		// Cancel any existing tasks for this image view
		if (mCurrentTask != null) {
			// Cancelling stops an older, slower request from replacing the drawable of a newer
			// one, because a cancelled AsyncTask skips onPostExecute.
			mCurrentTask.cancel(true);
		}
		// Check the memory cache  
		BitmapDrawable img = null;
		// With caching off, the memory cache is not read, so every call goes through the
		// background task.
		if(isCacheEnabled) {
		 img = mCache.getFromMemoryCache(url);
		}
		if (img != null) {
			// Use the cached copy
			setImageDrawable(img);
			return true;
		} else {
			// Clears the old image so a reused view does not show a stale picture while the new
			// one loads.
			setImageDrawable(null);
			BitmapFactory.Options decodeOpts = null;
			if (!highDef) {
				// Use a smaller version (using inDensity)
				decodeOpts = new BitmapFactory.Options();
				decodeOpts.inDensity = 240;
			}

			mCurrentTask = new ImageUrlAsyncTask(this, mCache, decodeOpts,
					listener,isCacheEnabled);
			try {
				// Use a threadpool to execute on the thread pool executor
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					SDK11.executeOnThreadPool(mCurrentTask, url);
				} else {
					mCurrentTask.execute(url); // executeOnExecutor is unavailable before API 11
				}

			} catch (RejectedExecutionException e) {
				// Too many tasks in the queue.
			}
			// Also returned when the executor rejected the task. In that case nothing is loaded
			// and the listener is never called.
			return false;
		}
	}

	/**
	 * The task is static and holds the view only through a WeakReference, so a pending download
	 * does not keep a detached view alive.
	 */
	private static class ImageUrlAsyncTask extends
			AsyncTask<String, Void, CacheableBitmapDrawable> {

		private final BitmapLruCache mCache;
		private final WeakReference<ImageView> mImageViewRef;
		private final OnImageLoadedListener mListener;
		private final boolean isCacheEnable;
		private final BitmapFactory.Options mDecodeOpts;

		ImageUrlAsyncTask(ImageView imageView, BitmapLruCache cache,
				BitmapFactory.Options decodeOpts, OnImageLoadedListener listener,
				boolean cachceEnable) {
			mCache = cache;
			mImageViewRef = new WeakReference<ImageView>(imageView);
			mListener = listener;
			mDecodeOpts = decodeOpts;
			isCacheEnable = cachceEnable;
		}

		@Override
		protected CacheableBitmapDrawable doInBackground(String... params) {
			try {

				// Return early if the ImageView has disappeared.
				if (mImageViewRef.get() == null) {
					// A null result makes onPostExecute set nothing and skip the listener.
					return null;
				}

				final String url = params[0];
				// Check the cache
				 CacheableBitmapDrawable result = null;
				 if(isCacheEnable) {
					// getting from BitmapLruCache(Cache) if exists
					 result = mCache.get(url, mDecodeOpts);
				 }
				if (result == null) {
					// Not in cache, download from the network

					final HttpURLConnection conn = (HttpURLConnection) new URL(
							url).openConnection();
					try {
						final InputStream in = new BufferedInputStream(
								conn.getInputStream());
						try {
							if(isCacheEnable)
								result = mCache.put(url, in, mDecodeOpts);
							else {
								Bitmap bitmap = BitmapFactory.decodeStream(in, null, mDecodeOpts);
								if (bitmap != null)
									result = new CacheableBitmapDrawable(url, mContext.getResources(), bitmap, null);
							}
						} finally {
							try {
								in.close();
							} catch (IOException ignored) {
							}
						}
					} finally {
						conn.disconnect();
					}
				}
				return result;
			} catch (IOException e) {
				// Do nothing
			}
			// An IOException from the URL, the connection or the cache write ends the load
			// silently with null.
			return null;
		}

		@Override
		protected void onPostExecute(CacheableBitmapDrawable result) {
			super.onPostExecute(result);
			// Read again here because the view may have been collected since doInBackground
			// checked it.
			final ImageView iv = mImageViewRef.get();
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
