package com.bradalor.inspiration.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.inspiration.view.UIUtils;

/**
 * A toggle tab over the plan map ("附近景点", "附近美食"): an icon and a label. Tapping is wired by
 * the screen, which calls toggle; the icon shows the selected or the normal drawable to match
 * isSelected. Built in code, so it needs no layout of its own.
 */
public class PlanMapTopTab extends LinearLayout {

    private ImageView iconView;
    private TextView titleView;
    private int selectedRes;
    private int normalRes;

    public PlanMapTopTab(Context context) {
        this(context, null);
    }

    public PlanMapTopTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = UIUtils.dpToPx(context, 8);
        setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = UIUtils.dpToPx(context, 4);
        addView(titleView, titleParams);
    }

    /**
     * Sets the label and the two icons; the tab keeps its current selected state.
     */
    public void configItem(String title, int selectedRes, int normalRes) {
        this.selectedRes = selectedRes;
        this.normalRes = normalRes;
        titleView.setText(title);
        updateIcon();
    }

    public void toggle() {
        setSelected(!isSelected());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateIcon();
    }

    private void updateIcon() {
        // Called by setSelected before configItem has given any icons.
        if (iconView == null) {
            return;
        }
        int res = isSelected() ? selectedRes : normalRes;
        if (res != 0) {
            iconView.setImageResource(res);
        } else {
            iconView.setImageDrawable(null);
        }
    }
}
