/*
 * Single SQLite access layer for the app, opened on the local database file "db.db" with the app's
 * version code as the schema version. The constructor opens a writable handle into
 * mSQLiteDatabase, and nearly every method reads or writes through that one shared handle. Most
 * read methods build SQL by joining table names with comparison fragments from EquationBuilder and
 * return the raw Cursor, so the caller must close it; the counting helpers close their own
 * cursors. Writes arrive through createOrUpdate, which drops item keys that match no column
 * (getNoSuchColumsMap and getTableColumnSet), replaces related images, and updates or inserts each
 * row inside one transaction. getStepWiseEvents turns a tab's settings map into date-windowed
 * event queries, and it keeps a range value in AppPreference between calls.
 */
package com.zentetix.v2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.AppPreference;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide helper reached only through getInstance. onCreate and onUpgrade are empty, so this
 * class creates no tables; the tables it queries must already exist in the file.
 */
public class SQLiteHelper extends SQLiteOpenHelper implements IDataBase {

    /**
     * Public and mutable: it holds 1 until the first instance is built, and from then on it holds
     * the app version code that the constructor passes in.
     */
    public static int DATABASE_VERSION = 1;

    /**
     * Created lazily by the first getInstance call and then reused for the life of the process.
     */
    private static SQLiteHelper mInstance = null;
    /**
     * Always the application context, because getInstance passes ctx.getApplicationContext() to
     * the constructor.
     */
    private Context mContext;
    /**
     * The handle shared by all queries and writes. It is set first by the constructor's
     * openToWrite call, and each later call to openToWrite or openToRead replaces it for every
     * other method.
     */
    private SQLiteDatabase mSQLiteDatabase;
    /**
     * Calendar.getInstance captures the current time once, and nothing here moves it on. Every
     * insertdate that createOrUpdate writes therefore carries the moment this helper was
     * constructed.
     */
    private final Calendar mCalendar;
    /**
     * Used only by getStepWiseEvents, which stores offline_current_data_set_range on a
     * current_events request and reads it back when a tab has hide_current set.
     */
    private final AppPreference mAppPreference;

    /**
     * Opens or reuses the writable database through SQLiteOpenHelper, then caches the result as
     * the shared handle before returning it.
     */
    public SQLiteDatabase openToWrite() {
        mSQLiteDatabase = this.getWritableDatabase();
        return mSQLiteDatabase;
    }

    /**
     * Caches the readable handle in the same field, so every later query and write goes through
     * whatever this call returned.
     */
    public SQLiteDatabase openToRead() {
        mSQLiteDatabase = this.getReadableDatabase();
        return mSQLiteDatabase;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    /**
     * Intentionally empty: no schema is created when SQLiteOpenHelper first creates the file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Empty, so raising the app version code changes the stored schema version but migrates
     * nothing, and existing tables and rows stay as they were. onDowngrade is not overridden, so
     * opening with a lower version than the one stored falls back to SQLiteOpenHelper's default
     * downgrade handling, which throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * method is responsible to return instance of database helper.
     *
     * @param ctx the application context.
     * @return the instance of database helper.
     */
    public static SQLiteHelper getInstance(Context ctx) {

        // use the application context to avoid leaking an activity context.
        if (mInstance == null) {
            // The schema version passed to the constructor is the app's version code, so every app
            // release with a higher code counts as an upgrade of this database.
            mInstance = new SQLiteHelper(ctx.getApplicationContext(),
                    AndroidUtils.getVersionCode(ctx.getApplicationContext()));
        }

        return mInstance;
    }

    /**
     * constructor should be private to prevent direct instantiation.
     * make call to static method of getInstance() to get instance of
     * database helper.
     */
    private SQLiteHelper(Context context, int db_version) {
        // Null cursor factory, so SQLiteOpenHelper's default cursors are used.
        super(context, "db.db", null, db_version);
        // Copies the version into the static field, so code that reads DATABASE_VERSION after
        // construction sees the app version code.
        DATABASE_VERSION = db_version;
        mContext = context;
        // Opens the database at construction time, which also triggers any onCreate or onUpgrade
        // callback here. This guarantees mSQLiteDatabase is non-null before any query method runs.
        this.openToWrite();
        mCalendar = Calendar.getInstance();
        // AppPreference is fetched with the stored application context.
        mAppPreference = AppPreference.getInstance(mContext);
    }

    @Override
    public synchronized void close() {
        // Closes the databases that SQLiteOpenHelper has open. The cached singleton and handle
        // fields are left as they are.
        super.close();
    }


    /**
     * Counts app_favorites rows for one uniqueid/type pair using bound arguments. It returns 0
     * when the query throws, which makes addFavorites attempt an insert and makes isFavoriteExist
     * report false.
     */
    private int getFavoritesCount(String uniqueid, String type) {
        String count = "SELECT COUNT(*) FROM app_favorites WHERE uniqueid =? AND type =?";
        int icount = 0;
        try {
            Cursor c = mSQLiteDatabase.rawQuery(count, new String[]{uniqueid, type});
            // COUNT(*) always yields exactly one row, so moveToFirst lands on it and getInt(0)
            // reads the count.
            c.moveToFirst();
            icount = c.getInt(0);
            CursorUtils.manageCursor(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icount;
    }


    /**
     * Returns the content column of app_settings rows whose key matches and whose type is "image".
     * The caller owns and must close the cursor.
     */
    public Cursor getImageFromSettings(String key) {
        String sql = "SELECT content FROM app_settings WHERE key" +
                EquationBuilder.SQLEqual(key) + " AND type" + EquationBuilder.SQLEqual("image");
        return mSQLiteDatabase.rawQuery(sql, null);
    }


    /**
     * Selects the alias _id first and uniqueid second, so column index 1 is uniqueid.
     */
    public String getUniqueID(String table, long id) {
        Cursor x = mSQLiteDatabase.rawQuery("SELECT id as _id, uniqueid FROM " + table + " WHERE id" +
                EquationBuilder.SQLEqual(id), null);
        x.moveToFirst();
        String uId = "";
        try {
            // When no row has this id, moveToFirst fails and getString throws. The exception is
            // caught, and the method returns "".
            uId = x.getString(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CursorUtils.manageCursor(x);
        return uId;
    }


    /**
     * True when rowCounterMethod finds at least one row in table with this uniqueid. A null or
     * blank uniqueid makes rowCounterMethod count the whole table instead.
     */
    public boolean isExisted(String table, String uniqueid) {
        boolean itemExisted = false;
        int icount = rowCounterMethod(table, uniqueid, "uniqueid");
        if (icount > 0) {
            itemExisted = true;
        }
        return itemExisted;
    }


    /**
     * Checks app_relatedstaffs for any row with this course. createOrUpdate uses it to choose
     * between update and insert on its staff path.
     */
    public boolean isAppRelatedStaffExisted(String course_uniqueid) {
        boolean itemExisted = false;
        int icount = rowCounterMethod("app_relatedstaffs", course_uniqueid, "course_uniqueid");
        if (icount > 0) {
            itemExisted = true;
        }
        return itemExisted;
    }


    /**
     * Here image is the value to count and imageSectionId is passed as rowCounterMethod's id_type,
     * so imageSectionId decides which query shape is used.
     */
    public boolean isAppRelatedImageExisted(String imageSectionId, String image) {
        boolean itemExisted = false;
        int icount = rowCounterMethod("app_relatedimages", image, imageSectionId);
        if (icount > 0) {
            itemExisted = true;
        }
        return itemExisted;
    }


    // Counts the rows of a table matching the value in the column selected by id_type;
    // an empty value counts all rows of the table
    public int rowCounterMethod(String table, String uniqueid, String id_type) {

        // Default statement. The branches below replace it when id_type is "uniqueid", empty, "id"
        // or "course_uniqueid".
        String count = "SELECT COUNT(*) FROM " + table + " WHERE uniqueid =? AND image =?";

        // id_type.equals runs before the emptiness check, so a null id_type throws
        // NullPointerException here.
        if (id_type.equals("uniqueid") || TextUtils.isEmpty(id_type)) {
            count = "SELECT COUNT(*) FROM " + table + " WHERE uniqueid =?";
        }

        if (id_type.equals("id")) {
            count = "SELECT COUNT(*) FROM " + table + " WHERE id =?";
        }

        if (id_type.equals("course_uniqueid")) {
            count = "SELECT COUNT(*) FROM " + table + " WHERE course_uniqueid =?";
        }

        int icount = 0;
        Cursor c = null;

        // The value is trimmed only for this test: "  " counts every row of table through the
        // unfiltered query below, while " x " is bound as given.
        if (uniqueid != null && uniqueid.trim().length() != 0) {
            c = mSQLiteDatabase.rawQuery(count, new String[]{uniqueid});
        } else {
            count = "SELECT COUNT(*) FROM " + table;
            c = mSQLiteDatabase.rawQuery(count, null);
        }
        // COUNT(*) returns one row even when nothing matches, so moveToFirst succeeds and
        // getInt(0) reads 0 in that case.
        c.moveToFirst();
        icount = c.getInt(0);

        CursorUtils.manageCursor(c);
        return icount;
    }


    /**
     * Writes a batch of key/value maps into table in one transaction. A null or empty dataSet does
     * nothing. When synced is non-empty, rows are keyed by uniqueid and the related images are
     * replaced; when synced is empty, rows are keyed by course_uniqueid and staffid, as for staff
     * links. The same imageSet is attached to every item's uniqueid.
     */
    public void createOrUpdate(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet,
                               CopyOnWriteArrayList<String> imageSet,
                               String table,
                               String synced) {
        if (dataSet != null && dataSet.size() > 0) {
            try {
                // All items share this transaction, so a SQLiteException on any item leaves it
                // unmarked, and endTransaction rolls back the whole batch, including the image
                // changes.
                mSQLiteDatabase.beginTransaction();
                for (final ConcurrentHashMap<String, String> item : dataSet) {
                    // Each item gets fresh ContentValues, so columns set for one row never leak
                    // into the next.
                    ContentValues cv = new ContentValues();

                    // skip the keys that have no matching column in the table
                    Map<String, String> noSuchColumnsMap = getNoSuchColumsMap(table, item);

                    // Stays "" on the staff path, where synced is empty and no images are touched.
                    String uniqid = "";

                    // An empty map means every key is a known column, or that the column lookup
                    // returned nothing. In both cases all keys are copied.
                    if (noSuchColumnsMap.size() == 0) {
                        for (Map.Entry<String, String> entry : item.entrySet()) {
                            cv.put(entry.getKey(), entry.getValue());
                        }
                    } else {
                        for (Map.Entry<String, String> entry : item.entrySet()) {
                            // Only keys that are present in the table's column set reach
                            // ContentValues. For example, an item with {uniqueid, title, extra}
                            // becomes {uniqueid, title} if extra is not a column.
                            if (!noSuchColumnsMap.containsKey(entry.getKey())) {
                                cv.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }

                    if (StringsUtils.isNotEmpty(synced)) {

                        final String image_table = "app_relatedimages";

                        uniqid = item.get("uniqueid");
                        // Old related images are removed for any non-empty synced value, before
                        // the yes/no checks. So "no", or any other value, clears the images
                        // without adding new ones.
                        mSQLiteDatabase.delete(image_table, "uniqueid =?", new String[]{uniqid});

                        // The comparison ignores case, so "YES" and "Yes" take this branch as
                        // well.
                        if (synced.equalsIgnoreCase("yes")) {
                            // Stamps insertdate from the single mCalendar captured at
                            // construction, in the format that TimeDateUtils.formatWithLocale2
                            // produces.
                            cv.put("insertdate", TimeDateUtils.formatWithLocale2(mCalendar.getTime()));
                            cv.put("synchronized", synced);

                            if (imageSet != null && imageSet.size() > 0) {
                                // The image list is written once per item in dataSet. For example,
                                // three items and two images insert six app_relatedimages rows.
                                for (final String image : imageSet) {
                                    ContentValues cv_iamge = new ContentValues();
                                    cv_iamge.put("uniqueid", uniqid);
                                    cv_iamge.put("image", image);

                                    mSQLiteDatabase.insert(image_table, null, cv_iamge);
                                }
                            }

                        }

                        // Unsynchronised rows get an empty insertdate and keep synchronized set to
                        // "no".
                        if (synced.equalsIgnoreCase("no")) {
                            cv.put("insertdate", "");
                            cv.put("synchronized", synced);
                        }

                    } // end if

                    if (StringsUtils.isNotEmpty(synced)) {

                        // Upsert keyed on uniqueid: an existing row is updated in place, otherwise
                        // a new row is inserted.
                        if (isExisted(table, item.get("uniqueid"))) {
                            mSQLiteDatabase.update(table, cv, "uniqueid =?", new String[]{item.get("uniqueid")});
                        } else {
                            mSQLiteDatabase.insert(table, null, cv);
                        }

                    } else {

                        // Existence is checked on course_uniqueid alone, but the update targets
                        // only the row that also matches staffid.
                        if (isAppRelatedStaffExisted(item.get("course_uniqueid"))) {
                            mSQLiteDatabase.update(table, cv, "course_uniqueid =? AND staffid =?",
                                    new String[]{item.get("course_uniqueid"), item.get("staffid")});
                        } else {
                            mSQLiteDatabase.insert(table, null, cv);
                        }

                    } // end if

                } // end foreach

                // Reached only when every item went through without throwing. This is what lets
                // endTransaction commit.
                mSQLiteDatabase.setTransactionSuccessful();

            } catch (SQLiteException e) {
                // The exception is swallowed, so the caller cannot tell that the batch was rolled
                // back.
                e.printStackTrace();
            } finally {
                // Runs on every path. It commits when setTransactionSuccessful was reached and
                // rolls back otherwise, including when an exception other than SQLiteException
                // propagates out.
                mSQLiteDatabase.endTransaction();
            }

        }
    }


    /**
     * Deletes one row per uniqueid, outside any transaction. A failure on one id is logged and the
     * loop moves on, so rows removed earlier stay removed. A null list throws at the loop.
     */
    public void deleteData(CopyOnWriteArrayList<String> locations, String table) {
        for (String uniqueid : locations) {
            try {
                mSQLiteDatabase.delete(table, "uniqueid =?", new String[]{uniqueid});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the keys of inputMap that are not columns of table, each mapped to itself so the map
     * works as a set. For example, columns {id, uniqueid, title} and keys {uniqueid, title, foo}
     * give {foo=foo}. An empty result means "copy everything" to createOrUpdate.
     */
    private Map<String, String> getNoSuchColumsMap(String table,
                                                   Map<String, String> inputMap) {

        Map<String, String> noSuchColums = new HashMap<>();

        // A null or empty table name yields no excluded keys.
        if (!StringsUtils.isNotEmpty(table)) {
            return noSuchColums;
        }

        if (inputMap == null) {
            return noSuchColums;
        }


        // A null result means the column lookup failed. It is treated like an empty table, so
        // nothing is excluded.
        Map<String, String> tableMap = getTableColumnSet(table);

        if (tableMap == null || tableMap.size() <= 0) {
            return noSuchColums;
        }

        if (inputMap == null || inputMap.size() <= 0) {
            return noSuchColums;
        }

        // Each input key is looked up by exact, case-sensitive string match against the column
        // names.
        for (Map.Entry<String, String> entry : inputMap.entrySet()) {
            if (!tableMap.containsKey(entry.getKey())) {
                noSuchColums.put(entry.getKey(), entry.getKey());
            }
        }

        return noSuchColums;
    }


    /**
     * Learns a table's columns by issuing SELECT * through query() and reading the cursor's column
     * names. No row is ever read. It returns null for an empty table name or when the query
     * throws, for example when the table does not exist.
     */
    private Map<String, String> getTableColumnSet(String table) {

        boolean notEmpty = StringsUtils.isNotEmpty(table);
        Cursor dbCursor = null;

        try {
            if (notEmpty) {
                // All arguments after the table name are null, which means all columns, no filter,
                // no grouping and no ordering.
                dbCursor = mSQLiteDatabase.query(table, null, null, null, null, null, null);

                if (dbCursor != null) {
                    String[] columnNames = dbCursor.getColumnNames();
                    HashMap<String, String> map = new HashMap<>();

                    // Column names are stored as both key and value so that containsKey can test
                    // membership.
                    for (String columnName : columnNames) {
                        map.put(columnName, columnName);
                    }

                    dbCursor.close();
                    return map;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Aliasing id as _id gives the cursor the _id column that Android's CursorAdapter requires.
     * The other "id as _id" queries here do the same. The caller closes the returned cursor.
     */
    public Cursor getDetailByUniqueId(String table, String uniqueid) {
        Cursor cr = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " + table + " WHERE uniqueid"
                + EquationBuilder.SQLEqual(uniqueid), null);
        return cr;
    }


    /**
     * This method will return the name and staff id of a given course
     *
     * @param course_uniqueid
     * @return
     */
    public Cursor getRelatedStaffsName(String course_uniqueid) {
        // DISTINCT collapses repeated name/staffid pairs, which can occur because several
        // app_relatedstaffs rows may link the same staff member to one course.
        Cursor cr = mSQLiteDatabase.rawQuery("SELECT DISTINCT name, staffid FROM " +
                "app_relatedstaffs WHERE course_uniqueid" + EquationBuilder.SQLEqual(course_uniqueid), null);
        return cr;
    }


    /**
     * This method will return the scheduled weekdays of a given activity
     *
     * @param itemId
     * @return
     */
    @Deprecated
    public Cursor getScheduledDaysForActivity(String itemId) {
        // Returns one row per weekday on which the activity is planned.
        Cursor cr = mSQLiteDatabase.rawQuery("SELECT DISTINCT weekday FROM " +
                "app_activities_planning WHERE itemid" +
                EquationBuilder.SQLEqual(itemId), null);
        return cr;
    }

    /**
     * This method will return the scheduled hours of a given activity on a weekday
     *
     * @param itemId
     * @param weekday
     * @return
     */
    @Deprecated
    public Cursor getShceduledHourForActivity(String itemId, int weekday) {
        // Rows come back in ascending hour order, as the stored values compare in SQLite.
        Cursor cr = mSQLiteDatabase.rawQuery("SELECT uniqueid, " +
                "hour, " +
                "area, hour_stop FROM " +
                "app_activities_planning WHERE itemid" +
                EquationBuilder.SQLEqual(itemId) + " AND weekday" +
                EquationBuilder.SQLEqual(weekday) +
                " ORDER BY hour ASC", null);

        return cr;
    }


    // This method will return the news, filtered by category if one is given
    public Cursor getFilteredNews(String category) {
        Cursor cursor;
        // A null or empty category returns every news row, newest date first.
        if (StringsUtils.isEmpty(category)) {
            String query = "SELECT id as _id, * FROM app_news" +
                    " ORDER BY date DESC";
            cursor = mSQLiteDatabase.rawQuery(query, null);
        } else {
            String query = "SELECT id as _id, * FROM app_news" +
                    " WHERE category" + EquationBuilder.SQLEqual(category) +
                    " ORDER BY date DESC";
            cursor = mSQLiteDatabase.rawQuery(query, null);
        }

        return cursor;
    }

    // This method will return the location specific home news from database
    public Cursor getLocationHomeNews(String locationid) {
        Cursor cursor;

        // The test is the reverse of getFilteredNews: a missing locationid returns all news, and a
        // present one filters by location_id.
        if (StringsUtils.isNotEmpty(locationid)) {
            String query = "SELECT id as _id, * FROM app_news" +
                    " WHERE location_id" + EquationBuilder.SQLEqual(locationid) +
                    " ORDER BY date DESC";
            cursor = mSQLiteDatabase.rawQuery(query, null);
        } else {
            String query = "SELECT id as _id, * FROM app_news" +
                    " ORDER BY date DESC";
            cursor = mSQLiteDatabase.rawQuery(query, null);
        }

        return cursor;
    }


    // This method will return the news categories
    public Cursor getNewsCategory() {
        // GROUP BY returns one row per distinct category value.
        return mSQLiteDatabase.rawQuery("SELECT category FROM app_news" +
                " GROUP BY category", null);
    }


    // This method will return the news when filtered by a category
    public Cursor getNewsByCategory(String category) {
        // Unlike getFilteredNews, this always applies the category filter, even when category is
        // empty.
        Cursor cursor = null;
        String query = "SELECT id as _id, * FROM app_news" +
                " WHERE category" + EquationBuilder.SQLEqual(category) +
                " ORDER BY date DESC";
        cursor = mSQLiteDatabase.rawQuery(query, null);
        return cursor;
    }

    // This method will return the ids of the events, filtered by category if one is given
    public Cursor getFilteredEventsCount(String category) {
        // Returns one row per matching event, not a number. The count is the cursor's getCount(),
        // and an empty category counts all events.
        Cursor cursor;
        if (StringsUtils.isEmpty(category)) {
            cursor = mSQLiteDatabase.rawQuery("SELECT id as _id, uniqueid FROM app_events", null);
        } else {
            cursor = mSQLiteDatabase.rawQuery("SELECT id as _id, uniqueid FROM app_events" +
                    " WHERE category" + EquationBuilder.SQLEqual(category), null);
        }
        return cursor;
    }

    // This method will return the events categories
    public Cursor getEventsCategory(String location_id) {
        Cursor cr;

        // With a location, only the categories of that location's events are listed. Without one,
        // categories across all events are listed.
        if (StringsUtils.isNotEmpty(location_id)) {
            cr = mSQLiteDatabase.rawQuery("SELECT category FROM app_events" +
                    " WHERE location_id" + EquationBuilder.SQLEqual(location_id) + " GROUP BY category", null);
        } else {
            cr = mSQLiteDatabase.rawQuery("SELECT category FROM app_events" +
                    " GROUP BY category", null);
        }


        return cr;
    }

    public Cursor getFilteredEvents(String category) {

        Cursor cursor;
        // An empty category returns all events, newest date first.
        if (StringsUtils.isEmpty(category)) {
            cursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                    "app_events ORDER BY date DESC", null);
        } else {
            cursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                    "app_events WHERE category" + EquationBuilder.SQLEqual(category) +
                    " ORDER BY date DESC", null);
        }
        return cursor;
    }

    // This method will return all the events from specific location
    public Cursor getFilteredEvents(String category, String location_id) {
        Cursor cursor;
        // The location filter always applies. The category filter is added only when a category is
        // given.
        if (StringsUtils.isEmpty(category)) {
            cursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                    "app_events WHERE location_id" +
                    EquationBuilder.SQLEqual(location_id) +
                    " ORDER BY date DESC", null);
        } else {
            cursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                    "app_events WHERE category" + EquationBuilder.SQLEqual(category) +
                    " AND location_id" + EquationBuilder.SQLEqual(location_id) +
                    " ORDER BY date DESC", null);
        }

        return cursor;
    }


    // This method will return the location specific home events from database
    public Cursor getLocationHomeEvents(String location_id) {
        Cursor cursor;
        // An empty location_id returns every event, newest date first.
        if (StringsUtils.isNotEmpty(location_id)) {
            cursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                    "app_events WHERE location_id" + EquationBuilder.SQLEqual(location_id) +
                    " ORDER BY date DESC", null);
        } else {
            cursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                    "app_events ORDER BY date DESC", null);
        }

        return cursor;
    }


    /**
     * This method will return events according to the request type of a tab,
     * filtered by a category if one is given
     *
     * @param tabMap
     * @return
     */
    public Cursor getStepWiseEvents(Map<String, String> tabMap, String category) {
        // Builds an event cursor from a tab's configuration. tabMap must contain request_type,
        // which is matched ignoring case against today_events, current_events, future_events,
        // past_events and occurrent_events. A null or empty map, a missing request_type, an
        // unknown type or any thrown exception all return null through cr. Settings missing from
        // the map fall back to defaults before the SQL is assembled.
        Cursor cr = null;
        Cursor stepCursor = null;

        try {

            if (tabMap != null && tabMap.size() > 0) {
                if (tabMap.containsKey("request_type")) {

                    String s = "";
                    boolean isCategorised = false;

                    if (StringsUtils.isEmpty(category)) {
                        isCategorised = false;
                    } else {
                        isCategorised = true;
                        // The category is uppercased before comparison. "music" therefore matches
                        // only rows stored with the category "MUSIC".
                        s = category.toUpperCase();
                    }

                    String dateToday = TimeDateUtils.getDateToday();
                    // specificTime starts as today's date and is shifted only when hide_today is
                    // active.
                    String specificTime = dateToday;

                    String date_range = tabMap.get("date_range");
                    // A missing or empty date_range becomes "0", which later leaves current_range
                    // at 0.
                    if (TextUtils.isEmpty(tabMap.get("date_range")))
                        date_range = "0";
                    else date_range = tabMap.get("date_range");

                    String order_dir = tabMap.get("order_dir");
                    // Only "DESC" (after trimming, ignoring case) gives descending order. "desc "
                    // gives " DESC", while "down" or an empty value gives " ASC". The leading
                    // space lets it follow the column name directly.
                    if (TextUtils.isEmpty(order_dir) || !order_dir.trim().equalsIgnoreCase("DESC"))
                        order_dir = " ASC";
                    else order_dir = " DESC";

                    String date_range_type = tabMap.get("date_range_type");
                    if (TextUtils.isEmpty(date_range_type))
                        date_range_type = "days";

                    String date_range_verb = tabMap.get("date_range_verb");
                    if (TextUtils.isEmpty(date_range_verb))
                        date_range_verb = "add";


                    boolean isHideOnlyTodayForFuture = false;

                    // hide_today must be present as a key. When present, an empty value counts as
                    // "1".
                    if (tabMap.containsKey("hide_today")) {
                        String hide_today = tabMap.get("hide_today");
                        if (TextUtils.isEmpty(hide_today))
                            hide_today = "1";
                        else hide_today = tabMap.get("hide_today");
                        if (hide_today.equals("1")) {
                            isHideOnlyTodayForFuture = true;
                            // Moves specificTime by one step from today through
                            // TimeDateUtils.hideSpecificTimeWindow. Future "days" queries then
                            // start after that point.
                            specificTime = TimeDateUtils.hideSpecificTimeWindow(dateToday, 1);
                        }

                    }

                    int current_range = 0;
                    if (StringsUtils.isNotEmpty(date_range) && !date_range.equals("0")) {
                        // Parses date_range, for example "7" gives 7. A non-numeric value throws
                        // NumberFormatException, which is caught below and turns the result into
                        // null.
                        current_range = Integer.valueOf(date_range);
                    }

                    // Remains "" unless hide_current is present and active. The future "hours"
                    // queries compare date against this value.
                    String extendedSpecificTime = "";
                    if (tabMap.containsKey("hide_current")) {

                        String hide_current = tabMap.get("hide_current");

                        if (TextUtils.isEmpty(hide_current))
                            hide_current = "1";
                        else hide_current = tabMap.get("hide_current");

                        if (hide_current.equals("1")) {

                            // hide_current overrides hide_today for the future "hours" queries:
                            // they then use the plain date > extendedSpecificTime form.
                            isHideOnlyTodayForFuture = false;

                            int temp_current_data_set_range = mAppPreference.getInt("offline_current_data_set_range");

                            extendedSpecificTime = TimeDateUtils.
                                    hideSpecificTimeWindow(specificTime, temp_current_data_set_range);
                        }

                    }


                    // The end of the current_events window, computed from specificTime using
                    // date_range, date_range_type and date_range_verb. For example, the defaults
                    // "days" and "add" with a range of "7" extend forward from the start.
                    String timeWindow = TimeDateUtils.getTimeRange(specificTime, date_range, date_range_type, date_range_verb);

                    // Guards against TimeDateUtils returning an empty date. It runs after
                    // timeWindow is computed, so only the query is skipped.
                    if (!StringsUtils.isNotEmpty(specificTime)) {
                        return null;
                    } // end if

                    // Events dated exactly today, ordered by hour only.
                    if (tabMap.get("request_type").equalsIgnoreCase("today_events")) {
                        if (isCategorised) {
                            stepCursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                                    "app_events WHERE date" + EquationBuilder.SQLEqual(dateToday) +
                                    " AND category" + EquationBuilder.SQLEqual(s) + " ORDER BY hour" + order_dir, null);
                        } else {
                            stepCursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                                    "app_events" +
                                    " WHERE date" + EquationBuilder.SQLEqual(dateToday) + " ORDER BY "
                                    + "hour" + order_dir, null);
                        } // end if

                        return stepCursor;

                    } else if (tabMap.get("request_type").equalsIgnoreCase("current_events")) {


                        // Stored before the query runs, so later hide_current tabs reuse this
                        // tab's range even if the query below throws.
                        mAppPreference.putInt("offline_current_data_set_range", current_range);

                        if (isCategorised) {
                            // Matches events that start within [today, timeWindow], or that end
                            // within that window while starting today or later. "ORDER BY date,
                            // hour DESC" sorts date ascending and applies the direction to hour
                            // only.
                            stepCursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                                    "app_events" +
                                    " WHERE " + "((date" + EquationBuilder.SQLGreaterEqual(dateToday) + " AND date" + EquationBuilder.SQLLessEqual(timeWindow) + ")" +
                                    " OR " +
                                    "(date_stop" + EquationBuilder.SQLGreaterEqual(dateToday) + " AND date_stop" + EquationBuilder.SQLLessEqual(timeWindow) +
                                    " AND date" + EquationBuilder.SQLGreaterEqual(dateToday) + "))" +

                                    " AND category" + EquationBuilder.SQLEqual(s) +
                                    " ORDER BY date, hour" + order_dir, null);
                        } else {

                            stepCursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                                    "app_events" +
                                    " WHERE " + "((date" + EquationBuilder.SQLGreaterEqual(dateToday) + " AND date" + EquationBuilder.SQLLessEqual(timeWindow) + ")" +
                                    " OR " +
                                    "(date_stop" + EquationBuilder.SQLGreaterEqual(dateToday) + " AND date_stop" + EquationBuilder.SQLLessEqual(timeWindow) +
                                    " AND date" + EquationBuilder.SQLGreaterEqual(dateToday) + "))" +
                                    " ORDER BY date, hour" + order_dir, null);

                        } // end if


                        return stepCursor;


                    } else if (tabMap.get("request_type").equalsIgnoreCase("future_events")) {
                        if (isCategorised) {

                            // A date_range_type other than "days" or "hours" matches no branch.
                            // stepCursor stays null and null is returned.
                            if (date_range_type.equalsIgnoreCase("days")) {
                                stepCursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                                        "app_events WHERE date" + EquationBuilder.SQLGreater(specificTime) +
                                        " AND category" + EquationBuilder.SQLEqual(s) +
                                        " ORDER BY date, hour" + order_dir, null);
                            } else if (date_range_type.equalsIgnoreCase("hours")) {

                                if (isHideOnlyTodayForFuture) {
                                    // The parentheses keep the category filter applied to both
                                    // alternatives: later than extendedSpecificTime, or today with
                                    // an hour after specificTime.
                                    stepCursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                                            "app_events" +
                                            " WHERE (date" + EquationBuilder.SQLGreater(extendedSpecificTime) +
                                            " OR date" + EquationBuilder.SQLEqual(dateToday) +
                                            " AND hour" + EquationBuilder.SQLGreater(specificTime) + ")" +
                                            " AND category" + EquationBuilder.SQLEqual(s) +
                                            " ORDER BY date, hour" + order_dir, null);
                                } else {

                                    stepCursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                                            "app_events WHERE date" + EquationBuilder.SQLGreater(extendedSpecificTime) +
                                            " AND category" + EquationBuilder.SQLEqual(s) +
                                            " ORDER BY date, hour" + order_dir, null);

                                } // end if isHideOnlyTodayForFuture
                            } // end if
                        } else {

                            if (date_range_type.equalsIgnoreCase("days")) {
                                stepCursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                                        "app_events WHERE date" + EquationBuilder.SQLGreater(specificTime) +
                                        " ORDER BY date, hour" + order_dir, null);
                            } else if (date_range_type.equalsIgnoreCase("hours")) {
                                if (isHideOnlyTodayForFuture) {
                                    // Without parentheses, SQL's AND binds tighter than OR, so
                                    // this reads as date > extendedSpecificTime OR (date = today
                                    // AND hour > specificTime).
                                    stepCursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                                            "app_events WHERE date" + EquationBuilder.SQLGreater(extendedSpecificTime) +
                                            " OR date" + EquationBuilder.SQLEqual(dateToday) +
                                            " AND hour" + EquationBuilder.SQLGreater(specificTime) +
                                            " ORDER BY date, hour" + order_dir, null);
                                } else {

                                    stepCursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                                            "app_events WHERE date" + EquationBuilder.SQLGreater(extendedSpecificTime) +
                                            " ORDER BY date, hour" + order_dir, null);

                                } // end if isHideOnlyTodayForFuture
                            } // end if
                        } // end if

                        return stepCursor;


                    } else if (tabMap.get("request_type").equalsIgnoreCase("past_events")) {

                        if (isCategorised) {

                            // Past events are those that started before today and either ended
                            // before today or have an empty date_stop. The outer parentheses keep
                            // the category test applied to both cases.
                            stepCursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                                    "app_events WHERE (date" + EquationBuilder.SQLLess(dateToday) +
                                    " AND date_stop" + EquationBuilder.SQLLess(dateToday) +
                                    " OR " +
                                    "date" + EquationBuilder.SQLLess(dateToday) +
                                    " AND date_stop" + EquationBuilder.SQLEqual("") + ")" +
                                    " AND category" + EquationBuilder.SQLEqual(s) + " ORDER BY " +
                                    "date, hour" + order_dir, null);
                        } else {
                            // AND binds tighter than OR, so the two conditions group exactly as in
                            // the categorised query above, just without the category filter.
                            stepCursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                                    "app_events" +
                                    " WHERE date" + EquationBuilder.SQLLess(dateToday) +
                                    " AND date_stop" + EquationBuilder.SQLLess(dateToday) +
                                    " OR " +
                                    "date" + EquationBuilder.SQLLess(dateToday) +
                                    " AND date_stop" + EquationBuilder.SQLEqual("") + " ORDER BY " +
                                    "date, hour" + order_dir, null);
                        } // end if isCategorised

                        return stepCursor;


                    } else if (tabMap.get("request_type").equalsIgnoreCase("occurrent_events")) {

                        if (isCategorised) {

                            // Events running today: they started on or before today and stop on or
                            // after it. They are ordered by date_stop ascending, then by hour in
                            // order_dir.
                            stepCursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                                    "app_events" +
                                    " WHERE date" + EquationBuilder.SQLLessEqual(dateToday) +
                                    " AND date_stop" + EquationBuilder.SQLGreaterEqual(dateToday) +
                                    " AND category" + EquationBuilder.SQLEqual(s) +
                                    " ORDER BY date_stop, hour" + order_dir, null);
                        } else {

                            stepCursor = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                                    "app_events" +
                                    " WHERE date" + EquationBuilder.SQLLessEqual(dateToday) +
                                    " AND date_stop" + EquationBuilder.SQLGreaterEqual(dateToday) +
                                    " ORDER BY date_stop, hour" + order_dir, null);

                        } // end if isCategorised

                        return stepCursor;

                    } // end if
                } // end if
            } // end if

        } catch (NumberFormatException e) {
            // NumberFormatException, from a non-numeric date_range, gets its own catch, but both
            // handlers only log. Execution then falls through to return null.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Still null here, because every branch that builds a cursor returns it directly.
        return cr;
    }


    // This method will return all locations associated with a given category id
    public Cursor getLocationsFilteredByCategoryId(String category_uniqid) {
        Cursor cursor;

        // Matches locations on their category_uniqid column, not on the category name.
        String query = "SELECT id as _id, * FROM app_locations WHERE category_uniqid" + EquationBuilder.SQLEqual(category_uniqid);
        cursor = mSQLiteDatabase.rawQuery(query, null);


        return cursor;
    }


    // This method will return all locations associated with a given category name
    public Cursor getLocationsFilteredByCategoryName(String category) {

        // An empty name returns every location, unordered.
        if (StringsUtils.isEmpty(category)) {
            return mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM app_locations", null);
        } else {
            return mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM app_locations WHERE category" + EquationBuilder.SQLEqual(category), null);
        }
    }


    // This method will return all the locations
    public Cursor getLocations() {
        // All locations, alphabetical by name.
        return mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM app_locations ORDER BY name ASC", null);
    }


    /**
     * Only the id alias and coordinates are returned. The filter _id < limit+1 keeps ids up to
     * limit, so limit 20 keeps ids 1 to 20; gaps in ids yield fewer rows. SQLite lets WHERE refer
     * to the _id alias.
     */
    public Cursor getUpdatedLocationsByCategory(String categoryName, int limit) {

        Cursor cursor = null;


        String sql = "SELECT id as _id, " +
                "lat, " +
                "lng" +
                " FROM app_locations WHERE _id" + " < " + (limit + 1) +
                " AND category" + EquationBuilder.SQLEqual(categoryName) +
                " ORDER BY name ASC";

        cursor = mSQLiteDatabase.rawQuery(sql, null);


        return cursor;
    }


    public Cursor getLocationsByCategory(String tableName, String categoryName, int limit) {
        Cursor cursor = null;

        // A limit of 0 or below disables the id cap. The empty-category check then decides whether
        // a category filter is added, which gives four query shapes.
        if (limit > 0) {

            if (StringsUtils.isNotEmpty(categoryName)) {
                // With limit 10 and a category, rows with id ≤ 10 in that category are returned.
                String sql = "SELECT id as _id, * FROM " + tableName + " WHERE _id" + " < " + (limit + 1) +
                        " AND category" + EquationBuilder.SQLEqual(categoryName);
                cursor = mSQLiteDatabase.rawQuery(sql, null);
            } else {
                String sql = "SELECT id as _id, * FROM " + tableName + " WHERE _id" + " < " + (limit + 1);
                cursor = mSQLiteDatabase.rawQuery(sql, null);
            }

        } else {

            if (StringsUtils.isNotEmpty(categoryName)) {
                String sql = "SELECT id as _id, * FROM " + tableName + " WHERE " +
                        "category" + EquationBuilder.SQLEqual(categoryName);
                cursor = mSQLiteDatabase.rawQuery(sql, null);
            } else {
                String sql = "SELECT id as _id, * FROM " + tableName;
                cursor = mSQLiteDatabase.rawQuery(sql, null);
            }

        } // end if


        return cursor;
    }


    public Cursor getUpdatedLocations(int limit) {

        Cursor cursor = null;


        // Same id cap as getUpdatedLocationsByCategory, without a category filter, alphabetical by
        // name.
        String sql = "SELECT id as _id, " +
                "lat, " +
                "lng" +
                " FROM app_locations WHERE _id" + " < " + (limit + 1) +
                " ORDER BY name ASC";

        cursor = mSQLiteDatabase.rawQuery(sql, null);


        return cursor;
    }


    // This method will return the detail of a particular location
    public Cursor getLocationDetail(long id) {
        // Looks up by the numeric row id, not by uniqueid.
        String query = "SELECT id as _id, * FROM app_locations WHERE id" + EquationBuilder.SQLEqual(id);
        return mSQLiteDatabase.rawQuery(query, null);
    }


    // This method will return location name based on it's unique ID
    public Cursor getLocationNameById(String uniqueid) {
        // Returns only the name column for the location with this uniqueid.
        return mSQLiteDatabase.rawQuery("SELECT name FROM " +
                "app_locations WHERE uniqueid" + EquationBuilder.SQLEqual(uniqueid), null);
    }


    // This method will return location data for map
    public Cursor getLocationDetailForMap(int id) {
        // Returns only the columns needed for a map marker's details, looked up by numeric id.
        return mSQLiteDatabase.rawQuery("SELECT address, name, image, " +
                "uniqueid FROM app_locations WHERE id" + EquationBuilder.SQLEqual(id), null);

    }

    // This method will return the locations categories
    public Cursor getLocationsCategory() {
        // One row per distinct location category.
        return mSQLiteDatabase.rawQuery("SELECT category FROM app_locations GROUP BY category", null);
    }

    // This method will return all the POIs from database
    public Cursor getPOIs() {
        // All points of interest, alphabetical by name.
        return mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM app_points_of_interest ORDER BY name ASC", null);
    }


    // This method will return all POI associated with a given category id
    public Cursor getPOIsFilteredByCategoryId(String category_uniqid) {
        Cursor cursor;

        // Matches on category_uniqid, mirroring getLocationsFilteredByCategoryId.
        String query = "SELECT id as _id, * FROM app_points_of_interest WHERE category_uniqid" + EquationBuilder.SQLEqual(category_uniqid);
        cursor = mSQLiteDatabase.rawQuery(query, null);


        return cursor;
    }


    // This method will return all POIs associated with a given category name
    public Cursor getPOIsFilteredByCategoryName(String category) {

        // An empty category returns every point of interest, unordered.
        if (StringsUtils.isEmpty(category)) {
            return mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM app_points_of_interest", null);
        } else {
            return mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM app_points_of_interest WHERE category" + EquationBuilder.SQLEqual(category), null);
        }
    }


    // This method will return the POIs categories
    public Cursor getPOIsCategory() {
        // One row per distinct point-of-interest category.
        return mSQLiteDatabase.rawQuery("SELECT category FROM app_points_of_interest GROUP BY category", null);
    }


    // This method will return POI data for map
    public Cursor getPOIDetailForMap(int id) {
        // Same marker columns as getLocationDetailForMap, taken from app_points_of_interest.
        return mSQLiteDatabase.rawQuery("SELECT address, name, image, " +
                "uniqueid FROM app_points_of_interest WHERE id" + EquationBuilder.SQLEqual(id), null);

    }


    // This method will return all active tab controllers on the basis of user preferences
    public Cursor getTabControllers(String active, String visible) {
        // Both flags are uppercased before matching, so "yes" matches stored "YES". A null flag
        // throws NullPointerException. Controllers without android_controller are skipped, and the
        // rest come back in ordering sequence.
        String sql = "SELECT a.id as _id, a.* FROM app_controllers AS a WHERE a.active" + EquationBuilder.SQLEqual(active.toUpperCase()) +
                " AND a.visible" + EquationBuilder.SQLEqual(visible.toUpperCase()) +
                " AND a.android_controller IS NOT NULL ORDER BY" +
                " a.ordering ASC";
        return mSQLiteDatabase.rawQuery(sql, null);
    }


    /**
     * This method will return an active tab controller bearing an activity path name
     *
     * @param active
     * @param visible
     * @param activityPath
     * @return
     */
    public Cursor getTabController(String active, String visible, String activityPath) {
        // Adds an exact match on android_controller to the getTabControllers filter, so it
        // normally returns at most the rows configured for that one class path.
        String sql = "SELECT a.id as _id, a.* FROM app_controllers AS a WHERE a.active" + EquationBuilder.SQLEqual(active.toUpperCase()) +
                " AND a.visible" + EquationBuilder.SQLEqual(visible.toUpperCase()) +
                " AND a.android_controller IS NOT NULL" +
                " AND android_controller" + EquationBuilder.SQLEqual(activityPath) +
                " ORDER BY a.ordering ASC";
        return mSQLiteDatabase.rawQuery(sql, null);
    }


    // Method for login settings
    public Cursor getLoginSettings(String activityName) {

        // Reads has_login for every controller row with this android_controller, whether or not it
        // is active or visible.
        String sql = "SELECT has_login FROM " +
                "app_controllers WHERE " +
                "android_controller" + EquationBuilder.SQLEqual(activityName);

        return mSQLiteDatabase.rawQuery(sql, null);
    }


    // Method for internal login settings
    public Cursor getInternalLoginSettings(String rootActivityName) {

        // Same lookup as getLoginSettings, reading has_internal_login instead.
        String sql = "SELECT has_internal_login FROM " +
                "app_controllers WHERE " +
                "android_controller" + EquationBuilder.SQLEqual(rootActivityName);

        return mSQLiteDatabase.rawQuery(sql, null);
    }


    /**
     * This method will return the array of the active tabs
     *
     * @param active
     * @param visible
     * @return
     */
    public Cursor getTabControllerNames(String active, String visible) {
        // Unlike getTabControllers, the flags are not uppercased here, so "yes" matches only rows
        // stored exactly as "yes".
        String sql = "SELECT android_controller FROM " +
                "app_controllers WHERE " +
                "active" + EquationBuilder.SQLEqual(active) +
                " AND visible" + EquationBuilder.SQLEqual(visible) +
                " AND android_controller IS NOT NULL ORDER BY " +
                "ordering ASC";
        return mSQLiteDatabase.rawQuery(sql, null);
    }


    /**
     * This method will return the target tab index, if found in the active tabs
     *
     * @param sectionName
     * @return
     */
    public int getTargetTabIndex(String sectionName) {
        // Walks the active, visible controllers in ordering sequence and returns the position of
        // the first one whose android_controller contains s. With rows HomeActivity, NewsActivity,
        // EventsActivity and s equal to "News", the result is 1. With no match, the loop runs to
        // the end and returns the row count, here 3. An empty cursor returns 0.
        int tabIndex = 0;

        String s = StringsUtils.capitalizeFirstLetter(sectionName);
        Cursor cursor = getTabControllers("yes", "yes");

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String controller = cursor.getString(cursor.getColumnIndex("android_controller"));
                // This is a substring test, so the earliest controller that contains s wins even
                // if a later one matches more closely. The query excludes NULL controllers, so
                // contains is never called on null.
                if (controller.contains(s)) {
                    break;
                } // end if
                tabIndex += 1;
                cursor.moveToNext();
            } // end while
        } // end if

        if (cursor != null) {
            cursor.close();
        }

        return tabIndex;
    }


    //  This menthod will return all Vouchers based on their status
    public Cursor getVouchers(String status) {
        // Status "1" is ordered by redemption_date and "2" by expiration_date. Any other value,
        // including an empty one, falls through to the creation_date query. For example, "3"
        // returns status-3 vouchers, oldest created first.
        Cursor cr = null;

        if (StringsUtils.isNotEmpty(status)) {

            if (status.equals("1")) {
                String query = "SELECT id as _id, * FROM app_user_vouchers" +
                        " WHERE status" + EquationBuilder.SQLEqual(status) + " ORDER BY redemption_date ASC";
                cr = mSQLiteDatabase.rawQuery(query, null);

            } else if (status.equals("2")) {
                String query = "SELECT id as _id, * FROM app_user_vouchers" +
                        " WHERE status" + EquationBuilder.SQLEqual(status) + " ORDER BY expiration_date ASC";
                cr = mSQLiteDatabase.rawQuery(query, null);
            }
        }


        // cr is null exactly when the status was empty or neither "1" nor "2".
        if (cr == null) {
            String query = "SELECT id as _id, * FROM app_user_vouchers" +
                    " WHERE status" + EquationBuilder.SQLEqual(status) + " ORDER BY creation_date ASC";
            cr = mSQLiteDatabase.rawQuery(query, null);
        }

        return cr;

    }




    /**
     * This method will return the details of a spific vocher bearing its unique code
     * @param status
     * @param vcode
     * @return
     */
    public Cursor getVoucherDetails(String status, String vcode) {
        // Both status and vcode must match, so the same code under a different status is not
        // returned.
        String query = "SELECT id as _id, * FROM app_user_vouchers" +
                " WHERE status" + EquationBuilder.SQLEqual(status) + " AND vcode" + EquationBuilder.SQLEqual(vcode);
        Cursor cr = mSQLiteDatabase.rawQuery(query, null);
        return cr;
    }


    // This method will return all the staff members from database
    public Cursor getStaff() {
        // All staff, in ascending ordering.
        String query = "SELECT id as _id, * FROM app_staffs" +
                " ORDER BY ordering ASC";
        Cursor cr = mSQLiteDatabase.rawQuery(query, null);
        return cr;
    }


    // This method will return the filtered staff
    public Cursor getFilteredStaffs(String category) {
        Cursor cursor;
        if (StringsUtils.isEmpty(category)) {
            // getFilteredStaffs sorts by ordering descending, the reverse of getStaff.
            String query = "SELECT id as _id, * FROM app_staffs ORDER BY ordering DESC";
            cursor = mSQLiteDatabase.rawQuery(query, null);
        } else {
            String query = "SELECT id as _id, * FROM app_staffs" +
                    " WHERE category" + EquationBuilder.SQLEqual(category) + " ORDER BY ordering DESC";
            cursor = mSQLiteDatabase.rawQuery(query, null);
        }

        return cursor;
    }


    // This method will return all the staff categories
    public Cursor getStaffsCategory() {
        // One row per distinct staff category.
        return mSQLiteDatabase.rawQuery("SELECT category FROM app_staffs GROUP BY category", null);
    }


    // This method will return the ids of the activities of a location on a weekday
    public Cursor getActivitiesSectionsBySelectionDay(String location, int weekday) {
        // Returns only the row ids of one location's planning on one weekday. Callers can use the
        // row count to see whether that day has entries.
        String query = "SELECT id as _id FROM app_activities_planning" +
                " WHERE location_id" + EquationBuilder.SQLEqual(location) + " AND " +
                "weekday" + EquationBuilder.SQLEqual(weekday);
        return mSQLiteDatabase.rawQuery(query, null);
    }

    // This method will return all the Activities from explore location
    public Cursor getActivitiesItemsVersioned(String location, int weekday) {
        // Full planning rows for a location and weekday, in ascending hour order.
        String query = "SELECT * FROM app_activities_planning" +
                " WHERE location_id" + EquationBuilder.SQLEqual(location) + " AND " +
                "weekday" + EquationBuilder.SQLEqual(weekday) +
                " ORDER BY hour ASC";

        return mSQLiteDatabase.rawQuery(query, null);
    }

    // This method will return the hour sections of the Activities from explore location
    public Cursor getActivitiesSections(String location, int weekday) {
        // Groups planning rows by the first two characters of hour. For example, hours "09:15" and
        // "09:45" form one row with range "09" and title "09:00". Each row becomes one section, in
        // ascending order.
        String query = "SELECT SUBSTR(hour,1,2) as range" +
                " , SUBSTR(hour,1,2)||':00' " +
                " as title FROM app_activities_planning" +
                " WHERE location_id" + EquationBuilder.SQLEqual(location) + " AND " +
                "weekday" + EquationBuilder.SQLEqual(weekday) + " GROUP BY SUBSTR(" +
                "hour,1,2) ORDER BY SUBSTR(hour,1,2) ASC";
        Cursor cr = mSQLiteDatabase.rawQuery(query, null);
        return cr;
    }

    // This method will return all the Activities from explore location
    public Cursor getActivitiesItems(String location, int weekday, String range) {
        // range is compared with the same SUBSTR(hour,1,2) expression, so passing a range value
        // from getActivitiesSections returns exactly that section's rows.
        String query = "SELECT * FROM app_activities_planning" +
                " WHERE location_id" + EquationBuilder.SQLEqual(location) + " AND " +
                "weekday" + EquationBuilder.SQLEqual(weekday) + " AND " +
                "SUBSTR(hour,1,2)" + EquationBuilder.SQLEqual(range) +
                " ORDER BY hour ASC";
        Cursor cr = mSQLiteDatabase.rawQuery(query, null);
        return cr;
    }


    // This method will retrun the details of a particular booking
    public Cursor getBookingDetail(String uniqueid) {
        // Looks up a planning row by its uniqueid rather than by numeric id.
        Cursor cr = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM " +
                "app_activities_planning WHERE uniqueid" + EquationBuilder.SQLEqual(uniqueid), null);

        return cr;
    }


    // This method will retrun the weekday of a particular booking
    public Cursor getWeekDay(String uniqueid) {
        // Returns only the weekday column of the planning row with this uniqueid.
        Cursor cr = mSQLiteDatabase.rawQuery("SELECT weekday FROM " +
                "app_activities_planning WHERE uniqueid" + EquationBuilder.SQLEqual(uniqueid), null);

        return cr;
    }


    // This method will return the locations Courses
    public Cursor getCoursesByLocation(String location) {
        // Courses of one location, alphabetical by name.
        String query = "SELECT id as _id, * FROM app_courses" +
                " WHERE location_id" + EquationBuilder.SQLEqual(location) + " ORDER BY name ASC";
        Cursor cr = mSQLiteDatabase.rawQuery(query, null);
        return cr;
    }


    // This method will return all the Courses
    public Cursor getAllCourses() {
        // All courses, sorted by location_name so that courses of the same location end up
        // adjacent.
        String query = "SELECT id as _id, * FROM app_courses" +
                " ORDER BY location_name ASC";
        Cursor cr = mSQLiteDatabase.rawQuery(query, null);
        return cr;
    }


    // This method will return the detail of a particular service
    public Cursor getServiceInfo(long id) {
        // Looks up a service by numeric row id.
        Cursor cr = mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM app_services"
                + " WHERE id" + EquationBuilder.SQLEqual(id), null);
        return cr;
    }


    // This method will return all the Services
    public Cursor getServices() {
        // All services, in ascending ordering.
        String query = "SELECT id as _id, * FROM " +
                "app_services ORDER BY ordering ASC";
        Cursor cr = mSQLiteDatabase.rawQuery(query, null);
        return cr;
    }


    // This method will return the filtered Category Services
    public Cursor getFilteredServices(String category) {
        Cursor cursor;

        if (StringsUtils.isEmpty(category)) {
            // The filtered variant sorts by ordering descending, the reverse of getServices.
            String query = "SELECT id as _id, * FROM " +
                    "app_services ORDER BY ordering DESC";
            cursor = mSQLiteDatabase.rawQuery(query, null);
        } else {
            String query = "SELECT id as _id, * FROM " +
                    "app_services WHERE category" +
                    EquationBuilder.SQLEqual(category) + " ORDER BY ordering DESC";
            cursor = mSQLiteDatabase.rawQuery(query, null);
        }

        return cursor;
    }


    // This method will return the Services categories
    public Cursor getServicesCategory() {
        // One row per distinct service category.
        return mSQLiteDatabase.rawQuery("SELECT category FROM app_services GROUP BY category", null);
    }


    // This method will return the filtered Category products
    public Cursor getFilteredProducts(String category_uniqid) {
        Cursor cursor;

        // Without a category, all products come back newest date first. The category branch
        // applies no ordering.
        if (StringsUtils.isEmpty(category_uniqid)) {
            String query = "SELECT id as _id, * FROM app_products" +
                    " ORDER BY date DESC";
            cursor = mSQLiteDatabase.rawQuery(query, null);
        } else {
            String query = "SELECT id as _id, * FROM " +
                    "app_products WHERE category_uniqid" +
                    EquationBuilder.SQLEqual(category_uniqid);
            cursor = mSQLiteDatabase.rawQuery(query, null);
        }

        return cursor;
    }

    // This method will return the filtered Category products
    public Cursor getFilteredProductsExt(String category_uniqid) {
        Cursor cursor;

        // Same two branches as getFilteredProducts, read from app_products_ecommerce.
        if (StringsUtils.isEmpty(category_uniqid)) {
            String query = "SELECT id as _id, * FROM app_products_ecommerce" +
                    " ORDER BY date DESC";
            cursor = mSQLiteDatabase.rawQuery(query, null);
        } else {
            String query = "SELECT id as _id, * FROM " +
                    "app_products_ecommerce WHERE category_uniqid" +
                    EquationBuilder.SQLEqual(category_uniqid);
            cursor = mSQLiteDatabase.rawQuery(query, null);
        }

        return cursor;
    }


    /**
     * This method will return the filtered Category products
     *
     * @param category_uniqid - the category being provided
     * @param location_id     - the location the products belong to
     * @return
     */
    public Cursor getFilteredProducts(String category_uniqid, String location_id) {
        Cursor cursor;

        // The location filter always applies. Only the no-category branch is ordered by date.
        if (StringsUtils.isEmpty(category_uniqid)) {
            String query = "SELECT id as _id, * FROM " +
                    "app_products WHERE " +
                    "location_id" + EquationBuilder.SQLEqual(location_id) +
                    " ORDER BY date DESC";
            cursor = mSQLiteDatabase.rawQuery(query, null);
        } else {
            String query = "SELECT id as _id, * FROM " +
                    "app_products WHERE category_uniqid" +
                    EquationBuilder.SQLEqual(category_uniqid) +
                    " AND location_id" + EquationBuilder.SQLEqual(location_id);
            cursor = mSQLiteDatabase.rawQuery(query, null);

        }

        return cursor;
    }


    /**
     * This method will return the filtered Category products
     *
     * @param category_uniqid - the category being provided
     * @param location_id     - the location the products belong to
     * @return
     */
    public Cursor getFilteredProductsExt(String category_uniqid, String location_id) {
        Cursor cursor;

        // Same logic as the two-argument getFilteredProducts, applied to app_products_ecommerce.
        if (StringsUtils.isEmpty(category_uniqid)) {
            String query = "SELECT id as _id, * FROM " +
                    "app_products_ecommerce WHERE " +
                    "location_id" + EquationBuilder.SQLEqual(location_id) +
                    " ORDER BY date DESC";
            cursor = mSQLiteDatabase.rawQuery(query, null);
        } else {
            String query = "SELECT id as _id, * FROM " +
                    "app_products_ecommerce WHERE category_uniqid" +
                    EquationBuilder.SQLEqual(category_uniqid) +
                    " AND location_id" + EquationBuilder.SQLEqual(location_id);
            cursor = mSQLiteDatabase.rawQuery(query, null);

        }

        return cursor;
    }


    // This method will return the products categories
    public Cursor getProductsCategory(String parentName) {
        // Distinct product categories for one parent_name.
        return mSQLiteDatabase.rawQuery("SELECT DISTINCT category FROM app_products" +
                " WHERE parent_name" + EquationBuilder.SQLEqual(parentName), null);
    }

    // This method will return the products categories
    public Cursor getProductsExtCategory(String parentName) {
        // Same as getProductsCategory, over app_products_ecommerce.
        return mSQLiteDatabase.rawQuery("SELECT DISTINCT category FROM app_products_ecommerce" +
                " WHERE parent_name" + EquationBuilder.SQLEqual(parentName), null);
    }

    // This method will return the category items
    public Cursor getItemCategories(String table, String parentId) {
        // The table name comes from the caller and is placed into the SQL as given. It returns the
        // distinct names of rows under parentId.
        return mSQLiteDatabase.rawQuery("SELECT DISTINCT name FROM " + table +
                " WHERE parent_id" + EquationBuilder.SQLEqual(parentId), null);
    }


    // This method will return the detail of a particular product
    public Cursor getProductsDetail(long id) {
        // Looks up a product by numeric row id.
        return mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM app_products"
                + " WHERE id" + EquationBuilder.SQLEqual(id), null);
    }


    // This method will return the detail of a particular E - Commerce product
    public Cursor getEComProductsDetail(long id) {
        // Looks up an e-commerce product by numeric row id.
        return mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM app_products_ecommerce"
                + " WHERE id" + EquationBuilder.SQLEqual(id), null);
    }


    // This method will return related images of a products
    public Cursor getRelatedImages(String uniqueid) {
        // Returns the image rows that createOrUpdate inserted under this uniqueid.
        return mSQLiteDatabase.rawQuery("SELECT * FROM app_relatedimages" +
                " WHERE uniqueid" + EquationBuilder.SQLEqual(uniqueid), null);
    }


    // This method will return all the categories related to a component
    public Cursor getCategoriesOfComponent(String componentName) {
        // Calls getReadableDatabase directly instead of using mSQLiteDatabase, so the shared
        // handle field is left unchanged.
        Cursor cr = getReadableDatabase().rawQuery("SELECT id as " +
                "_id, * FROM app_categories WHERE component" + EquationBuilder.SQLEqual(componentName) +
                " ORDER BY name ASC", null);
        return cr;
    }


    // This method will return root categories
    public Cursor getRootCategoris(String componentName, String parentId) {
        Cursor cr = null;

        // Both branches filter by component and parent_id. Passing "0" selects the top-level
        // categories.
        if (StringsUtils.isNotEmpty(parentId) && parentId.equals("0")) {
            cr = this.getReadableDatabase().rawQuery("SELECT id as _id, * FROM " +
                    "app_categories WHERE component" + EquationBuilder.SQLEqual(componentName) +
                    " AND parent_id" + EquationBuilder.SQLEqual("0"), null);
        } else {
            cr = this.getReadableDatabase().rawQuery("SELECT id as _id, * FROM " +
                    "app_categories WHERE component" + EquationBuilder.SQLEqual(componentName) +
                    " AND parent_id" + EquationBuilder.SQLEqual(parentId), null);
        }

        return cr;
    }


    //Get the total number of the app settings
    public int getAppSettingsCount() {
        int icount = 0;
        // COUNT(*) always yields one row, so moveToFirst and getInt(0) give the number of settings
        // rows.
        Cursor c = mSQLiteDatabase.rawQuery("SELECT COUNT(*) FROM app_settings", null);
        c.moveToFirst();
        icount = c.getInt(0);
        c.close();
        return icount;
    }


    //Get the setting table with a limit
    public Cursor getPartialSettings(int limit, int offset) {
        // Pages through app_settings, for example limit 50 and offset 100 gives rows 101 to 150.
        // There is no ORDER BY, so each page follows whatever order SQLite returns rows in.
        String sql = "SELECT id as _id, * FROM app_settings" +
                " LIMIT " + limit + " OFFSET " + offset;
        return mSQLiteDatabase.rawQuery(sql, null);
    }


    // This method will return the image galleries from app_galleries
    public Cursor getImageGalleries() {
        // All image galleries, newest date first.
        return mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM app_galleries ORDER BY date DESC", null);
    }


    // This method will return an image gallery from app_galleries
    public Cursor getImageGallery(long id) {
        // This query has no _id alias, unlike the list queries.
        String query = "SELECT * FROM app_galleries WHERE id" + EquationBuilder.SQLEqual(id);
        return mSQLiteDatabase.rawQuery(query, null);
    }


    // This method will return the video galleries from app_videogalleries
    public Cursor getVideoGalleries() {
        // All video galleries, newest date first.
        return mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM app_videogalleries ORDER BY date DESC", null);
    }


    // This method will return the cached videos from app_videosgallery
    public Cursor getVideos() {
        // All rows of app_videosgallery, unordered.
        return mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM app_videosgallery", null);
    }


    // This method will return the video details from app_videosgallery
    public Cursor getVideoInfo(long id) {
        // Looks up one video by numeric row id.
        String query = "SELECT id as _id, * FROM app_videosgallery WHERE id" + EquationBuilder.SQLEqual(id);
        return mSQLiteDatabase.rawQuery(query, null);
    }


    // This method will return a video gallery from app_videosgallery
    public Cursor getVideoGallery(long id) {
        return mSQLiteDatabase.rawQuery("SELECT id as _id, * FROM app_videosgallery WHERE id" + EquationBuilder.SQLEqual(id), null);
    }

    public Cursor getBiography() {
        // LIMIT 0,1 is SQLite's offset,count form, so only the first row of app_biography is
        // returned.
        return mSQLiteDatabase.rawQuery("SELECT id as _id" +
                ",* FROM app_biography  LIMIT 0,1", null);
    }

    /**
     * Returns the highest lastupdate value in table as a string. On an empty table MAX yields
     * NULL, and the method returns "0".
     */
    public String getLastUpdate(String table) {

        String timestamp = "0";

        String sql = "SELECT MAX(lastupdate) AS last FROM " + table;

        Cursor lastupdate = mSQLiteDatabase.rawQuery(sql, null);
        lastupdate.moveToFirst();
        // A NULL value comes back as null from getString, and in that case the default "0" is
        // kept.
        if (lastupdate.getString(lastupdate.getColumnIndex("last")) != null) {
            timestamp = lastupdate.getString(lastupdate.getColumnIndex("last"));
        }

        CursorUtils.manageCursor(lastupdate);

        return timestamp;
    }


    /**
     * This method will add an item to Favorites list
     *
     * @param uniqueid
     * @param type
     * @return
     */
    public boolean addFavorites(String uniqueid, String type) {
        // Adds the pair only when getFavoritesCount reports none, so a duplicate returns false and
        // inserts nothing. result becomes true once insert has been called without throwing.
        boolean result = false;
        int itemCount = getFavoritesCount(uniqueid, type);
        if (itemCount == 0) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("uniqueid", uniqueid);
                cv.put("type", type);
                mSQLiteDatabase.insert("app_favorites", null, cv);
                result = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } // end if

        return result;
    }


    /**
     * This method will check if a favorite item exist
     *
     * @param uniqueid
     * @param type
     * @return
     */
    public boolean isFavoriteExist(String uniqueid, String type) {

        // True when at least one app_favorites row matches both uniqueid and type.
        boolean exist = false;

        int itemCount = getFavoritesCount(uniqueid, type);

        if (itemCount > 0) {
            exist = true;
        }

        return exist;
    }


    /**
     * This method will return bookmarked items
     *
     * @param type
     * @return
     */
    public Cursor getFavorites(String type) {

        // type selects which table is joined. Any other value, for example "activity", falls to
        // app_activities_planning, and a null type throws. Rows are joined on uniqueid alone, with
        // app_favorites.type not compared. The inner join omits favorites whose item no longer
        // exists in the target table.
        Cursor cr = null;

        if (type.equals("events")) {
            cr = mSQLiteDatabase.rawQuery("SELECT b.id as _id, b.uniqueid, b.title, b.subtitle, b.category, b.date, b.image FROM app_favorites as a INNER JOIN app_events" +
                    " AS b ON a.uniqueid=b.uniqueid ORDER BY b.date DESC", null);
        } else if (type.equals("video")) {
            cr = mSQLiteDatabase.rawQuery("SELECT b.id as _id, b.uniqueid, b.name, b.image FROM app_favorites as a INNER JOIN app_videosgallery" +
                    " AS b ON a.uniqueid=b.uniqueid ORDER BY b.lastupdate DESC", null);
        } else if (type.equals("news")) {
            cr = mSQLiteDatabase.rawQuery("SELECT b.id as _id, b.uniqueid, b.title, b.subtitle, b.category, b.date, b.image FROM app_favorites as a INNER JOIN app_news" +
                    " AS b ON a.uniqueid=b.uniqueid ORDER BY b.date DESC", null);
        } else if (type.equals("location")) {
            cr = mSQLiteDatabase.rawQuery("SELECT b.id as _id, b.uniqueid, b.name, b.address, b.city, b.image, b.name FROM app_favorites as a INNER JOIN app_locations" +
                    " AS b ON a.uniqueid=b.uniqueid ORDER BY b.name ASC", null);
        } else if (type.equals("poi")) {
            cr = mSQLiteDatabase.rawQuery("SELECT b.id as _id, b.uniqueid, b.name, b.address, b.city, b.image, b.name FROM app_favorites as a INNER JOIN app_points_of_interest" +
                    " AS b ON a.uniqueid=b.uniqueid ORDER BY b.name ASC", null);
        } else if (type.equals("product")) {
            cr = mSQLiteDatabase.rawQuery("SELECT b.id as _id, b.uniqueid, b.title, b.subtitle, b.category, b.price, b.image FROM app_favorites as a INNER JOIN app_products" +
                    " AS b ON a.uniqueid=b.uniqueid ORDER BY b.date DESC", null);
        } else if (type.equals("ecommerce_product")) {
            cr = mSQLiteDatabase.rawQuery("SELECT b.id as _id, b.uniqueid, b.title, b.subtitle, b.category, b.price, b.image FROM app_favorites as a INNER JOIN app_products_ecommerce" +
                    " AS b ON a.uniqueid=b.uniqueid ORDER BY b.date DESC", null);
        } else {
            // The planning row id appears twice, once as _id and once as activity_id.
            cr = mSQLiteDatabase.rawQuery("SELECT b.id as _id, b.uniqueid, b.id AS activity_id, b.name, b.hour, b.hour_stop, b.area, b.weekday, b.color, b.image" +
                    " FROM app_favorites as a INNER JOIN app_activities_planning" +
                    " AS b ON a.uniqueid=b.uniqueid ORDER BY b.name ASC", null);
        }

        return cr;
    }


    /**
     * This method will remove an item from Favorites
     *
     * @param uniqueid
     */
    public void deleteFavorite(String uniqueid) {
        // Removes every favorite with this uniqueid, whatever its type.
        mSQLiteDatabase.delete("app_favorites", "uniqueid" + EquationBuilder.SQLEqual(uniqueid), null);
    }


    /**
     * This method will return all active tab controllers on the basis of user preferences
     * for the sake of favorites
     *
     * @return Cursor
     */
    public Cursor getTabControllersForFavorites() {
        // Uses the fixed literals 'YES' and 'YES', matching what getTabControllers("yes", "yes")
        // produces after uppercasing.
        String sql = "SELECT a.id as _id, a.* FROM app_controllers AS a WHERE a.active='YES'  AND a.visible='YES' AND a.android_controller IS NOT NULL ORDER BY" +
                " a.ordering ASC";
        return mSQLiteDatabase.rawQuery(sql, null);
    }


    /**
     * This method will return details of a particular news item
     *
     * @param id
     * @return
     */
    public Cursor getNewsInfo(long id) {
        // Looks up a news item by numeric row id.
        String query = "SELECT id as _id, * FROM app_news" +
                " WHERE id" + EquationBuilder.SQLEqual(id);
        return mSQLiteDatabase.rawQuery(query, null);
    }


    /**
     * This method will return details of a particular event item
     *
     * @param id
     * @return
     */
    public Cursor getEventDetail(long id) {
        // Looks up an event by numeric row id.
        String query = "SELECT id as _id, * FROM app_events"
                + " WHERE id" + EquationBuilder.SQLEqual(id);
        return mSQLiteDatabase.rawQuery(query, null);
    }


    /**
     * This method will return detail of a particular activity by id
     *
     * @return
     */
    public Cursor getActivityInfo(long id) {
        // Looks up a planning row by numeric row id.
        String query = "SELECT id as _id, * FROM app_activities_planning" +
                " WHERE id" + EquationBuilder.SQLEqual(id);
        return mSQLiteDatabase.rawQuery(query, null);
    }


}
