package com.bradalor.inspiration.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.inspiration.view.UIUtils;

/**
 * A one-line tip row of the plan screens: the tip text and, at the right, a "知道了" button that
 * the screen wires to dismiss the tip. Built in code, so it needs no layout of its own.
 */
public class PlanTipItem extends LinearLayout {

    private static final int TIP_BACKGROUND = Color.parseColor("#FFF8E1");
    private static final int TIP_TEXT_COLOR = Color.parseColor("#666666");
    private static final int KNOW_IT_COLOR = Color.parseColor("#F1685E");

    private TextView textView;
    private TextView knowItView;

    public PlanTipItem(Context context) {
        this(context, null);
    }

    public PlanTipItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(TIP_BACKGROUND);
        int padding = UIUtils.dpToPx(context, 12);
        setPadding(padding, padding, padding, padding);
        // Full width when added to a list without layout params; an XML layout's params replace
        // these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(TIP_TEXT_COLOR);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        knowItView = new TextView(context);
        knowItView.setText("知道了");
        knowItView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        knowItView.setTextColor(KNOW_IT_COLOR);
        knowItView.setPadding(padding, 0, 0, 0);
        addView(knowItView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTextView() {
        return textView;
    }

    public TextView getKnowItView() {
        return knowItView;
    }
}
