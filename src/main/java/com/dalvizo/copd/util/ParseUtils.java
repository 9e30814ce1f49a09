/*
 * Tries a plain integer parse first and falls back to a decimal parse cut toward zero; the other
 * int methods are aliases of parseInt.
 */
package com.dalvizo.copd.util;

/**
 * Turns the Strings the server and intents carry into ints (and longs). Null, blank or malformed text gives 0
 * and never throws; a decimal such as "12.0" gives its whole part.
 */
public class ParseUtils {

    public static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        String text = value.trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                // The fallback covers decimals and exponents: "12.7" gives 12, "-3.9" gives -3 and
                // "1e3" gives 1000. Out-of-range values such as "3000000000" clamp to
                // Integer.MAX_VALUE, and "NaN" gives 0.
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
    }

    public static long parseLong(String value) {
        if (value == null) {
            return 0;
        }
        String text = value.trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
    }

    public static int toInt(String value) {
        return parseInt(value);
    }

    public static int parseIntSafe(String value) {
        return parseInt(value);
    }

    public static int parseCode(String value) {
        return parseInt(value);
    }

    public static int parseNumber(String value) {
        return parseInt(value);
    }
}
