/*
 * Wraps an inflated section view that has an optional title and a divider line, and adds item rows
 * to a container. modelsLayout is not assigned in this class, so clearModels and addItemView do
 * nothing until a caller sets it. The two factory methods inflate base_list_item_1 and good_item
 * rows with the section view's context and no parent.
 */
package com.bradalor.inspiration.activities.search.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.ui.BaseItem1ViewHolder;
import com.bradalor.inspiration.ui.GoodItemHolder;

public class BaseCompatView {

	
	public View view;
	
	public TextView sectionTitleView;
	
	public LinearLayout modelsLayout;
	
	
	
	public String queryText;
	
	public View line;
	
	public BaseCompatView(View view) {
		this.view = view;
		// findById returns null when the layout has no such id, which is why setTitle checks for
		// null.
		sectionTitleView = ButterKnife.findById(this.view, R.id.sectionTitleView);
		line = ButterKnife.findById(this.view, R.id.line);
	}
	
	
	public void setTitle(String title){
		if(sectionTitleView != null){
			sectionTitleView.setText(title);
		}
	}
	
	public void show(){
		view.setVisibility(View.VISIBLE);
	}
	
	public void clearModels() {
		if(modelsLayout != null) {
			modelsLayout.removeAllViews();
			// Clearing the rows also hides the whole section; show makes it visible again.
			view.setVisibility(View.GONE);
		}
	}
	
	public void addItemView(View itemView) {
		if(modelsLayout != null && itemView != null) {
			modelsLayout.addView(itemView);
		}
	}
	
	 
	
	public BaseItem1ViewHolder getBaseItemView() {
		return new BaseItem1ViewHolder(LayoutInflater.from(view.getContext()).inflate(R.layout.base_list_item_1, null));
	}
	
	public GoodItemHolder getGoodItemView() {
		return new GoodItemHolder(LayoutInflater.from(view.getContext()).inflate(R.layout.good_item, null));
	}
}
