// Stand-in for the Ctrip foundation NetworkStateUtil (not served): reads the active network from the
// ConnectivityManager of the context that CTLoginConfig holds.
package ctrip.foundation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ctrip.business.login.config.CTLoginConfig;

public class NetworkStateUtil {

    public static final String NETWORK_TYPE_NONE = "None";

    /**
     * "WIFI", "MOBILE", ... (the type name of the connected network), or "None" when there is no
     * connected network or no context yet.
     */
    public static String getNetType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_TYPE_NONE;
        }
        return info.getTypeName().toUpperCase();
    }

    private static NetworkInfo getActiveNetworkInfo() {
        Context context = CTLoginConfig.getApplication();
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
