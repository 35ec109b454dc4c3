/*
 * Shows the saved favorite courses as a list of bookings, and opens the booking detail screen for
 * a tapped row or hands a swiped row to onCancelAlert. onCreate and onRestart both point activity
 * and mContext at this instance and then load rows through requery. requery reads the "courses"
 * favorites from mDatabaseHelper into mOfflineDataSet and binds a BookingArrayAdapter. The click
 * listener reads that same mOfflineDataSet by row id to get the unique id and stored weekday, so
 * it depends on requery having run first. Analytics sessions are opened in onStart and closed in
 * onStop.
 */
package com.zentetix.v2.activities.favorites;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.activities.bookings.BookingDetailActivity2;
import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.adapters.bookings.BookingArrayAdapter;
import com.zentetix.v2.androidlib.FavoritesListActivity;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.utils.StringsUtils;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public final class FavoritesBookingListActivity2 extends FavoritesListActivity {

    /**
     * Location id read from app preferences in onCreateContentView and passed to the detail screen
     * as defaultLocation.
     */
    private String default_location;
    /**
     * Session values from SessionProvider; only the "token" entry is read, and a missing key puts
     * null into the intent.
     */
    private HashMap<String, String> loginMap = new HashMap<String, String>(5);
    /**
     * Weekday of the last tapped row as stored in the data set, in text form, sent on as
     * selectedDay.
     */
    private String selectedDay = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The base class fields are pointed at this instance before any view work, so
        // onCancelAlert and the detail intent get this activity.
        activity = this;

        mContext = this;

        onCreateContentView();
    }

    @Override
    public void onCreateContentView() {

        try {

            // Replaces the empty initial map with the current session data; if this throws, the
            // outer catch skips both the listener and the first query.
            loginMap = SessionProvider.sessionManager(this);

            loginMap.size();

            default_location = mAppPreference.getString("default_location_id");

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                        int position, long id) {

                    // The row id, not the position, is used as the index into mOfflineDataSet for
                    // both lookups below.
                    final int iid = NumberUtils.safeLongToInt(id);

                    try {

                        final String uniqueID = getUniqueId(iid);

                        // Check for swipe
                        if (swipeDetector.swipeDetected()) {

                            // Selected item is swiped, delete the row
                            onCancelAlert(uniqueID, mContext);

                        } else {

                            // getWeekdays returns eight entries with index 0 empty and Sunday at
                            // index 1, so with the +1 below a stored day of "0" reads index 1
                            // (Sunday) and "6" reads index 7 (Saturday).
                            String[] weekDays = new DateFormatSymbols(
                                    Locale.getDefault()).getWeekdays();

                            selectedDay = getWeekDay(iid);

                            // An empty or null weekday from getWeekDay makes Integer.valueOf throw
                            // NumberFormatException, which is caught below, so no screen opens.
                            Integer numericDay = Integer.valueOf(selectedDay);

                            String dayOfWeek = StringsUtils
                                    .capitalizeFirstLetters(weekDays[numericDay + 1]);

                            // Rows without a unique id are ignored and start nothing.
                            if (StringUtils.isNotEmpty(uniqueID)) {
                                Intent intent = new Intent(getActivity(),
                                        BookingDetailActivity2.class);
                                intent.putExtra("from_favorite", "yes");
                                intent.putExtra("uniqueid", uniqueID);
                                intent.putExtra("full_detail", true);
                                intent.putExtra("dayOfWeek", dayOfWeek);
                                intent.putExtra("selectedDay", selectedDay);
                                intent.putExtra("defaultLocation",
                                        default_location);
                                // dayPosition is fixed at 0 for every favorite opened from here.
                                intent.putExtra("dayPosition", 0);
                                intent.putExtra("token",
                                        loginMap.get("token"));
                                startActivity(intent);
                            }

                        }

                    } catch (ItemNotFoundException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Any other failure, such as an index outside the weekday array, is only
                        // printed and the tap does nothing.
                        e.printStackTrace();
                    }
                }
            });

            // Rows are loaded only after the listener is attached.
            query();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the weekday stored for the item at the given position
     * 
     * @return weekday, or an empty string if it cannot be read
     * @throws ItemNotFoundException
     */
    public String getWeekDay(final int id) throws ItemNotFoundException {

        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
        String day = "";

        try {

            if (null != mOfflineDataSet && mOfflineDataSet.size() != 0) {

                if (null != mOfflineDataSet && mOfflineDataSet.size() > 0) {
                    map = mOfflineDataSet.get(id);
                }

                // A null entry makes map.get throw and the catch resets day to empty, while a row
                // without a "weekday" key returns null as is.
                day = map.get("weekday");

            } else {
                throw new ItemNotFoundException();
            }

        } catch (Exception e) {
            e.printStackTrace();
            day = "";
        }

        return day;
    }

    @Override
    public void onRestart() {

        super.onRestart();

        activity = this;

        mContext = this;

        // Reloads from the database so favorites removed while this screen was stopped no longer
        // appear.
        requery();

    }

    @Override
    public void query() {
        // The first load and every reload share requery.
        requery();
    }

    @Override
    public void requery() {

        final Cursor cursor = mDatabaseHelper.getFavorites("courses");

        Log("COUNT: " + cursor.getCount());

        // With no rows the list is hidden and handleExceptions shows the "nofavorite" state in
        // offlineBody.
        if (cursor.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            handleExceptions(offlineBody, pBarLayout, "nofavorite");
        } else {
            // The converted rows back both the adapter and the click lookups by row id.
            mOfflineDataSet = converter(cursor);
            mListView.setAdapter(new BookingArrayAdapter(getActivity(),
                    R.layout.booking_list_row, mOfflineDataSet,
                    haveNetConnection(), "fao"));
            mListView.setVisibility(View.VISIBLE);
            offlineBody.setVisibility(View.GONE);
        }

        // The cursor goes to CursorUtils.manageCursor on both branches, after converter has read
        // it.
        CursorUtils.manageCursor(cursor);
    }

    @Override
    protected void onStop() {
       // Ends the analytics session before the superclass stops, pairing with the start in
       // onStart.
       FlurryAgent.onEndSession(this);
       super.onStop();
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
}
