/*
 * Reserves space after each item but the last in getItemOffsets, then paints the divider into that
 * space in onDraw. Both use the same test on adapter position and the same orientation check, so
 * the painted dividers match the gaps.
 */
package com.bradalor.inspiration.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given drawable between neighbouring items of a RecyclerView with a
 * LinearLayoutManager: its intrinsic width apart in a horizontal list, its intrinsic height apart
 * in a vertical one. The last item gets no divider after it.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One drawable for all dividers; its bounds are set again before each draw.
     */
    private final Drawable mDivider;
    /**
     * A drawable without an intrinsic size (-1) gives no gap.
     */
    private final int mDividerWidth;
    private final int mDividerHeight;

    public SimpleDividerItemDecoration(Context context, int dividerResId) {
        mDivider = ContextCompat.getDrawable(context, dividerResId);
        mDividerWidth = Math.max(0, mDivider.getIntrinsicWidth());
        mDividerHeight = Math.max(0, mDivider.getIntrinsicHeight());
    }

    /**
     * A LinearLayoutManager subclass counts too; any other layout manager counts as vertical.
     */
    private static boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adapter position rather than child index, so the last-item test looks at the whole data
        // set, not only the items on screen.
        int position = parent.getChildAdapterPosition(view);
        // Example: 5 items: positions 0 to 3 get a gap and 4 does not. NO_POSITION, as for a view
        // on its way out, gets none either.
        if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (isHorizontal(parent)) {
            // The gap sits only on the right or bottom side, after the item.
            outRect.set(0, 0, mDividerWidth, 0);
        } else {
            outRect.set(0, 0, 0, mDividerHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Read once for the whole pass instead of once per child.
        boolean horizontal = isHorizontal(parent);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Same skip rule as getItemOffsets, so no divider is painted where no gap was
            // reserved.
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (horizontal) {
                // Starts just past the child's margin, where the reserved gap begins, and spans
                // the list's height inside its padding.
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, parent.getPaddingTop(), left + mDividerWidth,
                        parent.getHeight() - parent.getPaddingBottom());
            } else {
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + mDividerHeight);
            }
            // onDraw paints beneath the items, so an item drawn over the gap covers the divider.
            mDivider.draw(c);
        }
    }
}
