/*
 * Shows short toasts through the application instance and does nothing while that instance is
 * null.
 */
package com.bradalor.inspiration.utils;

import android.widget.Toast;

import com.bradalor.inspiration.app.MyApplication;

public class ToastUtil {

    /**
     * info is a string resource id, not a number to display.
     */
    public static void show(int info) {
        if (MyApplication.getInstance() != null)
            Toast.makeText(MyApplication.getInstance(), info, Toast.LENGTH_SHORT).show();
    }

    public static void show(String info) {
        if (MyApplication.getInstance() != null)
            Toast.makeText(MyApplication.getInstance(), info, Toast.LENGTH_SHORT).show();
    }
}
