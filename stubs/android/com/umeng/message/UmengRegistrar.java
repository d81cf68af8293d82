// Stand-in for the Umeng push SDK's UmengRegistrar (not served): hands out the device's push registration ID,
// which PushAgent.enable() creates; "" while the device was never registered.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PushAgent.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PushAgent.KEY_REGISTRATION_ID, "");
    }
}
