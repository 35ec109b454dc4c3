package com.zentetix.v2.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

public final class StringsUtils {

    private static final String WHITE_SPACE = " ";
    private static final String EMPTY = "";

    /**
     * Ritorna la Url modificata
     * 
     * @param mUrl
     *            - url da modificare
     * @return - url modificata
     */
    public static String urlBuilder(String mUrl) {

	if (!isEmpty(mUrl)) {
	    // Any occurrence of "http" anywhere in the text counts as a scheme. Only values that get
	    // the prefix are trimmed.
	    if (!mUrl.contains("http") && !mUrl.contains("https")) {
		mUrl = "http://" + mUrl.trim();
	    }
	    return mUrl;
	} else {
	    return "";
	}
    }

    public static boolean containsIgnoreCase(String container, String target) {
	return org.apache.commons.lang3.StringUtils.containsIgnoreCase(container, target);
    }

    // Ritorna true se nella stringa ci sono spazi bianchi (escluso quelli a
    // inizio e fine stringa.
    public static boolean containsInnerWhiteSpaces(String stringTocheck) {
	// Throws NullPointerException on null input.
	return org.apache.commons.lang3.StringUtils.containsWhitespace(stringTocheck.trim());
    }

    public static String deleteWhitespaces(String text) {
	if (text != null) {
	    text = text.trim();
	    text = text.replaceAll(WHITE_SPACE, "");
	    text = org.apache.commons.lang3.StringUtils.deleteWhitespace(text);
	}
	return text;
    }

    public static boolean isNotEmpty(String mString) {
	return !isEmpty(mString);
    }

    /* Consider true if string is null, white space, "null", "#null" or "empty" */
    public static boolean isEmpty(String str) {
	// The null check must come first so that trim never sees null. Text is compared untrimmed, so
	// " null " is not treated as empty.
	return org.apache.commons.lang3.StringUtils.isEmpty(str)
		|| org.apache.commons.lang3.StringUtils.isEmpty(str.trim()) || str.equalsIgnoreCase("null")
		|| str.equalsIgnoreCase("#null") || str.equalsIgnoreCase("empty");
    }

    /* Capitalize the first letter of each word in the input string. */
    public static String capitalizeFirstLetters(String str) {
	return WordUtils.capitalize(str);
    }

    /* Capitalize the first letter in the input string. */
    public static String capitalizeFirstLetter(String str) {
	if (str != null) {
	    str = str.trim();
	    if (str.length() > 0) {
		if (str.length() == 1) {
		    str = str.toUpperCase();
		    return str;
		} else if (str.length() > 1) {
		    // The whole string is trimmed and the rest is lowercased: " mcDonald" gives
		    // "Mcdonald". Null gives "".
		    return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
		}
	    }
	    if (str.length() == 0) {
		return str;
	    }
	}
	return "";
    }

    public static String getIconCharacter(String icon_char) {
	try {
	    // Only four-character codes are accepted: "e900" becomes "&#xe900;". Anything else returns
	    // null.
	    if (StringsUtils.isNotEmpty(icon_char) && icon_char.length() == 4)
		return "&#x" + icon_char + ";";
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return null;
    }

    public static String getIconChars(String icon_char) {
	try {
	    // Three characters get an "f" prefix: "0a1" becomes "&#xf0a1;". Any other length returns
	    // null.
	    if (StringsUtils.isNotEmpty(icon_char) && icon_char.length() == 3)
		return "&#xf" + icon_char + ";";
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return null;
    }

    // Builds an HTML hex entity from a six-character code, dropping a unicode escape prefix
    public static String getIconChar(String icon_char) {
	if (StringsUtils.isNotEmpty(icon_char) && icon_char.length() == 6)
	    return "&#x" + (icon_char.contains("\\u") ? icon_char.replace("\\u", "") : icon_char) + ";";
	return null;
    }

    /* Verifica se la stringa è nel formato mail */
    public static boolean isEmailValid(String email) {
	boolean isValid = false;

	// The top-level domain must be 2 to 4 letters, and a plus sign in the local part fails. A null
	// email throws.
	String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	CharSequence inputStr = email;

	Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	Matcher matcher = pattern.matcher(inputStr);
	if (matcher.matches()) {
	    isValid = true;
	}
	return isValid;
    }

    public static String pad(int c) {
	if (c >= 10)
	    return String.valueOf(c);
	else
	    return "0" + String.valueOf(c);
    }

    public static String pad(String s) {
	int c = 0;
	try {
	    // Integer.valueOf does not trim, so " 5" fails and null is returned, while "5" gives "05".
	    c = Integer.valueOf(s).intValue();
	    if (c >= 10)
		return String.valueOf(c);
	    else
		return "0" + String.valueOf(c);
	} catch (NumberFormatException nfe) {
	    nfe.printStackTrace();
	    return null;
	}
    }

    public static final String MD5(final String s) {
	try {
	    // Create MD5 Hash
	    MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	    // getBytes uses the platform default charset, so non-ASCII input can hash differently on
	    // different devices.
	    digest.update(s.getBytes());
	    byte messageDigest[] = digest.digest();

	    // Create Hex String
	    StringBuffer hexString = new StringBuffer();
	    for (int i = 0; i < messageDigest.length; i++) {
		// Masking stops sign extension, so byte -1 gives "ff" rather than "ffffffff". Padding
		// turns 0x0a into "0a", so the result is always 32 hex characters. Any failure, including
		// null input, returns "".
		String h = Integer.toHexString(0xFF & messageDigest[i]);
		while (h.length() < 2)
		    h = "0" + h;
		hexString.append(h);
	    }
	    return hexString.toString();

	} catch (NoSuchAlgorithmException e) {
	    e.printStackTrace();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return "";
    }

    /* Method to prepend 0 to the hour and set ??:?? if not info */
    public static String prePadHour(String hour) {
	if (hour == null || hour.trim().equals("")) {
	    return "??:??";
	}

	// Minutes are always discarded: "9.45" gives "09:00", "12:30" gives "12:00", ":30" gives
	// "00:00", and "123:00" gives "??:??".
	if (hour.contains(":") || hour.contains(".")) {
	    // gestisco il caso di H.mm (H.mm diventa H:mm)
	    if (hour.contains("."))
		hour = hour.replace(".", ":");

	    // prendo la sottostringa corrispondente alla sola ora
	    int end = hour.indexOf(":");
	    String hourInfo = "";
	    try {
		hourInfo = hour.substring(0, end).trim();
	    } catch (Exception e1) {
		e1.printStackTrace();
	    }
	    if (hourInfo.length() == 2) {
		hour = hourInfo.concat(":00");
	    } else if (hourInfo.length() == 1) {
		hour = "0".concat(hourInfo).concat(":00");
	    } else if (hourInfo.length() == 0) {
		hour = "00:00";
	    } else if (hourInfo.length() > 2) {
		hour = "??:??";
	    }

	} else {
	    hour = "??:??";
	}

	return hour;
    }

    public static boolean containsNumber(String textToCheck) {
	boolean containsNumber = false;
	if (!TextUtils.isEmpty(textToCheck)) {
	    int len = textToCheck.length();
	    for (int i = 0; i < len; ++i) {
		// isDigit also accepts non-ASCII digits.
		if (Character.isDigit(textToCheck.charAt(i))) {
		    containsNumber = true;
		    break;
		}
	    }
	}

	return containsNumber;
    }

}
