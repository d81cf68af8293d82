package com.bradalor.inspiration.utils;

import android.content.Context;
import android.os.Build;

public class DeviceInfoUtil {

    /**
     * The CPU check that guards the Ctrip login SDK. Callers set up Ctrip login and send its
     * requests only when this returns true, and otherwise show a network error, so true means
     * the device passed the check: its primary ABI is not an x86 one ("x86", "x86_64").
     */
    public static boolean checkIfCPUNotX86() {
        String abi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            abi = Build.SUPPORTED_ABIS[0];
        } else {
            abi = Build.CPU_ABI;
        }
        return abi == null || !abi.toLowerCase().startsWith("x86");
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Rounds to the nearest pixel. For example, 13dp at density 2.0 gives 26.
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
