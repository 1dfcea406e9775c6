/*
 * Regex checks for unsigned decimal text; null, empty text, signs and a leading point such as ".5"
 * all fail.
 */
package com.common.library.util;

public class StringUtil {
    /** Digits only. */
    public static boolean isInteger(String value) {
        return value != null && value.matches("\\d+");
    }

    /** Digits with at most one decimal point, such as "12", "12." or "12.5". */
    public static boolean isIntegerOrFloat(String value) {
        return value != null && value.matches("\\d+(\\.\\d*)?");
    }
}
