/*
 * Converts between text and java.util.Date, java.sql.Date and Timestamp values. Parsing goes
 * through daStringaAData, which tries the day-first patterns in formats in turn and returns the
 * first one that parses. The SQL date and Timestamp converters wrap its result. Each formatter
 * method builds its own SimpleDateFormat, so calls share no formatter state. Throwing methods
 * raise ParseException on null input, while the NoException and NoExc variants return "" and
 * convertStringAnsiToDate returns null.
 */
package com.zentetix.v2.utils;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class TimeDateFormatter {

    // File con le utility per la conversione di date

    // testa formati possibili
    private final static String[] formats = { "dd/MM/yy", "dd/MM/yyyy", "dd MM yy", "dd MM yyyy", "dd-MM-yy",
	    "dd-MM-yyyy" };

    /**
     * Parsed only by convertStringAnsiToDate: slash-separated year, month and day followed by a
     * 24-hour time.
     */
    private static String datePatternAnsi = "yyyy/MM/dd HH:mm:ss";
    private static String datePatternhour = "HH:mm:ss";

    // Signature convenzionale utilizzata per convertire stringhe in data gg/mm/aa
    // gg/mm/aaaa gg mm aa gg mm aaaa

    public static Date stringToSQLDate(String textDate) throws ParseException {

	// Null or unparseable text surfaces here as a ParseException from daStringaAData.
	java.util.Date dataCorretta = daStringaAData(textDate);
	Date sqlDate = new Date(dataCorretta.getTime());
	return sqlDate;
    }

    public static String dateToString(Date sqlDate) throws ParseException {

	java.util.Date utilDate = new java.util.Date(sqlDate.getTime());
	return dateToString(utilDate);
    }

    public static java.util.Date daTimestampAData(Timestamp time) {

	return new java.util.Date(time.getTime());
    }

    public static java.util.Date daStringaAData(String textDate) throws ParseException {
	if (textDate == null) {
	    throw new ParseException("data nulla", 0);
	}
	SimpleDateFormat sdfInput = new SimpleDateFormat();
	java.util.Date date = null;

	// testa i formati possibili
	for (int i = 0; i < formats.length; i++) {
	    try {
		// One formatter is reused, with its pattern swapped on each pass. The first pattern that
		// parses wins, so the separator in the text decides the match. Lenient parsing by default
		// means out-of-range fields roll over instead of failing.
		sdfInput.applyPattern(formats[i]);
		date = sdfInput.parse(textDate);
		return date;
	    } catch (ParseException pe) {
		// non è del formato voluto
	    }
	}

	// Se qui, allora il formato delle date è incomprensibile
	throw new ParseException("Formato Data Incomprensibile", 0);
    }

    public static Timestamp daStringaATimestamp(String textDate) throws ParseException {
	if (textDate == null) {
	    throw new ParseException("data nulla", 0);
	}
	// The time part is midnight in the default time zone because every pattern in formats holds
	// only a day, month and year.
	return new Timestamp(TimeDateFormatter.daStringaAData(textDate).getTime());
    }

    public static String dateToString(java.util.Date date) throws ParseException {
	if (date == null) {
	    throw new ParseException("data nulla", 0);
	}
	SimpleDateFormat sdfOutput = new SimpleDateFormat("dd/MM/yyyy");
	String dataStringa = sdfOutput.format(date);

	return dataStringa;
    }

    public static String daDataAStringaOra(java.util.Date date) {
	if (date == null) {
	    return "";
	} else {
	    // Uses the 24-hour HH:mm:ss pattern, and a null date yields "" rather than an exception.
	    SimpleDateFormat sdfOutput = new SimpleDateFormat(datePatternhour);
	    String dataStringa = sdfOutput.format(date);
	    return dataStringa;
	}
    }

    public static String dateToStringNoException(java.util.Date date) {
	String dateString = "";
	try {
	    // Any exception from dateToString is swallowed, which leaves the empty string as the
	    // result.
	    if (date == null)
		dateString = "";
	    else
		dateString = dateToString(date);
	} catch (Exception e) {
	}

	return dateString;
    }

    public static String dateToStringAnsi(java.util.Date date) throws ParseException {
	if (date == null) {
	    throw new ParseException("data nulla", 0);
	}

	// Writes a dashed year-month-day form, which differs from the slash pattern that
	// convertStringAnsiToDate reads.
	SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy-MM-dd");
	String dataStringa = sdfOutput.format(date);

	return dataStringa;
    }

    public static String daDataAStringa(java.util.Date time, String format) throws ParseException {
	if (time == null) {
	    throw new ParseException("data nulla", 0);
	}

	// The pattern comes from the caller, and a malformed pattern makes the constructor throw
	// IllegalArgumentException rather than ParseException.
	SimpleDateFormat sdfOutput = new SimpleDateFormat(format);
	String dataStringa = sdfOutput.format(time);

	return dataStringa;
    }

    public static String dateToYear(java.util.Date date) throws ParseException {
	if (date == null) {
	    throw new ParseException("data nulla", 0);
	}
	SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy");
	String dataStringa = sdfOutput.format(date);
	return dataStringa;
    }

    public static String timeStampToString(Timestamp time) throws ParseException {
	if (time == null) {
	    throw new ParseException("data nulla", 0);
	}

	SimpleDateFormat sdfOutput = new SimpleDateFormat("dd/MM/yyyy");
	String dataStringa = sdfOutput.format(new java.util.Date(time.getTime()));

	return dataStringa;
    }

    public static String timeStampToString(Timestamp time, String format) throws ParseException {
	if (time == null) {
	    throw new ParseException("data nulla", 0);
	}
	SimpleDateFormat sdfOutput = new SimpleDateFormat(format);
	String dataStringa = sdfOutput.format(new java.util.Date(time.getTime()));

	return dataStringa;
    }

    public static String timeStampToStringNoExc(Timestamp time, String format) {
	if (time == null) {
	    return "";
	} else {
	    // Null input gives "" here, but a malformed format still throws IllegalArgumentException.
	    SimpleDateFormat sdfOutput = new SimpleDateFormat(format);
	    String dataStringa = sdfOutput.format(new java.util.Date(time.getTime()));
	    return dataStringa;
	}
    }

    public final static java.util.Date convertStringAnsiToDate(final String strDate) {
	if (strDate == null) {
	    return null;
	}

	java.util.Date date = null;
	SimpleDateFormat df = new SimpleDateFormat(datePatternAnsi);
	try {
	    // A failed parse is only printed, so the method returns null and callers must check for
	    // it.
	    date = df.parse(strDate);
	} catch (Exception e) {
	    System.out.println("ERRORE: Impossibile interpretare la data: " + strDate);
	}

	return date;
    }

}
