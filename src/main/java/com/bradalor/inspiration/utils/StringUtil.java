package com.bradalor.inspiration.utils;

import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Digits with an optional decimal part, such as "99" or "99.9"; callers parse a matching value
     * as a number.
     */
    private static final Pattern MONEY_PATTERN = Pattern.compile("^[0-9]+(\\.[0-9]+)?$");

    /**
     * True for null or a zero-length text. Whitespace is not trimmed, so " " is not empty.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * Same test as isEmpty.
     */
    public static boolean emptyOrNull(CharSequence text) {
        return isEmpty(text);
    }

    /**
     * Same test as isEmpty.
     */
    public static boolean isEmptyOrNull(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isMoney(String text) {
        return text != null && MONEY_PATTERN.matcher(text.trim()).matches();
    }

    /**
     * Joins String.valueOf of each item with the separator. For example, ("，", [a, b]) gives
     * "a，b". A null list gives "".
     */
    public static String join(CharSequence separator, Iterable<?> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            boolean first = true;
            for (Object item : items) {
                if (!first) {
                    sb.append(separator);
                }
                sb.append(String.valueOf(item));
                first = false;
            }
        }
        return sb.toString();
    }

    /**
     * Number of Unicode characters (code points), so a Chinese character or an emoji counts as
     * one. A null text has length 0.
     */
    public static int unicodeLength(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length());
    }
}
