/*
 * Inflates a layout holding a PullToRefreshListView and answers canScrollVertically from that
 * inner list, instead of BaseFragment's fixed false.
 */
package com.bradalor.inspiration.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

public abstract class StickyListFragment extends BaseFragment {

    public PullToRefreshListView mPullToRefreshListView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sticky_loading_fragment, container, false);
        mPullToRefreshListView = ((PullToRefreshListView) rootView.findViewById(R.id.mPullToRefreshListView));
        return rootView;
    }

    @Override
    public boolean canScrollVertically(int direction) {

        // False until onCreateView has run. After that the inner list answers for the direction
        // given, where negative means up and positive means down, as in View.canScrollVertically.
        return mPullToRefreshListView != null && mPullToRefreshListView.getListView().canScrollVertically(direction);
    }
}
