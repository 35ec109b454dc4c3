package com.zentetix.v2.utils;

import android.graphics.Color;

import com.zentetix.v2.exceptions.ColorStringFormatException;

/**
 * Reads the colours of the settings: hex with or without '#', as RGB (3 digits), RRGGBB (6) or
 * AARRGGBB (8).
 */
public final class HackyColorParser {

    private HackyColorParser() {
    }

    /** The colour the text names; black when it names none. */
    public static int parseColor(String color) {
        try {
            return Color.parseColor(normalise(color));
        } catch (ColorStringFormatException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return Color.BLACK;
    }

    private static String normalise(String color) throws ColorStringFormatException {
        if (color == null) {
            throw new ColorStringFormatException();
        }
        String hex = color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.length() == 3) {
            hex = new StringBuilder().append(hex.charAt(0)).append(hex.charAt(0)).append(hex.charAt(1))
                    .append(hex.charAt(1)).append(hex.charAt(2)).append(hex.charAt(2)).toString();
        }
        if (hex.length() != 6 && hex.length() != 8) {
            throw new ColorStringFormatException();
        }
        return "#" + hex;
    }
}
