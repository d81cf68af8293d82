package com.bradalor.inspiration.view.wiki;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bradalor.inspiration.view.FlowLayout;

/**
 * Holds the place labels of a wiki section: labels run left to right and wrap onto a new line
 * when the next one does not fit.
 */
public class BreakLineViewGroup extends FlowLayout {

    public BreakLineViewGroup(Context context) {
        super(context);
    }

    public BreakLineViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BreakLineViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Public so the wiki adapter can add labels while binding without a layout pass for each; it
     * calls requestLayout once when done.
     */
    @Override
    public boolean addViewInLayout(View child, int index, LayoutParams params) {
        return super.addViewInLayout(child, index, params);
    }
}
