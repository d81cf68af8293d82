/*
 * Abstract pager adapter that stores one optional page-click listener; the field is
 * package-visible, so code in this package can report a tapped page through it.
 */
package com.bradalor.inspiration.adapter.banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapterWithPageClickeListener extends PagerAdapter {

    OnPageClickListener mPageClickListener;

    public interface OnPageClickListener {
        void onPageClick(ViewGroup container, int position, View view);
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        mPageClickListener = listener;
    }
}
