package com.zentetix.v2.database;

import android.database.DatabaseUtils;

/**
 * The right-hand side of a comparison in a WHERE clause, with the value quoted and escaped:
 * {@code "date" + SQLGreaterEqual(today)} gives {@code date >= '2026-12-16'}.
 */
public final class EquationBuilder {

    private EquationBuilder() {
    }

    public static String SQLEqual(Object value) {
        return compare(" = ", value);
    }

    public static String SQLGreater(Object value) {
        return compare(" > ", value);
    }

    public static String SQLGreaterEqual(Object value) {
        return compare(" >= ", value);
    }

    public static String SQLLess(Object value) {
        return compare(" < ", value);
    }

    public static String SQLLessEqual(Object value) {
        return compare(" <= ", value);
    }

    private static String compare(String operator, Object value) {
        return operator + DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
