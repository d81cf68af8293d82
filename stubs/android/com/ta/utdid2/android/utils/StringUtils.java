// Stand-in for the utdid2 StringUtils bundled with the Umeng SDK (not served): the one check the code calls.
package com.ta.utdid2.android.utils;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
