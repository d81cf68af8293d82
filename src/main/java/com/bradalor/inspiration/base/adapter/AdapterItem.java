/*
 * Describes how one list item binds its model into a view holder.
 */
package com.bradalor.inspiration.base.adapter;

import android.support.annotation.LayoutRes;

/**
 * 针对 Data-Item-ViewHolder 这种简单类型的
 */
public interface AdapterItem<T extends AdapterModel> {

    /**
     * Fills the holder's views from the model for the given list position.
     */
    void initViews(ViewHolder holder, T model, int position);

    /**
     * Layout resource that the item's views are inflated from.
     */
    @LayoutRes int getLayoutResId();
}
