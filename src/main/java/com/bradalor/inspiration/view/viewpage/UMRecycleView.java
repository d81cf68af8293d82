package com.bradalor.inspiration.view.viewpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that sits inside a scrolling page and does not scroll by itself: its owner sizes it
 * to show every row (the trip editor's photo grid), so vertical drags go to the page around it.
 */
public class UMRecycleView extends RecyclerView {

    public UMRecycleView(Context context) {
        this(context, null);
    }

    public UMRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UMRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(false);
    }
}
