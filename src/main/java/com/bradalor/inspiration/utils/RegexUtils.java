package com.bradalor.inspiration.utils;

import java.util.regex.Pattern;

public class RegexUtils {

    /**
     * A local part, "@", and a domain with at least one dot and a final label of two or more
     * letters, such as "ann@mail.example.com".
     */
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL_PATTERN.matcher(text).matches();
    }
}
