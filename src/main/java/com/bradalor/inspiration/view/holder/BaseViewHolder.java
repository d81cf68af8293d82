/*
 * RecyclerView holder with one flag, off by default, that other code can set and read to decide
 * whether this row may be dragged.
 */
package com.bradalor.inspiration.view.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder{

	private boolean isDragEnabled = false;
	
	public BaseViewHolder(View itemView) {
		super(itemView);
	}
	
	public boolean isDragEnabled() {
		return isDragEnabled;
	}

	public void setIsDragEnabled(boolean isDragEnabled) {
		this.isDragEnabled = isDragEnabled;
	}
	
}
