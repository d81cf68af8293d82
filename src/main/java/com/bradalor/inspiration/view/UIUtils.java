/*
 * Converts density-independent pixels to pixels, and reads the current theme's action bar height
 * in pixels.
 */
package com.bradalor.inspiration.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.bradalor.inspiration.R;

public class UIUtils {

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for non-negative values, for example 10dp
        // at density 2.625 gives 26.75, which becomes 26.
        return (int) (dpValue * scale + 0.5f);
    }

    private static final int[] RES_IDS_ACTION_BAR_SIZE = { R.attr.actionBarSize };

    /**
     * Returns 0 for a null context, a null theme or a missing attribute. getDimension gives
     * pixels, and the cast truncates any fraction.
     */
    public static int calculateActionBarSize(Context context) {
        if (context == null) {
            return 0;
        }

        Resources.Theme curTheme = context.getTheme();
        if (curTheme == null) {
            return 0;
        }

        TypedArray att = curTheme.obtainStyledAttributes(RES_IDS_ACTION_BAR_SIZE);
        if (att == null) {
            return 0;
        }

        float size = att.getDimension(0, 0);
        att.recycle();
        return (int) size;
    }
}
