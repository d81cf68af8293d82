package com.bradalor.inspiration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a list row: it does not scroll and measures tall enough to show all of
 * its cells, so the row grows with the grid.
 */
public class UMGridView extends GridView {

    public UMGridView(Context context) {
        super(context);
    }

    public UMGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UMGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a measure spec can carry, in AT_MOST mode, makes the grid measure all
        // of its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
