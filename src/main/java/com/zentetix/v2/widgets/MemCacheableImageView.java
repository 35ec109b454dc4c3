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
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.bitmapcache.BitmapLruCache;
import com.zentetix.v2.bitmapcache.CacheableBitmapDrawable;
import com.zentetix.v2.bitmapcache.CacheableImageView;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.utils.AppPreference;
import com.zentetix.v2.utils.CacheManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

/**
 * This class makes an ImageView that will lazy-load its content from the
 * database through the bitmap cache in a background task
 */
public class MemCacheableImageView extends CacheableImageView {

	public interface OnImageLoadedListener {
		/**
		 * Called when the image has been loaded.
		 */
		void onImageLoaded(CacheableBitmapDrawable usedDrawable);
	}

	private final BitmapLruCache mCache;

    /**
     * Static, so it holds the application context of the last constructed view. The static task uses it for
     * the database helper and preferences.
     */
    private static Context mContext;

    public MemCacheableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext    = context.getApplicationContext();
        mCache = CacheManager.getBitmapCacheInstance(mContext);
	}

	private ImageUriAsyncTask mCurrentTask;

	/**
	 * Load the image at the specified URL and notify the listener when the
	 * image is ready.
	 * ---------------------------------------------------------------
	 * @param uri The URI of the image to load.
	 * @param fullSize False if you wish to subsample the image to fit the ImageView
	 * @param listener The optional listener
	 * @return True if the image was loaded from memory, false otherwise when the image is still loading.
	 */
	public boolean loadImage(String uri, boolean fullSize,
                              OnImageLoadedListener listener) {

		if (mCurrentTask != null) {
			mCurrentTask.cancel(true);
		}

		// The cache key is derived from the uri, and doInBackground derives it the same way. If
		// the two derivations differ, memory hits never happen.
		String newImageTag = CacheManager.keyBuilder(uri);

		BitmapDrawable cached = mCache.getFromMemoryCache(newImageTag);

		if (cached != null) {
			setImageDrawable(cached);
			return true;
		} else {
			setImageDrawable(null);

			BitmapFactory.Options decodeOpts = null;
			if (!fullSize) {
				decodeOpts = new BitmapFactory.Options();

				// decode the image as if it were of hdpi density
				decodeOpts.inDensity = 240;
			}

			// This task reads images from the database, not from the network.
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

	/**
	 * This class loads image from the database and caches them
	 *
	 */
	private static class ImageUriAsyncTask
			extends AsyncTask<String, Void, CacheableBitmapDrawable> {

		private final BitmapLruCache mCache;
		private final WeakReference<ImageView> mImageViewRef;
		private final OnImageLoadedListener mListener;
		private final BitmapFactory.Options mDecodeOpts;
        private final SQLiteHelper mDatabaseHelper;

		ImageUriAsyncTask(ImageView imageView, BitmapLruCache cache,
						  BitmapFactory.Options decodeOpts, OnImageLoadedListener listener) {
			mCache = cache;
			mImageViewRef = new WeakReference<ImageView>(imageView);
            // The helper is fetched when the task is built, on the thread that calls loadImage.
            mDatabaseHelper = SQLiteHelper.getInstance(mContext);
			mListener = listener;
			mDecodeOpts = decodeOpts;
		}

		@Override
		protected CacheableBitmapDrawable doInBackground(String... params) {
			try {
				if (mImageViewRef.get() == null) {
					return null;
				}

				// The raw uri is the database lookup name. Only the derived key is used with the
				// cache.
				final String imgUrl = params[0];

				final String uri = CacheManager.keyBuilder(imgUrl);

				CacheableBitmapDrawable result = mCache.get(uri, mDecodeOpts);

				if (result == null) {

					/**
					 * The data is not in the cache, so
					 * load it from the database
					 * and put it into the cache
					 */
                    Cursor cursor = mDatabaseHelper.getImageFromSettings(imgUrl);
                    try {
                    // An empty cursor makes getBlob throw. The outer catch then returns null and
                    // the view stays empty.
                    cursor.moveToFirst();
                    byte[] imageByteArray = cursor.getBlob(0);

                    InputStream is    = new ByteArrayInputStream(imageByteArray);
					// The cache decodes the blob and keeps the result under the derived key.
					result = mCache.put(uri, is, mDecodeOpts);
                    } finally {
                    //close the cursor to release the resources
                    cursor.close();
                    }
				}

                /**
                 * When the splash image is loaded, also load the main
                 * background into the cache once
                 */
                if(imgUrl.contains("app_std_splash_bg")
                        && !AppPreference.getInstance(mContext).getBoolean("bg_loaded")){
                    // Background preloading happens only for splash image uris, and only until
                    // "bg_loaded" is set. The flag is written only after a database load, so a
                    // cache hit leaves it false and the check repeats on the next splash load.
                    try {
                        // The main_bg setting value serves as both the database lookup name and
                        // the source of the cache key.
                        String uriBg = IPConstants.app_settings.get("main_bg");

                        String key = CacheManager.keyBuilder(uriBg);
                        CacheableBitmapDrawable result1 = mCache.get(key, mDecodeOpts);

                        if (result1 == null) {
                            Cursor cursor = mDatabaseHelper.getImageFromSettings(uriBg);
                            try {
                            cursor.moveToFirst();
                            byte[] imageByteArray = cursor.getBlob(0);

                            InputStream is    = new ByteArrayInputStream(imageByteArray);
                            // The returned drawable is discarded. This call only warms the cache.
                            mCache.put(key, is, mDecodeOpts);
                            } finally {
                            //close the cursor to release the resources
                            cursor.close();
                            }

                            /**
                             * Putting the preference for bg loaded
                             */
                            AppPreference.getInstance(mContext).putBoolean("bg_loaded",true);
                        }
                    } catch (Exception e) {
                        // A failure while preloading is printed and does not affect the splash
                        // result returned below.
                        e.printStackTrace();
                    }
                }

				return result;
			} catch (Exception e) {
				// Any exception yields null, which onPostExecute ignores.
				return null;
			}
		}

		@Override
		protected void onPostExecute(CacheableBitmapDrawable result) {
			super.onPostExecute(result);
			// A null result leaves the cleared view empty and does not notify the listener.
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
