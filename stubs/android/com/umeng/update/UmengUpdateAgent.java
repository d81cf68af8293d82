// Stand-in for the Umeng update SDK's UmengUpdateAgent (not served): there is no update server to ask, so a
// check finds no update and shows nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
