/*
 * Shows a GridView inside a CustomRefreshLayout, with an empty view, and leaves fetching to the
 * subclass's loadData. A load starts from firstLoad, which is posted to the refresh layout, or
 * from a swipe through onRefresh; both set the refreshing flag. The subclass then calls
 * loadDataComplete to stop the spinner and clear the flag. No method here reads the flag before
 * loading; isRefreshing only exposes it.
 */
package com.bradalor.inspiration.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.CustomRefreshLayout;

public abstract class BaseGridViewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private GridView mGridView;
    public View emptyView;
    CustomRefreshLayout mRefreshLayout;

    /**
     * 根据这个来判断是否在加载数据,就不要重复刷新加载数据
     */
    private boolean refreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public GridView getGridView() {
        return mGridView;
    }


    public void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void hidenEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Also detaches the empty view from the grid, so an empty adapter no longer makes the grid
     * show it; hidenEmptyView only hides it until the grid's next change.
     */
    public void mandatoryHidenEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            getGridView().setEmptyView(null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mRefreshLayout is assigned only here, so onViewCreated, firstLoad and loadDataComplete
        // need this to have run first.
        View rootView = inflater.inflate(R.layout.base_gridview_fragment, container, false);
        mGridView = (GridView) rootView.findViewById(R.id.mGridView);
        mRefreshLayout = (CustomRefreshLayout) rootView.findViewById(R.id.swipe_container);

        getGridView().setSelector(android.R.color.transparent);
        getGridView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        getGridView().setSelector(R.drawable.list_item_selector);
        emptyView = rootView.findViewById(R.id.empty);
        getGridView().setEmptyView(emptyView);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshLayout.setOnRefreshListener(this);
        // Starts hidden; the grid can show it again once an adapter reports no items.
        hidenEmptyView();
    }


    /**
     * 首次加载，显示刷新动画并加载数据
     */
    public void firstLoad() {
        // Posting defers the work to the refresh layout's message queue, after the current layout
        // pass, so setRefreshing(true) acts on a laid-out view.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                hidenEmptyView();
                setRefreshing(true);
                mRefreshLayout.setRefreshing(true);
                loadData();
            }
        });
    }


    public void loadDataComplete() {

        // Has to follow each loadData; otherwise the spinner stays on and isRefreshing stays true.
        mRefreshLayout.setRefreshing(false);
        setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        setRefreshing(true);
        loadData();
    }


    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public abstract void loadData();
}
