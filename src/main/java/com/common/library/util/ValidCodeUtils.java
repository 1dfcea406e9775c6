/*
 * Builds captcha text by drawing each character independently from a fixed alphabet with
 * SecureRandom.
 */
package com.common.library.util;

import java.security.SecureRandom;

public class ValidCodeUtils {
    /** Letters and digits, without the look-alikes 0/O, 1/l/I. */
    private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random text captcha of len characters. */
    public static String generateCode(int len) {
        // A len of 0 returns an empty string; a negative len makes the StringBuilder constructor
        // throw.
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
