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
