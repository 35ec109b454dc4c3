package com.zentetix.v2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zentetix.v2.utils.CursorUtils;

import java.util.HashMap;

/**
 * The logged-in platform user: at most one row in a database of its own, so that recopying the
 * shipped database keeps the session.
 */
public class DBLogin extends SQLiteOpenHelper {

    private static final String TABLE = "login";
    private static final String[] CREDENTIALS = {"username", "password", "name", "surname", "token", "gender", "phone"};
    private static final String[] COLUMNS = {"uniqid", "nickname", "name", "surname", "email", "username", "password",
            "token", "gender", "phone"};

    private SQLiteDatabase mDatabase;

    public DBLogin(Context context) {
        super(context, "login.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY");
        for (String column : COLUMNS) {
            sql.append(", ").append(column).append(" VARCHAR DEFAULT ''");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public DBLogin openToWrite() {
        mDatabase = getWritableDatabase();
        return this;
    }

    public DBLogin openToRead() {
        mDatabase = getReadableDatabase();
        return this;
    }

    public void closeDB() {
        close();
        mDatabase = null;
    }

    private SQLiteDatabase database() {
        if (mDatabase == null || !mDatabase.isOpen()) {
            openToWrite();
        }
        return mDatabase;
    }

    public int rowCounterMethod() {
        Cursor cursor = database().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            CursorUtils.manageCursor(cursor);
        }
    }

    public void deleteAllRows() {
        database().delete(TABLE, null, null);
    }

    /** Stores the user, replacing any earlier one; keys other than the login columns are left out. */
    public long createEntry(HashMap<String, String> user) {
        ContentValues values = new ContentValues();
        for (String column : COLUMNS) {
            String value = user.get(column);
            values.put(column, value == null ? "" : value);
        }
        SQLiteDatabase db = database();
        db.delete(TABLE, null, null);
        return db.insert(TABLE, null, values);
    }

    /** username, password, name, surname, token, gender and phone of the stored user, or null. */
    public String[] getCredentials() {
        Cursor cursor = database().query(TABLE, CREDENTIALS, null, null, null, null, null, "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String[] credentials = new String[CREDENTIALS.length];
            for (int i = 0; i < credentials.length; i++) {
                credentials[i] = cursor.getString(i);
            }
            return credentials;
        } finally {
            CursorUtils.manageCursor(cursor);
        }
    }
}
