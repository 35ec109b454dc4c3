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

    /** Compares two dates by year, month and day alone: below 0, 0 or above 0. */
    public static int compareToDateYMD(Date first, Date second) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return day.format(first).compareTo(day.format(second));
    }

    /** A date and time as the sync bar shows it, e.g. "2026-12-16 14:05". */
    public static String formatWithLocale2(Date date) {
        return new SimpleDateFormat(DATE_FORMAT + " HH:mm", Locale.getDefault()).format(date);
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
