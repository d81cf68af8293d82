package com.bradalor.inspiration.view;

import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * SwipeRefreshLayout whose content may wrap the scrolling list in other views (a frame with the
 * list, its empty view and a loading view). The plain layout only asks its direct child whether it
 * can scroll up, which a frame never can, so a pull inside a scrolled list would start a refresh.
 * This one asks the first shown scrolling view inside the content instead.
 */
public class CustomRefreshLayout extends SwipeRefreshLayout {

    /**
     * Pull distances that start a refresh: the usual one and the long one for lists with a tall
     * header, where a short pull is easily made by accident.
     */
    private static final int DEFAULT_DRAG_DISTANCE_DP = 64;
    private static final int LONG_DRAG_DISTANCE_DP = 128;

    public CustomRefreshLayout(Context context) {
        super(context);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True asks for a pull twice as long before the refresh starts.
     */
    public void setLongDrag(boolean longDrag) {
        setDistanceToTriggerSync(UIUtils.dpToPx(getContext(), longDrag ? LONG_DRAG_DISTANCE_DP : DEFAULT_DRAG_DISTANCE_DP));
    }

    @Override
    public boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View scrollingView = findScrollingView(getChildAt(i));
            if (scrollingView != null) {
                return ViewCompat.canScrollVertically(scrollingView, -1);
            }
        }
        return super.canChildScrollUp();
    }

    /**
     * Depth-first search for a shown list, recycler, scroll view or other scrolling view.
     */
    private static View findScrollingView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof AbsListView || view instanceof ScrollView || view instanceof ScrollingView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollingView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
