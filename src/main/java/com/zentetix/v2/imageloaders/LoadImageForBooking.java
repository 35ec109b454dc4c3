/*
 * Downloads a bitmap for a CircularImageView in the background, using the URL held in the view's
 * tag, then on the UI thread shows it with a density-scaled border whose color is either fixed or
 * picked from a booking status. The constructor used sets the mode: the fixed-color one sets
 * isColor, the status ones clear it, and only the four-argument one turns on the LruCache and
 * fetches it from CacheManager. doInBackground stores the view and its RelativeLayout params in
 * fields that onPostExecute reads afterwards, so both must run on the same instance in that order.
 */
package com.zentetix.v2.imageloaders;

import android.content.Context;
import android.graphics.Bitmap;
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

public class LoadImageForBooking extends AsyncTask<CircularImageView, Void, Bitmap> implements IView, IV2JSONKeys {

    private Context                         mContext = null;
    private CircularImageView               imageView = null;
    private RelativeLayout.LayoutParams     contentParams;
    private String                          url;
    private BitmapDrawable                  result;
    private Bitmap                          bitmap;
    /**
     * Border width in pixels: the constructor's value times the density cast to int, e.g. density
     * 2.0 and border 3 give 6.
     */
    private int                             border = 0;
    private int                             color = 0xFF888888;
    private String                          status = "";
    private boolean                         isColor = false;
    /**
     * Null unless the four-argument constructor ran; both public cache methods dereference it.
     */
    private LruCache<String, Bitmap>        mLruCache;
    private boolean                         cacheEnabled = false;

    public LoadImageForBooking(Context ctx) {
        mContext = ctx;
    }

    // Border with a fixed color
    public LoadImageForBooking(Context ctx, int border, int color) {
        mContext = ctx;
        this.border = ((int)AndroidUtils.getDensity(mContext)) * border;
        this.color = color;
        isColor = true;
    }

    // Border color chosen by booking status
    public LoadImageForBooking(Context ctx, int border, String status) {
        mContext = ctx;
        this.border = ((int)AndroidUtils.getDensity(mContext)) * border;
        this.status = status;
        isColor = false;
    }

    // Border color chosen by booking status, with or without memory cache
    public LoadImageForBooking(Context ctx, int border, String status, boolean cacheEnabled) {
        mContext = ctx;
        this.border = ((int)AndroidUtils.getDensity(mContext)) * border;
        this.status = status;
        isColor = false;
        this.cacheEnabled = cacheEnabled;
        mLruCache = CacheManager.getLruCacheInstance(ctx);
    }

    @Override
    protected Bitmap doInBackground(CircularImageView ... imageForSwitch) {

        imageView = imageForSwitch[0];

        // Only RelativeLayout params are kept; otherwise contentParams stays null and
        // onPostExecute leaves the view's size and position alone.
        if(imageView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            contentParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        }

        try {
            // The caller must set the URL as the view's tag before execute; the same string is
            // used as the cache key and as the download address.
            url = (String)imageView.getTag();

            // Check inside memory cache only if enabled
            if(cacheEnabled) {
                bitmap = getBitmapFromMemCache(url);
            }

            // Reached on a cache miss or with caching off; if any exception is thrown, bitmap
            // stays null, and a null result makes onPostExecute do nothing.
            if (bitmap == null) {
                bitmap = ImageUtils.downloadBitmap(url);
                // Put into cache only if enabled
                if(cacheEnabled && bitmap != null) {
                    addBitmapToMemoryCache(url, bitmap);
                }
            }
        } catch(IllegalStateException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
        try {
            if(result != null) {
                imageView.setImageBitmap(result);

                // The view is sized as a square whose side is the bitmap height, e.g. a 120x80
                // bitmap gives an 80x80 view.
                int side = result.getHeight();

                if(contentParams != null) {
                    contentParams.width = side;
                    contentParams.height = side;
                    contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }

                imageView.setBorderWidth(border);

                // The fixed color applies only when status is empty and color is non-zero; the
                // fixed-color constructor leaves status as "", so only a zero color falls through
                // to the default.
                if(isColor && StringsUtils.isEmpty(status) && (color != 0)) {
                    imageView.setBorderColor(color);
                } else if(!isColor && StringsUtils.isNotEmpty(status)) {

                    // Status is trimmed before matching, so " booked " also matches; the app
                    // setting, when present and non-null, overrides the built-in color.
                    if (status.trim().equals("booked")) {

                        int colorBooked = 0xFF00FF00;

                        if (IPConstants.app_settings.containsKey("app_std_booking_available_item_color")) {
                            if(IPConstants.app_settings.get("app_std_booking_available_item_color")!=null) {
                                colorBooked = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_available_item_color"));
                            }
                        }
                        imageView.setBorderColor(colorBooked);

                    } else if (status.trim().equals("enqueued")) {

                        int colorBooked = HackyColorParser.parseColor("#f09f1f");

                        if (IPConstants.app_settings.containsKey("app_std_booking_queue_item_color")) {
                            if(IPConstants.app_settings.get("app_std_booking_queue_item_color")!=null) {
                                colorBooked = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_queue_item_color"));
                            }
                        }
                        imageView.setBorderColor(colorBooked);

                    } else {
                        // Other case - default color
                        int colorBooked = 0xFF888888;
                        imageView.setBorderColor(colorBooked);
                    }

                } else {
                    // Default color
                    int colorBooked = 0xFF888888;
                    imageView.setBorderColor(colorBooked);
                }

                // Setting the changed params again makes the view pick up the new size and rules.
                if(contentParams != null) {
                    imageView.setLayoutParams(contentParams);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips null bitmaps and keys that CacheManager.keyBuilder turns into an empty string.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        String uniqueID = CacheManager.keyBuilder(key);
        if (getBitmapFromMemCache(uniqueID) == null && StringsUtils.isNotEmpty(uniqueID) && bitmap != null) {
            mLruCache.put(uniqueID, bitmap);
        }
    }

    /**
     * Returns null when the built key is empty or nothing is cached under it.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        String uniqueID = CacheManager.keyBuilder(key);
        Bitmap bitmap = null;
        if(StringsUtils.isNotEmpty(uniqueID)) {
            bitmap = mLruCache.get(uniqueID);
        }
        return bitmap;
    }

}
