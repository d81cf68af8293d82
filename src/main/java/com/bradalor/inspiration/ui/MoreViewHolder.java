package com.bradalor.inspiration.ui;

import android.view.View;
import android.widget.TextView;

import com.bradalor.inspiration.R;

/**
 * The "more" row at the foot of a section (R.id.moreItemLayout): a text between a top and a
 * bottom line. Sections set the text, hide lines they do not want and set the row's click
 * listener on view.
 */
public class MoreViewHolder {

    public final View view;
    public final View topLine;
    public final TextView textView;
    public final View bottomLine;

    public MoreViewHolder(View view) {
        this.view = view;
        topLine = view.findViewById(R.id.topLine);
        textView = (TextView) view.findViewById(R.id.moreTextView);
        bottomLine = view.findViewById(R.id.bottomLine);
    }

    public void show(boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
