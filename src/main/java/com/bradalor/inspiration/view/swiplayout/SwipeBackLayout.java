package com.bradalor.inspiration.view.swiplayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layout a SwipeBackActivityBase hands out from getSwipeBackLayout. No screen of the app
 * implements that interface, so no swipe handling is called for; this holds the content only.
 */
public class SwipeBackLayout extends FrameLayout {

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
