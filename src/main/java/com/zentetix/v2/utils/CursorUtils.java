package com.zentetix.v2.utils;

import android.database.Cursor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CursorUtils {

    private CursorUtils() {
    }

    /**
     * Every row of the cursor as a map of column name to value; a NULL value becomes "". The cursor
     * is left open.
     */
    public static CopyOnWriteArrayList<ConcurrentHashMap<String, String>> converter(Cursor cursor) {
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        if (cursor == null || !cursor.moveToFirst()) {
            return rows;
        }
        String[] columns = cursor.getColumnNames();
        do {
            ConcurrentHashMap<String, String> row = new ConcurrentHashMap<String, String>();
            for (int i = 0; i < columns.length; i++) {
                String value = cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? null : cursor.getString(i);
                row.put(columns[i], value == null ? "" : value);
            }
            rows.add(row);
        } while (cursor.moveToNext());
        return rows;
    }

    public static void manageCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
