package com.zentetix.v2.androidup;

import android.net.Uri;

/**
 * The calendar provider's contract as the app needs it on every API level: the events table's URI
 * (the same as android.provider.CalendarContract.Events.CONTENT_URI from API 14 on).
 */
public final class CalendarContract {

	private CalendarContract() {
	}

	/** The events of the device's calendars. */
	public static final class Events {

		public static final Uri CONTENT_URI = Uri.parse("content://com.android.calendar/events");

		private Events() {
		}
	}
}
