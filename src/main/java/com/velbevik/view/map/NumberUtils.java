package com.velbevik.view.map;

/**
 * Parses the saved map position values, which are kept as text.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /** The number the text holds, or the default when it is null, blank or not a number. */
    public static float parseFloat(String text, float defaultValue) {
        if (text == null || text.trim().length() == 0) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The integer the text holds, or the default when it is null, blank or not an integer. */
    public static int parseInt(String text, int defaultValue) {
        if (text == null || text.trim().length() == 0) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
