// Stand-in for the Ctrip SDK CTLoginSharePrefs (not served): the sign-in SharedPreferences file; keeps the
// client ID (CTLoginManager keeps the login state in the same file).
package ctrip.business.login.cache;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.business.login.config.CTLoginConfig;

public class CTLoginSharePrefs {

    public static final String PREFS_NAME = "ctrip_login";

    private static CTLoginSharePrefs instance;

    private SharedPreferences prefs;

    public static synchronized CTLoginSharePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new CTLoginSharePrefs();
        }
        // Follows the context it is given, so a new application gets its own file.
        instance.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return instance;
    }

    /** The stored client ID, or "" when none is stored. */
    public String getClientID() {
        return prefs.getString(CTLoginConfig.OPTION_CLIENT_ID, "");
    }

    public void setClientID(String clientID) {
        prefs.edit().putString(CTLoginConfig.OPTION_CLIENT_ID, clientID).apply();
    }
}
