package com.bradalor.inspiration.ui;

import android.view.View;
import android.widget.TextView;

import com.bradalor.inspiration.R;

/**
 * Holder for an inflated base_tip_view: a tip text (R.id.textInfo) and a "know it" button
 * (R.id.knowItView) inside R.id.tipLayout. Screens set the text and the button's listener, and
 * show or hide the whole tip.
 */
public class BaseTipView {

    public final View view;
    public final TextView textInfo;
    public final View knowItView;

    public BaseTipView(View view) {
        this.view = view;
        textInfo = (TextView) view.findViewById(R.id.textInfo);
        knowItView = view.findViewById(R.id.knowItView);
    }

    public void setInfoText(String text) {
        textInfo.setText(text);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hidden() {
        view.setVisibility(View.GONE);
    }
}
