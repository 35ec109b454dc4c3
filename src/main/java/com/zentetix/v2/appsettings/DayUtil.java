package com.zentetix.v2.appsettings;

import android.content.Context;

import com.zentetix.v2.widgets.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class DayUtil {
	
	/**
	 * get The day lists in one week, starting today 
	 * @param ctx
	 * @return the day names of one week, starting with today
	 */
	public static ArrayList<String> getDayList(Context ctx){
		Calendar calendar = new GregorianCalendar();
		/* weekday names in the current Locale */
		String dayName[] = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
		int date = calendar.get(Calendar.DAY_OF_WEEK);
		
		ArrayList<String> tmpDays= new ArrayList<String>();
				
		for(int i = 1; i <= 7; i++) {
			
			if (i == 1) {
				tmpDays.add(ctx.getString(R.string.today));
			} else if (i == 2) {
				tmpDays.add(ctx.getString(R.string.tomorrow));
			} else {
				// getWeekdays() is 1-based with an empty slot at index 0, so the index wraps by 7.
				// For example, on Friday (6) with i=3: 6+3=9, so dayName[1] is Sunday.
				if ((date + i) <= 8) {
					tmpDays.add(dayName[date + i - 1]);
				} else {
					tmpDays.add(dayName[date + i - 8]);
				}

			}
		}
		return tmpDays;
	}
}
