package com.bradalor.inspiration.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {

    /**
     * Manifest meta-data name of the market channel, the one the Umeng SDKs read.
     */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    /**
     * The channel from the application's meta-data, or "" when the manifest names none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
                return String.valueOf(info.metaData.get(CHANNEL_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * The manifest's versionName, such as "2.3.1", or "" when it has none.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }
}
