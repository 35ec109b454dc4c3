/*
 * Supplies one booking list fragment per entry of mDays. Each fragment gets a day title, a
 * zero-based weekday index with Sunday as 0, and its page position, along with the location and
 * token. FragmentStatePagerAdapter calls getItem when a page is needed, and getItemPosition after
 * notifyDataSetChanged to decide whether a kept fragment still has a page.
 */
package com.zentetix.v2.adapters.bookings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zentetix.v2.activities.bookings.BookingListFragment2;
import com.zentetix.v2.utils.StringsUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Pager adapter that creates one booking list fragment per day.
 *
 */
public final class BookingViewPagerAdapter extends FragmentStatePagerAdapter {

	private final ArrayList<String> mDays;
	private final String default_location;
	private final String token;
	private Calendar mCalendar;
	
	public BookingViewPagerAdapter(FragmentManager fm, String default_loc, ArrayList<String> days, String token) {
		super(fm);
		this.mDays = days;
		this.default_location = default_loc;
		this.token = token;
	}

	@Override
	public Fragment getItem(int position) {
		// A fresh calendar is taken on every call, so positions 0 and 1 follow the current date
		// rather than the days list.
		mCalendar = new GregorianCalendar();
        List<String> weekdays = Arrays.asList(new DateFormatSymbols( Locale.getDefault() ).getWeekdays());
        //Sunday is 0, Monday is 1, etc.
        int week_day;
        switch (position) {
            case 0:
                // get the current weekday
                week_day = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                break;
            case 1:
                // get the next weekday
            	week_day = setWeekDayForPositionOne();
                break;
            // getWeekdays is indexed by Calendar day constants with Sunday at 1, so subtracting
            // one yields the zero-based index. A name not found there gives -2.
            default:
            	// get weekday for the position used
                week_day = ( weekdays.indexOf(mDays.get(position))) - 1;
        }
        
		String title = StringsUtils.capitalizeFirstLetter(mDays.get(position % mDays.size()));
		return BookingListFragment2.newInstance(default_location, title, week_day, position, token);
	}


	/**
	 * Returns the zero-based index of tomorrow's weekday (Sunday is 0).
	 */
    private int setWeekDayForPositionOne() {
        // Today's 1-based DAY_OF_WEEK equals tomorrow's zero-based index, so Monday (2) gives
        // Tuesday (2); Saturday (7) wraps to Sunday (0).
        switch (mCalendar.get(Calendar.DAY_OF_WEEK)){
            case Calendar.SATURDAY :
                return 0;
            default:
                return mCalendar.get(Calendar.DAY_OF_WEEK);
        }
    }

	@Override
	public int getCount() {
		return mDays.size();
	}
	

	@Override
	public CharSequence getPageTitle(int position) {
            return mDays.get(position % mDays.size());
	}
	
	public ArrayList<String> getPageTitles() {
		return this.mDays;
	}
	
	/**
	 * This only triggers a refresh when count is between 1 and mDays.size(); getCount still
	 * reports the list size.
	 */
	public void setCount(int count) {
		if (count > 0 && count <= mDays.size()) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemPosition(Object item) {
        BookingListFragment2 fragment_items = (BookingListFragment2) item;
        String title = fragment_items.getTitle();
        // Fragments whose title is no longer in mDays report POSITION_NONE, so the pager removes
        // them.
        int position = mDays.indexOf(title);
        return (position >= 0) ? position : POSITION_NONE;
	}
	
}
