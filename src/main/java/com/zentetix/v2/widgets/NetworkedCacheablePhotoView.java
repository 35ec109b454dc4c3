package com.zentetix.v2.widgets;

import android.content.Context;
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
import com.zentetix.v2.utils.CacheManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

/**
 * {@link CacheablePhotoView} This class uses AsyncTask to load photos from
 * the server asynchronously and stores them in a Bitmap cache.
 */
public class NetworkedCacheablePhotoView extends CacheablePhotoView {

	public interface OnImageLoadedListener {
		public void onImageLoaded(CacheableBitmapDrawable result);
	}
	
	/**
	 * This flag is static, so every instance shares it. Any finished task sets it to true, and
	 * nothing in this class sets it back to false.
	 */
	public static  boolean isImageLoaded = false;

	// The Cache containing our Drawables
	private final BitmapLruCache mCache;

	// A reference to the current AsyncTask working (if any)
	private ImageUrlAsyncTask mCurrentTask;

	protected static Context mContext;

	public NetworkedCacheablePhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mCache = CacheManager.getBitmapCacheInstance(context);
		this.mContext = context.getApplicationContext();
	}

	/**
	 * Sets the image URL, and fetches and sets the image.
	 * 
	 * @param url
	 *            Url of the image to load
	 * @param highDef
	 *            Whether to load the high-definition version (can use lots of
	 *            memory) or low-definition version (which uses less memory and
	 *            is suitable for thumbnail images
	 * @return true if the image has already been loaded, false otherwise
	 */
	public boolean loadImage(final String url, final boolean highDef,
			OnImageLoadedListener listener) {
		// Cancel any existing tasks for this image view
		if (mCurrentTask != null) {
			// Cancelling stops an older request from replacing the drawable of a newer one,
			// because a cancelled AsyncTask skips onPostExecute.
			mCurrentTask.cancel(true);
		}
		// Check the memory cache
		BitmapDrawable img = mCache.getFromMemoryCache(url);
		// The memory cache is always consulted here; there is no switch to bypass it.
		if (img != null) {
			// Use the cached copy
			setImageDrawable(img);
			return true;
		} else {
			// Clears the old image so a stale picture is not shown while the new one loads.
			setImageDrawable(null);
			BitmapFactory.Options decodeOpts = null;
			if (!highDef) {
				// Use a smaller version (using inDensity)
				decodeOpts = new BitmapFactory.Options();
				decodeOpts.inDensity = 240;
			}

			mCurrentTask = new ImageUrlAsyncTask(this, mCache, decodeOpts,
					listener);
			try {
				// Use a threadpool to execute on the thread pool executor
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					SDK11.executeOnThreadPool(mCurrentTask, url);
				} else {
					mCurrentTask.execute(url); // executeOnExecutor is unavailable
												// before API 11
				}

			} catch (RejectedExecutionException e) {
				// Too many tasks in the queue.
			}
			// Also returned when the executor rejected the task. In that case nothing is loaded,
			// and the static loaded flag is not set.
			return false;
		}
	}

	/**
	 * The task is static and reaches the view only through a WeakReference, so a pending download
	 * does not keep the view alive.
	 */
	private static class ImageUrlAsyncTask extends
			AsyncTask<String, Void, CacheableBitmapDrawable> {

		private final BitmapLruCache mCache;
		private final WeakReference<ImageView> mImageViewRef;
		private final OnImageLoadedListener mListener;
		private final BitmapFactory.Options mDecodeOpts;

		ImageUrlAsyncTask(ImageView imageView, BitmapLruCache cache,
				BitmapFactory.Options decodeOpts, OnImageLoadedListener listener) {
			mCache = cache;
			mImageViewRef = new WeakReference<ImageView>(imageView);
			mListener = listener;
			mDecodeOpts = decodeOpts;
		}

		@Override
		protected CacheableBitmapDrawable doInBackground(String... params) {
			try {

				// Return early if the ImageView has disappeared.
				if (mImageViewRef.get() == null) {
					return null;
				}

				final String url = params[0];
				// Check the cache
				CacheableBitmapDrawable result = mCache.get(url, mDecodeOpts);
				if (result == null) {
					// Not in cache, download from the network

					final HttpURLConnection conn = (HttpURLConnection) new URL(
							url).openConnection();
					try {
						final InputStream in = new BufferedInputStream(
								conn.getInputStream());
						// The drawable returned by the cache is what gets shown. A later load of the
						// same URL checks mCache.get first.
						result = mCache.put(url, in, mDecodeOpts);
					} finally {
						conn.disconnect();
					}
				}
				return result;
			} catch (IOException e) {
				// Do nothing
			}
			// An IOException anywhere in the fetch ends the load silently with null.
			return null;
		}

		@Override
		protected void onPostExecute(CacheableBitmapDrawable result) {

			super.onPostExecute(result);
			final ImageView iv = mImageViewRef.get();
			if (result != null) {
				if (iv != null) {
					iv.setImageDrawable(result);
				}
				if (mListener != null) {
					mListener.onImageLoaded(result);
				}
			}
			// Set even when result is null. The flag therefore means "a task finished", not "an
			// image was shown".
			setImageLoaded(true);
		}
	}

	/**
	 * Not tied to any one view. It reports whether any instance's task has finished.
	 */
	public static boolean isImageLoaded() {
		return isImageLoaded;
	}

	public static void setImageLoaded(boolean isImageLoaded) {
		NetworkedCacheablePhotoView.isImageLoaded = isImageLoaded;
	}
	
	
}
