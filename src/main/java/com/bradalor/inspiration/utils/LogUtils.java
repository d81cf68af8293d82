package com.bradalor.inspiration.utils;

import android.util.Log;

/**
 * Writes to the Android log only while BuildConfig.DEBUG (this package) is true; otherwise every
 * call does nothing. A null message is logged as "null".
 */
public class LogUtils {

    private static final String TAG = "inspiration";

    public static void d(String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.w(tag, String.valueOf(msg));
        }
    }
}
