package com.bradalor.inspiration.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.inspiration.view.UIUtils;

/**
 * A footer block under the plan list (wish list, candidates): a title line and below it an info
 * text, which the screens fill with up to three topics, one a line. Built in code, so it needs no
 * layout of its own.
 */
public class PlanFooterItem extends LinearLayout {

    private static final int TITLE_COLOR = Color.parseColor("#333333");
    private static final int INFO_COLOR = Color.parseColor("#999999");

    private TextView titleView;
    private TextView textViewInfo;

    public PlanFooterItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = UIUtils.dpToPx(context, 16);
        setPadding(padding, padding, padding, padding);
        // Full width when added to a list without layout params.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(TITLE_COLOR);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        textViewInfo = new TextView(context);
        textViewInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textViewInfo.setTextColor(INFO_COLOR);
        LayoutParams infoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoParams.topMargin = UIUtils.dpToPx(context, 8);
        addView(textViewInfo, infoParams);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getTextViewInfo() {
        return textViewInfo;
    }
}
