package com.bradalor.inspiration.utils;

import android.os.Build;

/**
 * Device facts for the User-Agent request header.
 */
public class PhoneAnalyser {

    /**
     * The device model, such as "Pixel 5".
     */
    public static String readDeviceVersion() {
        return Build.MODEL;
    }

    /**
     * The Android release, such as "7.0".
     */
    public static String readAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
