package com.zentetix.v2.utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the database stores them: yyyy-MM-dd.
 */
public final class TimeDateUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private TimeDateUtils() {
    }

    public static String getDateToday() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /** The yyyy-MM-dd date that lies the given number of days after the given one. */
    public static String hideSpecificTimeWindow(String date, int days) {
        return shift(date, Calendar.DAY_OF_MONTH, days);
    }

    /**
     * The other end of a window of range units (days, weeks, months or years) added to, or with any
     * other verb taken from, the given yyyy-MM-dd date.
     */
    public static String getTimeRange(String fromDate, String range, String rangeType, String rangeVerb) {
        int amount = 0;
        try {
            amount = Integer.parseInt(range.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!"add".equalsIgnoreCase(rangeVerb)) {
            amount = -amount;
        }
        int field = Calendar.DAY_OF_MONTH;
        if ("weeks".equalsIgnoreCase(rangeType)) {
            field = Calendar.WEEK_OF_YEAR;
        } else if ("months".equalsIgnoreCase(rangeType)) {
            field = Calendar.MONTH;
        } else if ("years".equalsIgnoreCase(rangeType)) {
            field = Calendar.YEAR;
        }
        return shift(fromDate, field, amount);
    }

    /** A yyyy-MM-dd date as the screens show it, dd/MM/yyyy; the text itself when it is no such date. */
    public static String formatDate(String date) {
        try {
            return TimeDateFormatter.dateToString(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** A yyyy-MM-dd date as a label shows it, e.g. "18 May 2024"; the text itself when it is no such date. */
    public static String formatDate2(String date) {
        try {
            return new SimpleDateFormat("d MMM yyyy", Locale.getDefault())
                    .format(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** A yyyy-MM-dd date in the words of the device's language, e.g. "May 18, 2024". */
    public static String formatDateWithLocale2(String date, Context context) {
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            return DateFormat.getDateInstance(DateFormat.MEDIUM, locale)
                    .format(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** A yyyy-MM-dd date in full in the words of the device's language, e.g. "Saturday, May 18, 2024". */
    public static String formatFullDateWithLocale(String date, Context context) {
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            return DateFormat.getDateInstance(DateFormat.FULL, locale)
                    .format(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** Compares two dates by year, month and day alone: below 0, 0 or above 0. */
    public static int compareToDateYMD(Date first, Date second) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return day.format(first).compareTo(day.format(second));
    }

    /** A date and time as the sync bar shows it, e.g. "2026-12-16 14:05". */
    public static String formatWithLocale2(Date date) {
        return new SimpleDateFormat(DATE_FORMAT + " HH:mm", Locale.getDefault()).format(date);
    }

    /** Epoch milliseconds of a yyyy-MM-dd date at an HH:mm hour (device time zone); 0 when unreadable. */
    public static long prepareDateToCalendar(String date, String hour) {
        try {
            return new SimpleDateFormat(DATE_FORMAT + " HH:mm", Locale.US).parse(date + " " + hour).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** A picked date, "M-d-yyyy" as the date pickers build it, as yyyy-MM-dd; unreadable: as it came. */
    public static String dateFormatterOut(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new SimpleDateFormat("M-d-yyyy", Locale.US).parse(date.trim()));
        } catch (Exception e) {
            return date;
        }
    }

    /** The yyyy-MM-dd day of an epoch-milliseconds time. */
    public static String getDate(long millis) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(millis));
    }

    /** A yyyy-MM-dd date's parts: dayOfMonth, month (short name in the device's language), year. */
    public static java.util.HashMap<String, String> splitDate(Context context, String date) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date));
        return parts(context, calendar);
    }

    /** A yyyy-MM-dd HH:mm[:ss] date-time's parts: those of splitDate and time (HH:mm). */
    public static java.util.HashMap<String, String> splitDateTime(Context context, String dateTime) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat(DATE_FORMAT + " HH:mm", Locale.US).parse(dateTime));
        java.util.HashMap<String, String> map = parts(context, calendar);
        map.put("time", new SimpleDateFormat("HH:mm", Locale.US).format(calendar.getTime()));
        return map;
    }

    private static java.util.HashMap<String, String> parts(Context context, Calendar calendar) {
        java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
        map.put("dayOfMonth", String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        map.put("month", new SimpleDateFormat("MMM", context.getResources().getConfiguration().locale).format(calendar.getTime()));
        map.put("year", String.valueOf(calendar.get(Calendar.YEAR)));
        return map;
    }

    /** Whether the time now lies between two HH:mm times of today (a window may pass midnight). */
    public static boolean isInsideThisTimeWindow(String startTime, String stopTime) {
        try {
            SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.US);
            int start = minutes(hm.parse(startTime.trim()));
            int stop = minutes(hm.parse(stopTime.trim()));
            int now = minutes(new Date());
            return start <= stop ? now >= start && now < stop : now >= start || now < stop;
        } catch (Exception e) {
            return false;
        }
    }

    private static int minutes(Date time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private static String shift(String date, int field, int amount) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            calendar.add(field, amount);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }
}
