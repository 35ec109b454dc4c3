package com.zentetix.v2.utils;

import java.math.BigDecimal;

public final class NumberUtils {

    /**
     * Tries to round a BigDecimal to a given number of {@code places}. Rounds up if
     * {@code rounding} is true. Rounds down otherwise.
     * 
     * @param value
     *            the BigDecimal to round
     * @param places
     *            the number of places to round the BigDecimal to
     * @param rounding
     *            decide whether to round up if true, down if false
     * @return the rounded BigDecimal
     */
    public static BigDecimal round(BigDecimal value, int places, boolean rounding) throws NumberFormatException {
	// ROUND_UP moves away from zero and ROUND_DOWN moves toward it, so with two places 1.231 gives
	// 1.24 or 1.23, and -1.231 gives -1.24 or -1.23.
	return value.setScale(places, rounding ? BigDecimal.ROUND_UP : BigDecimal.ROUND_DOWN);
    }

    /**
     * Safely casts a long to an int. Throws an IllegalArgumentException if the long
     * cannot be cast without changing its value.
     */
    public static Integer safeLongToInt(long l) {
	// A plain cast keeps only the low 32 bits, so 2147483648L would silently become -2147483648.
	if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
	    throw new IllegalArgumentException(l + " cannot be cast to int without changing its value.");
	}
	return (int) l;
    }

    public static int roundToNextInteger(int total, int windowLength) {
	Double d = (new Double((double) total / windowLength));
	if (d.isNaN() || d.isInfinite())
	    return 0;
	int i = d.intValue();
	// For example, total 10 with window 3 gives 3 + 1 = 4, while total 9 gives exactly 3.
	return (total % windowLength == 0) ? i : i + 1;
    }

}
