/*
 * Measures and places children in wrapped lines, and offers a static builder for bordered tag
 * chips. onMeasure and onLayout apply the same wrapping rule on their own, one to count the size
 * and one to set positions, so the two must change together. Both cast every child's params to
 * MarginLayoutParams; the four layout-params overrides at the end make sure every child has them.
 */
package com.bradalor.inspiration.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.inspiration.R;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit in
 * the width left, like words in a paragraph. Child margins are honoured; GONE children take no
 * room. A child as wide as the layout (MATCH_PARENT) takes a line of its own.
 */
public class FlowLayout extends ViewGroup {

    private static final int TAG_TEXT_COLOR = Color.parseColor("#666666");
    private static final int TAG_BORDER_COLOR = Color.parseColor("#CCCCCC");

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A tag chip: a TextView with id R.id.tagView showing the text in a rounded border, with a
     * small margin so chips in a FlowLayout keep apart.
     */
    public static View createTagTextView(Context context, String text) {
        TextView tagView = new TextView(context);
        // Every chip gets this same id, so a lookup by id inside a group finds only the first
        // chip.
        tagView.setId(R.id.tagView);
        tagView.setText(text);
        tagView.setSingleLine(true);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tagView.setTextColor(TAG_TEXT_COLOR);
        int paddingH = UIUtils.dpToPx(context, 12);
        int paddingV = UIUtils.dpToPx(context, 6);
        tagView.setPadding(paddingH, paddingV, paddingH, paddingV);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(UIUtils.dpToPx(context, 15));
        background.setStroke(UIUtils.dpToPx(context, 1), TAG_BORDER_COLOR);
        background.setColor(Color.TRANSPARENT);
        tagView.setBackgroundDrawable(background);

        // MarginLayoutParams pass checkLayoutParams, so a FlowLayout keeps these margins as they
        // are when the chip is added.
        MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = UIUtils.dpToPx(context, 4);
        lp.setMargins(margin, margin, margin, margin);
        tagView.setLayoutParams(lp);
        return tagView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Padding is taken off the room for lines and added back onto the measured width.
        int paddingH = getPaddingLeft() + getPaddingRight();
        // Without a width limit everything goes on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - paddingH;

        int lineWidth = 0;
        int lineHeight = 0;
        int widest = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // No width counted as used, so each child may take the full width less padding and its
            // own margins.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The lineWidth > 0 test puts a child too wide for any line on a line of its own
            // instead of leaving an empty line. Example: room 300 and widths 120, 120, 100: 120 +
            // 120 = 240 fits, 240 + 100 = 340 does not, so the third child starts line two.
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                widest = Math.max(widest, lineWidth);
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last line is not closed inside the loop, so it is added here; with no shown children
        // both stay 0 and only the padding is measured.
        widest = Math.max(widest, lineWidth);
        totalHeight += lineHeight;

        // resolveSize takes the given size under EXACTLY and the smaller of the two under AT_MOST.
        setMeasuredDimension(resolveSize(widest + paddingH, widthMeasureSpec),
                resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge in the layout's own coordinates, where x and y are counted.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same rule as in onMeasure: x past the left padding plays the part of lineWidth > 0,
            // so the lines placed here match the height measured there.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // The margins move the child inside its slot, while x moves on by the whole slot,
            // margins included.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    /**
     * Rejecting other params makes addView convert them through generateLayoutParams, so the casts
     * in onMeasure and onLayout hold.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads the margin attributes from XML as well as width and height.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Margins are kept when the params already have them; other params become margins of zero.
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }
}
