/*
 * Shows a ListView under a CustomRefreshLayout, with an empty view, and hands the fetching to
 * loadData. firstLoad, posted to the refresh layout, and the swipe callback onRefresh both set the
 * refreshing flag and call loadData. loadDataComplete stops the spinner and clears the flag. The
 * flag is only recorded here and is read through isRefreshing.
 */
package com.bradalor.inspiration.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.CustomRefreshLayout;

public abstract class BaseListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView mListView;
    public View emptyView;
    public CustomRefreshLayout mRefreshLayout;

    /**
     * 根据这个来判断是否在加载数据,就不要重复刷新加载数据
     */
    private boolean refreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public ListView getListView() {
        return mListView;
    }


    public void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void hiddenEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike hiddenEmptyView, this unlinks the empty view from the list, so a later empty adapter
     * no longer brings it back.
     */
    public void mandatoryHidenEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            getListView().setEmptyView(null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.base_list_fragment, container, false);
        mListView = (ListView) rootView.findViewById(R.id.listView);
        // mRefreshLayout exists only after this runs, which firstLoad and loadDataComplete rely
        // on.
        mRefreshLayout = (CustomRefreshLayout) rootView.findViewById(R.id.swipe_container);

        getListView().setSelector(android.R.color.transparent);
        getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        getListView().setSelector(R.drawable.list_item_selector);
        // No divider is drawn above footers, but dividers stay below headers.
        getListView().setFooterDividersEnabled(false);
        getListView().setHeaderDividersEnabled(true);

        emptyView = rootView.findViewById(R.id.empty);
        getListView().setEmptyView(emptyView);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshLayout.setOnRefreshListener(this);
        // Starts with the empty view hidden; the list shows it again on its own when its adapter
        // is empty.
        hiddenEmptyView();
    }


    /**
     * 首次加载，显示刷新动画并加载数据
     */
    public void firstLoad() {
        // Posted so that the spinner and the load run after the refresh layout has been laid out,
        // rather than during view creation.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                hiddenEmptyView();
                setRefreshing(true);
                mRefreshLayout.setRefreshing(true);
                loadData();
            }
        });
    }


    @Override
    public void onRefresh() {
        // There is no guard here, so a swipe while a load is running calls loadData a second time.
        setRefreshing(true);
        loadData();
    }

    public void loadDataComplete() {
        // Must follow every loadData, or the spinner stays visible and the flag stays true.
        mRefreshLayout.setRefreshing(false);
        setRefreshing(false);
    }


    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public abstract void loadData();
}
