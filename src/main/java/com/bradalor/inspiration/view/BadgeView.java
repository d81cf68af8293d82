/*
 * Styles the view as a count badge once, in its constructor. All styling is set in code, so any
 * text, size, padding or background given in the layout is overwritten here; only the count and
 * visibility are left for the owner to change.
 */
package com.bradalor.inspiration.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small count badge: white text centred on a red rounded background. Its owner sets the count
 * with setText and hides it with setVisibility.
 */
public class BadgeView extends TextView {

    private static final int BADGE_COLOR = Color.parseColor("#F1685E");

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        // Falls back to the theme's usual TextView style, so text settings not set below still
        // come from the theme.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int paddingH = UIUtils.dpToPx(context, 5);
        // Horizontal padding only, so a longer count grows the badge sideways while the height
        // stays at the minimum.
        setPadding(paddingH, 0, paddingH, 0);
        int minSize = UIUtils.dpToPx(context, 18);
        setMinWidth(minSize);
        setMinHeight(minSize);
        GradientDrawable background = new GradientDrawable();
        background.setColor(BADGE_COLOR);
        // Half the minimum size as corner radius: a single digit at 18 dp square gives a circle,
        // and wider text stretches it into a pill with round ends.
        background.setCornerRadius(minSize / 2f);
        setBackgroundDrawable(background);
    }
}
