package com.bradalor.inspiration.base.adapter;

import android.view.View;

/**
 * Holds the inflated view of one AdapterItem row; AdapterItem.initViews binds a model into it.
 */
public class ViewHolder {

    public final View itemView;

    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
