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
import com.zentetix.v2.imageloaders.ImageUtils;
import com.zentetix.v2.utils.CacheManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

/**
 * An ImageView that loads its image from a URL in the background,
 * optionally through the bitmap cache
 */
public class LazyImageView extends ImageView {

	/**
	 * OnImageLoadedListener interface
	 */
	public interface OnImageLoadedListener {

		/**
		 * void onImageLoaded (BitmapDrawable drawable)
		 */
		void onImageLoaded(BitmapDrawable drawable);
	}

	protected final BitmapLruCache mCache;
	private ImageUrlAsyncTask mCurrentTask;

	/**
	 * Static, so it holds the application context of the most recently constructed view. The static task reads
	 * it for resources.
	 */
	private static Context mContext;
	/**
	 * Static, so one flag is shared by every LazyImageView.
	 */
	private static boolean isImageLoaded=false;

	/**
	 * The Constructor.
	 */
	public LazyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context.getApplicationContext();
		mCache = CacheManager.getBitmapCacheInstance(mContext);
	}

	/**
	 * The Constructor.
	 */
	public LazyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context.getApplicationContext();
		mCache = CacheManager.getBitmapCacheInstance(mContext);
	}

	/**
	 * The Constructor.
	 */
	public LazyImageView(Context context) {
		super(context);
		mContext = context.getApplicationContext();
		mCache = CacheManager.getBitmapCacheInstance(mContext);
	}

	/**
	 * Call this method for Loading specified url of image
	 */
	public boolean loadImage(boolean isCacheEnabled) {
		// The URL is the view's tag. The tag must be set before this call, or toString() throws
		// NullPointerException.
		return loadImage(getTag().toString(), false,null,isCacheEnabled);
	}

	/**
	 * Call this method for Loading specified url of image
	 */
	public boolean loadImage(String url,boolean isCacheEnabled) {
		return loadImage(url, false,null,isCacheEnabled);
	}

	/**
	 * Call this method for Loading specified url of image
	 */
	public boolean loadImage(String url, boolean fullSize,
							 OnImageLoadedListener listener,boolean isCacheEnabled) {
		// Cancelling the earlier task means its onPostExecute is not called. A slower, older load
		// then cannot overwrite the image for this newer URL.
		if (mCurrentTask!= null) {
			mCurrentTask.cancel(true);
		}

		// With caching disabled, the memory lookup is skipped and every call goes to the
		// background task.
		BitmapDrawable wrapper = isCacheEnabled ? mCache.getFromMemoryCache(url) : null;
		if (wrapper != null) {
			// The cache has it, so just display it
			setImageDrawable(wrapper);
			return true;
		} else {
			// Memory Cache doesn't have the URL, do threaded request...
			setImageDrawable(null);

			// Null options are passed only for full-size loads. Otherwise the bitmap is decoded
			// with a density of 240.
			BitmapFactory.Options decodeOpts = null;
			if (!fullSize) {
				decodeOpts = new BitmapFactory.Options();

				// decode the image as if it were of hdpi density
				decodeOpts.inDensity = 240;
			}

			mCurrentTask = new ImageUrlAsyncTask(this, mCache, decodeOpts,listener,isCacheEnabled);
			// A rejected task is dropped. The view stays empty, the listener is never called, and
			// false is still returned.
			try {
				// Try to execute the task
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					SDK11.executeOnThreadPool(mCurrentTask, url);
				} else {
					mCurrentTask.execute(url);
				}
			} catch (RejectedExecutionException e) {
				// Unable to execute the task, probably the threadpool is full
			}
			// False means nothing was shown yet: the image is loading, or the task could not be
			// started.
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
		 * Weak, so a pending download does not keep a discarded view alive.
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
				// Skips the lookup and the download when the view has already been collected.
				if (mImageViewRef.get() == null) {
					return null;
				}

				final String imageUrl = params[0];
				BitmapDrawable drawable = isCacheEnable ? mCache.get(imageUrl, mDecodeOpts) : null;

				if (drawable == null) {
					InputStream is = null;
					Log("Downloading: " + imageUrl);

					if(isCacheEnable){
						Log("Cache is enabled.");
						// The cache path streams the response into the cache, which decodes and
						// stores it. The other path decodes without storing anything.
						HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
						try {
							is = new BufferedInputStream(conn.getInputStream());

							drawable = mCache.put(imageUrl, is, mDecodeOpts);
						} finally {
							conn.disconnect();
						}
					}
					else{
						Log("Cache is not enabled.");
						drawable = new BitmapDrawable(mContext.getResources(), ImageUtils.downloadBitmap(imageUrl));
					}
				} else {
					Log("Got from Cache: " + imageUrl);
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
			if (result != null) {
				if (iv != null) {
					Log("OKAY DRAWABLE");
					iv.setImageDrawable(result);
				}
				if (mListener != null) {

					mListener.onImageLoaded(result);
				}
			}
			else{
				if (iv != null) {
					Log("NULL DRAWABLE");
				}
			}
			// Set on every completed task, even when result is null. Because the flag is static,
			// it reports that any view has finished, not this one.
			setImageLoaded(true);
		}
	}

	// Logging is disabled
	private static void Log(String text){
	}

	public static boolean isImageLoaded() {
		return isImageLoaded;
	}

	public static void setImageLoaded(boolean isImageLoaded) {
		LazyImageView.isImageLoaded = isImageLoaded;
	}
}
