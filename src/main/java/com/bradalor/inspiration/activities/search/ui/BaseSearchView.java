/*
 * Wraps one inflated search-result section and holds what the subclasses share: a title, a divider
 * line and a container that item rows are appended to. The constructor finds the title and the
 * line. Each subclass must assign modelsLayout before items are added, or addItemView and
 * clearModels do nothing.
 */
package com.bradalor.inspiration.activities.search.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.ui.BaseItem1ViewHolder;

public class BaseSearchView {
    public LinearLayout modelsLayout;
    public TextView sectionTitleView;
    public View line;
    public View view;
    /**
     * Query kept for the footer click handlers in subclasses, which read this field when clicked
     * rather than when configured.
     */
    public String queryText;

    public BaseSearchView(View view) {
        this.view = view;
        sectionTitleView = (TextView) ButterKnife.findById(this.view, R.id.sectionTitleView);
        line = ButterKnife.findById(this.view, R.id.line);
    }

    public void setTitle(String title) {
        if (sectionTitleView != null) {
            sectionTitleView.setText(title);
        }
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }


    public void clearModels() {
        if (modelsLayout != null) {
            modelsLayout.removeAllViews();
            // The section is hidden only when a container exists; while modelsLayout is null its
            // visibility is left as it was.
            view.setVisibility(View.GONE);
        }
    }

    public void addItemView(View itemView) {
        if (modelsLayout != null && itemView != null) {
            modelsLayout.addView(itemView);
        }
    }

    public BaseItem1ViewHolder getBaseItemView() {
        // Makes a new row on each call; with a null parent the row is attached only when
        // addItemView appends it.
        return new BaseItem1ViewHolder(LayoutInflater.from(view.getContext()).inflate(R.layout.base_list_item_1, null));
    }
}
