package com.bradalor.inspiration.view.wiki;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A BreakLineViewGroup for rows: a child added without layout params gets MATCH_PARENT width, so
 * each row (a related page or a plan) takes a line of its own.
 */
public class MMBreakLineViewGroup extends BreakLineViewGroup {

    public MMBreakLineViewGroup(Context context) {
        super(context);
    }

    public MMBreakLineViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MMBreakLineViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
