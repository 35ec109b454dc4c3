package com.Fenronex;

import android.database.Cursor;
import android.text.TextUtils;

import com.zentetix.v2.appsettings.ClassUtils;

import com.zentetix.v2.database.IDataBase;
import com.zentetix.v2.database.SQLiteHelper;

/**
 * Static queries against the app database. Each returned cursor belongs to the caller, who must
 * close it.
 */
public final class DBHelperExtended implements IDataBase {

	/**
	 * Returns the distinct location categories.
	 * 
	 * @param mSQLiteDatabase reference to database
	 * @return cursor
	 */
	public final static Cursor getLocationsCategory(SQLiteHelper mSQLiteDatabase) {
		// Returns one row per distinct category, and all null categories collapse into a single
		// row.
		return mSQLiteDatabase.getReadableDatabase().rawQuery(
				"SELECT category FROM app_locations GROUP BY category", null);
	}

	/**
	 * Method returns the activity registered for the given component where <br>
	 * <ol> <li>active matches,</li> <li>visible matches.</li> </ol>
	 * 
	 * @param mSQLiteDatabase reference to database
	 * @param active
	 * @param visible
	 * @param component
	 * @return activities full class path if register on device, else return empty String.
	 */
	public final static String getTabControllerByComponent(SQLiteHelper mSQLiteDatabase,
			String active, String visible, String component) {
		String activityName = "";
		// active and visible are uppercased before binding, so callers may pass any case, while
		// component must match exactly. Rows are sorted by ordering ascending, and only the first
		// is read.
		Cursor cursor = mSQLiteDatabase.getReadableDatabase().rawQuery(
				"SELECT a.id as _id, a.* FROM app_controllers AS a WHERE a.active = ?" + 
				" AND a.visible = ?" + 
				" AND a.component IS NOT NULL AND component = ?" + 
				" ORDER BY a.ordering ASC",
				new String[] { active.toUpperCase(), visible.toUpperCase(), component });
		
		// With no matching row the result is an empty string. An empty or null controller value is
		// returned unresolved.
		if (cursor != null && cursor.moveToFirst()) {
			activityName = cursor.getString(cursor.getColumnIndex("android_controller"));
			if (!TextUtils.isEmpty(activityName))
				activityName = ClassUtils.getFullClassPath(mSQLiteDatabase.getContext(), activityName, "");
		}
		if (cursor != null)
			cursor.close();
		
		return activityName;
	}
}
