package com.zentetix.v2.imageloaders;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.utils.CacheManager;
import com.zentetix.v2.utils.CursorUtils;

/**
 * Images the settings name: the value of an image setting is the key of an app_settings row of
 * type 'image' whose content holds the picture.
 */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    /** The picture stored under that name, or null when there is none. */
    public static Drawable getImage(String settingValue, Context context) {
        Bitmap bitmap = load(settingValue, context);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /** The picture stored under that name, scaled by the factor; null when there is none. */
    public static Drawable getScaledImage(String settingValue, float scale, Context context) {
        Bitmap bitmap = load(settingValue, context);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), scale(bitmap, scale));
    }

    /** An image of the app's resources, scaled by the factor. */
    public static Drawable getScaledImageDrawable(int drawableResId, float scale, Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableResId);
        return new BitmapDrawable(context.getResources(), scale(bitmap, scale));
    }

    /** The picture stored under that name, recoloured with the tint colours; null when there is none. */
    public static Drawable getMaskedImage(String settingValue, Context context, int[] tintColors) {
        Bitmap bitmap = load(settingValue, context);
        return bitmap == null ? null
                : new BitmapDrawable(context.getResources(), BitmapUtil.colorifyBitmap(bitmap, tintColors));
    }

    private static Bitmap scale(Bitmap bitmap, float scale) {
        if (scale <= 0 || scale == 1f) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static Bitmap load(String name, Context context) {
        if (name == null) {
            return null;
        }
        CacheManager.getLruCacheInstance(context);
        Bitmap bitmap = CacheManager.getBitmapFromMemCache(name);
        if (bitmap != null) {
            return bitmap;
        }
        Cursor cursor = SQLiteHelper.getInstance(context).getImageFromSettings(name);
        try {
            if (cursor.moveToFirst()) {
                byte[] bytes = cursor.getBlob(0);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                CacheManager.addBitmapToMemoryCache(name, bitmap);
            }
        } finally {
            CursorUtils.manageCursor(cursor);
        }
        return bitmap;
    }
}
