// Stand-in for the Ctrip foundation StringUtil (not served): the one string check the code calls.
package ctrip.foundation.util;

public class StringUtil {

    public static boolean emptyOrNull(String value) {
        return value == null || value.length() == 0;
    }
}
