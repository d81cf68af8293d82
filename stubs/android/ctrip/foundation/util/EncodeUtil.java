// Stand-in for the Ctrip foundation EncodeUtil (not served): keeps the switch and context it is given;
// the stand-in sign-in sends nothing, so there is nothing to encode.
package ctrip.foundation.util;

import android.content.Context;

public class EncodeUtil {

    private static boolean sEncode;
    private static Context sContext;

    public static void setInfo(boolean encode, Context context) {
        sEncode = encode;
        sContext = context == null ? null : context.getApplicationContext();
    }
}
