package com.zentetix.v2.appsettings;

import android.content.Context;
import android.database.Cursor;

import com.zentetix.v2.database.DbManager;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.utils.CursorUtils;

/**
 * Loads the app_settings table into IPConstants.app_settings. Runs off the main thread.
 */
public final class AppSettingsLoader implements IAppSettingsLoader {

    private static final int PAGE = 100;

    private AppSettingsLoader() {
    }

    /**
     * Makes sure the database file is in place (copied from the assets if not), then reads every
     * setting except the image rows, which are looked up by name when shown.
     *
     * @return the database helper, or null when the database file could not be set up
     */
    public static SQLiteHelper getAppLife(Context context) {
        if (!DbManager.getInstance(context).checkDBFiles()) {
            return null;
        }
        SQLiteHelper helper = SQLiteHelper.getInstance(context);
        int count = helper.getAppSettingsCount();
        for (int offset = 0; offset < count; offset += PAGE) {
            Cursor cursor = helper.getPartialSettings(PAGE, offset);
            try {
                int key = cursor.getColumnIndex(KEY);
                int type = cursor.getColumnIndex(TYPE);
                int content = cursor.getColumnIndex(CONTENT);
                while (cursor.moveToNext()) {
                    if (IMAGE.equalsIgnoreCase(cursor.getString(type)) || cursor.isNull(content)) {
                        continue;
                    }
                    IPConstants.app_settings.put(cursor.getString(key), cursor.getString(content));
                }
            } finally {
                CursorUtils.manageCursor(cursor);
            }
        }
        return helper;
    }
}
