// Stand-in for the Ctrip foundation EncodeUtil (not served): the stand-in sign-in sends nothing, so there
// is nothing to encode.
package ctrip.foundation.util;

import android.content.Context;

public class EncodeUtil {

    public static void setInfo(boolean encode, Context context) {
    }
}
