/*
 * Loads a profile picture for a circular image view off the UI thread, then scales it inside a
 * border and colours that border on the UI thread. doInBackground reads the URL from the view's
 * tag, optionally consults a shared LRU memory cache, and otherwise downloads the picture, storing
 * any non-null result in the cache. onPostExecute sizes the bitmap to the view minus twice the
 * border and picks the border colour either from a fixed colour or from a status string. The
 * constructor chosen fixes the mode: only the cache-enabled constructors obtain the cache, and
 * only the colour constructor sets isColor.
 */
package com.zentetix.v2.imageloaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.RelativeLayout;

import com.zentetix.v2.androidlib.IV2JSONKeys;
import com.zentetix.v2.androidlib.IView;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.CacheManager;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.CircularImageView;

public class LoadImageForBookedUser extends AsyncTask<CircularImageView, Void, Bitmap> implements IView, IV2JSONKeys {
	private Bitmap bitmap;
	private RelativeLayout.LayoutParams contentParams;
	private BitmapDrawable result;
	private CircularImageView imageView = null;
	private Context mContext;
	private String status = "", url;
	private int border = 0;
	private int color = 0;
	private boolean isColor = false;
	private boolean cacheEnabled = false, faceBook = false;
	private LruCache<String, Bitmap> mLruCache;

	public LoadImageForBookedUser(Context ctx) {
		this.mContext = ctx;
	}

	public LoadImageForBookedUser(Context ctx, int border, int color) {
		this.mContext = ctx;
		// The density is truncated to int before multiplying, so density 1.5 with border 2 gives 2
		// pixels, not 3.
		this.border = (int) AndroidUtils.getDensity(mContext) * border;
		this.color = color;
		this.isColor = true;
	}

	public LoadImageForBookedUser(Context ctx, int border, String status) {
		this.mContext = ctx;
		this.border = (int) AndroidUtils.getDensity(mContext) * border;
		this.status = status;
		this.isColor = false;
	}

	public LoadImageForBookedUser(Context ctx, int border, String status, boolean cacheEnable) {
		this.mContext = ctx;
		this.border = (int) AndroidUtils.getDensity(mContext) * border;
		this.status = status;
		this.isColor = false;
		this.cacheEnabled = cacheEnable;
		// The cache is obtained only here and in the next constructor; the cache helpers are
		// reached only when cacheEnabled is true, which only these two constructors set.
		mLruCache = CacheManager.getLruCacheInstance(ctx);
	}

	public LoadImageForBookedUser(Context ctx, int border, String status, boolean cacheEnable, boolean faceBook) {
		this.mContext = ctx;
		this.border = (int) AndroidUtils.getDensity(mContext) * border;
		this.status = status;
		this.isColor = false;
		this.cacheEnabled = cacheEnable;
		this.faceBook = faceBook;
		mLruCache = CacheManager.getLruCacheInstance(ctx);
	}

	// Load image from the memory cache or download it in background.
	@Override
	protected Bitmap doInBackground(CircularImageView... params) {
		// params[0] is the view to fill, and its tag must hold the image URL as a String.
		imageView = params[0];

		contentParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

		try {
			url = (String) imageView.getTag();
			if (cacheEnabled) {
				bitmap = getBitmapFromMemCache(url);
			}
			// Reached on a cache miss or when caching is off; the faceBook flag selects a
			// different download helper.
			if (bitmap == null) {
				if (faceBook) {
					bitmap = ImageUtils.downloadBitmapForFb(url);
				} else {
					bitmap = ImageUtils.downloadBitmap(url);
				}
				// Only non-null downloads are stored, and only when caching is on.
				if(cacheEnabled)
				if(bitmap !=null)
					addBitmapToMemoryCache(url, bitmap);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is null if the download failed or threw; onPostExecute then makes the view
		// background transparent.
		return bitmap;
	}

	/**
	 * Once the image is processed, associates it to the imageView
	 */
	@Override
	protected void onPostExecute(Bitmap aBitmap) {
		// check the return of the bitmap and update your ImageView cell
		if (aBitmap != null) {
			try {

				// The target size is the view's current size minus the border on each side, so a
				// 100x100 view with border 4 gives a 92x92 bitmap; a zero or negative size makes
				// createScaledBitmap throw, which the catch below absorbs, leaving the view
				// unchanged.
				Bitmap resultBitmap = Bitmap.createScaledBitmap(aBitmap, (Math.round(imageView.getWidth())) - (border * 2), (Math.round(imageView.getHeight())) - (border * 2), true);
				imageView.setImageBitmap(resultBitmap);
				imageView.setBorderWidth((int) border / 1);

				contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				// Fixed-colour mode applies its colour only when no status is set and the colour
				// is non-zero.
				if (isColor && StringsUtils.isEmpty(status) && color != 0) {
					imageView.setBorderColor(color);
				}

				if (!isColor && StringsUtils.isNotEmpty(status)) {
					// A status of "f" in any case, or a URL containing "female", selects the
					// female colour, which defaults to magenta unless app settings supply one.
					if (status.trim().equalsIgnoreCase("f") || url.contains("female")) {
						int color = Color.MAGENTA;
						if (IPConstants.app_settings.containsKey("app_std_booked_female_user_color") && IPConstants.app_settings.get("app_std_booked_female_user_color") != null) {
							color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booked_female_user_color"));
						}
						imageView.setBorderColor(color);
					} else if (status.trim().startsWith("m")) {
						// A status starting with lowercase "m" (case-sensitive, unlike the "f"
						// check) uses this default unless app settings provide a male colour.
						int color = -16776961;
						if (IPConstants.app_settings.containsKey("app_std_booked_male_user_color") && IPConstants.app_settings.get("app_std_booked_male_user_color") != null) {
							color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booked_male_user_color"));
						}
						imageView.setBorderColor(color);
					} else {
						// Any other non-empty status gets a transparent border.
						int color = Color.TRANSPARENT;
						imageView.setBorderColor(color);
					}
				} else if (!isColor || color == 0) {
					// Reached for an empty status, and for colour-mode loaders without a fixed colour.
					int iColor = Color.GRAY;
					imageView.setBorderColor(iColor);
				}

				imageView.setLayoutParams(contentParams);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// On a failed load only the background is cleared; the image and border keep whatever
			// they had before.
			imageView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * If an entry already exists for the key it is kept rather than replaced, so the first bitmap
	 * stored for a URL stays in the cache.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		key = CacheManager.keyBuilder(key);
		if (getBitmapFromMemCache(key) == null) {
			if (StringsUtils.isNotEmpty(key) && bitmap != null) {
				mLruCache.put(key, bitmap);
			}

		}
	}

	/**
	 * If the built key is empty, this returns null without touching the cache.
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		key = CacheManager.keyBuilder(key);

		if (StringsUtils.isNotEmpty(key)) {
			return mLruCache.get(key);
		}

		return null;
	}

}
