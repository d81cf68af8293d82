/*
 * Reports whether the active network, as ConnectivityManager sees it, is of mobile or WiFi type.
 */
package com.bradalor.inspiration.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkManager {
    /**
     * 网络的类型，WIFI/GPRS
     */
    public enum NetWorkType {
        /**
         * NONE also stands for an active network of any other type.
         */
        NONE, WiFi, Mobile;

        public boolean isWiFi() {
            return this == WiFi;
        }

        public boolean isMobile() {
            return this == Mobile;
        }

        public boolean isNone() {
            return this == NONE;
        }
    }

    public static boolean isNetworkValid(Context mContext) {
        NetWorkType mNetWorkType = NetWorkType.NONE;
        ConnectivityManager connManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null means there is no active network.
        NetworkInfo info = connManager.getActiveNetworkInfo();

        if (info == null) {
            mNetWorkType = NetWorkType.NONE;
        } else {
            int nType = info.getType();
            // Other types, such as Ethernet, leave NONE, so the method returns false for them even
            // when connected.
            if (ConnectivityManager.TYPE_MOBILE == nType) {
                mNetWorkType = NetWorkType.Mobile;
            } else if (ConnectivityManager.TYPE_WIFI == nType) {
                mNetWorkType = NetWorkType.WiFi;
            }
        }

        return !mNetWorkType.isNone();
    }
}
