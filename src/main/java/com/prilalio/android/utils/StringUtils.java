package com.prilalio.android.utils;

/**
 * Small string helpers for logging and analytics.
 */
public class StringUtils {

    /**
     * First letter upper case, the rest lower case: "LAUNCH" gives "Launch". Null or empty text is
     * returned as it is.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    /**
     * Items joined with ", ", e.g. {"a", 1} gives "a, 1".
     */
    public static String arrayToString(Object[] items) {
        StringBuilder builder = new StringBuilder();
        // An empty array gives an empty string, and a null array throws.
        for (int i = 0; i < items.length; i++) {
            if (i > 0) builder.append(", ");
            // String.valueOf writes a null item as "null", so {"a", null} gives "a, null".
            builder.append(String.valueOf(items[i]));
        }
        return builder.toString();
    }

    public static String orDefault(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }
}
