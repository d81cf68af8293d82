/*
 * List that loads more pages as the user scrolls near the end, with an inline loadingView in place
 * of BaseFragment's progress dialog and no pull-to-refresh. onScroll calls loadMore when load-more
 * is enabled, hasMoreData is true and no load is flagged, then sets the refreshing flag.
 * loadDataComplete(boolean) clears the flag and sets the footer content. The footer is attached in
 * onViewCreated, not onCreateView.
 */
package com.bradalor.inspiration.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bradalor.inspiration.R;

public abstract class LoadingMoreListFragment extends BaseFragment implements AbsListView.OnScrollListener {

    public static final int DEFAULT_LOAD_ITEM_COUNT = 50;
    /**
     * 是否还有更多数据标志
     */
    public boolean hasMoreData = false;

    private ListView mListView;
    public View emptyView;
    /**
     * 加载更多组件
     */
    private View mRefreshFooter;
    public View loadingView ;
    /**
     * 根据这个来判断是否在加载数据,就不要重复刷新加载数据
     */
    private boolean refreshing = false;
    /**
     * 请求数据的页面索引（默认为第一页）
     */
    public int mPageIndex = 1;

    /**
     * Checked first in onScroll; false stops scroll loading whatever hasMoreData says.
     */
    private boolean enableLoaMore = true;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_loading_refresh_fragment, container, false);

        setListView((ListView) rootView.findViewById(R.id.listView));

        getListView().setSelector(android.R.color.transparent);
        getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        getListView().setSelector(R.drawable.list_item_selector);
        getListView().setFooterDividersEnabled(false);
        getListView().setHeaderDividersEnabled(true);
        getListView().setOnScrollListener(this);

        loadingView= rootView.findViewById(R.id.loadingView);

        emptyView = rootView.findViewById(R.id.empty);
        getListView().setEmptyView(emptyView);
        // Hidden from the start; the list may show it again once its adapter is empty.
        hidenEmptyView();
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity mContext = getActivity();
        // Skipped while detached, in which case no footer is added to this list.
        if (mContext != null) {
            // Inflated again when the view is recreated and the earlier footer still belongs to
            // the old ListView, then added to the new ListView.
            if (mRefreshFooter == null || mRefreshFooter.getParent() != null) {
                mRefreshFooter = mContext.getLayoutInflater().inflate(R.layout.layout_refresh_footer, null);
            }
            // Added on every view creation, since each newly inflated ListView starts without
            // footers.
            getListView().addFooterView(mRefreshFooter);
            showRefreshFooter(false);
        }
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

    public void mandatoryHidenEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            getListView().setEmptyView(null);
        }
    }




    public void showRefreshFooter(boolean show) {
        if (mRefreshFooter != null) {
            mRefreshFooter.findViewById(R.id.pull_to_refresh_more_content).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }


    public ListView getListView() {
        return mListView;
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Uses the same end-of-list test as the refreshing list, plus the enable switch. For
        // example, with 50 items, 40 + 9 >= 50 - 1 triggers a load; zero items never do.
        boolean loadMore = isEnableLoaMore() && totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        if (loadMore && !isRefreshing() && hasMoreData) {
            loadMore();
            setRefreshing(true);
        }
    }


    @Override
    public void showLoadingView() {
       if(loadingView!=null){
           loadingView.setVisibility(View.VISIBLE);
       }
    }

    @Override
    public void hiddenLoadingView(){
        if(loadingView!=null){
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the refreshing flag so onScroll can start the next page; true shows the footer
     * content, false hides it.
     */
    public void loadDataComplete(boolean isNeedShowFooter) {
        showRefreshFooter(isNeedShowFooter);
        setRefreshing(false);
        hiddenLoadingView();
    }


    /**
     * Hides the footer content and loadingView but leaves the refreshing flag unchanged, so
     * onScroll stays idle while the flag is set.
     */
    public void loadDataComplete(){
        showRefreshFooter(false);
        hiddenLoadingView();
    }


    public boolean isEnableLoaMore() {
        return enableLoaMore;
    }

    public void setEnableLoaMore(boolean enableLoaMore) {
        this.enableLoaMore = enableLoaMore;
    }


    public abstract void loadData();

    public abstract void refreshData();


    public abstract void loadMore();
}
