/*
 * List screen with pull-to-refresh at the top and a load-more footer at the bottom. A swipe
 * reaches refreshData through onRefresh, and scrolling near the end reaches loadMoreData through
 * onScroll. Both set the single refreshing flag first and are skipped while it is set, so only one
 * load runs at a time. The subclass ends every load with loadDataComplete, which clears the flag,
 * stops the spinner and sets the footer content. mPageIndex and hasMoreData are left for the
 * subclass to maintain, and scroll loading never fires while hasMoreData is false.
 */
package com.bradalor.inspiration.base.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.view.CustomRefreshLayout;

public abstract class BaseRefreshListFragment extends BaseFragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    public static final int DEFAULT_LOAD_ITEM_COUNT = 50;
    /**
     * 是否还有更多数据标志
     */
    public boolean hasMoreData = false;

    public ListView mListView;
    public View emptyView;
    /**
     * 加载更多组件
     */
    private View mRefreshFooter;
    public CustomRefreshLayout mRefreshLayout;



    /**
     * 根据这个来判断是否在加载数据,就不要重复刷新加载数据
     */
    private boolean refreshing = false;
    /**
     * 请求数据的页面索引（默认为第一页）
     */
    public int mPageIndex = 1;

    private boolean enableLoaMore = true;

    public Handler mHandler= new Handler();



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_base_fresh_fragment, container, false);
        mRefreshLayout = (CustomRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mListView = (ListView) rootView.findViewById(R.id.listView);

        getListView().setSelector(android.R.color.transparent);
        getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        getListView().setSelector(R.drawable.list_item_selector);
        getListView().setFooterDividersEnabled(false);
        getListView().setHeaderDividersEnabled(true);


        emptyView = rootView.findViewById(R.id.empty);
        getListView().setEmptyView(emptyView);

        // Inflated with no parent, so the ListView supplies its layout params when the footer is
        // added; getActivity must be non-null at this point.
        mRefreshFooter = getActivity().getLayoutInflater().inflate(R.layout.layout_refresh_footer, null);
        getListView().addFooterView(mRefreshFooter);

        mListView.setOnScrollListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        return rootView;
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The footer row stays in the list; only its inner content is hidden until
        // loadDataComplete(true).
        showRefreshFooter(false);
        hidenEmptyView();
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


    public ListView getListView() {
        return mListView;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Fires once the visible range reaches the second-to-last item. For example, with 50
        // items, 40 first plus 9 visible gives 49 >= 50 - 1, which is true. An empty list never
        // triggers it.
        boolean loadMore = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        if (loadMore && !isRefreshing() && hasMoreData) {
            // The flag is set before loadMoreData, so further scroll callbacks during the load see
            // it and do nothing.
            setRefreshing(true);
            loadMoreData();
        }
    }



    @Override
    public void onRefresh() {
        if(!isRefreshing()){
            setRefreshing(true);
            refreshData();
        }
    }


    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }


    /**
     * 加载完成 停止刷新
     *
     * @param isNeedShowFooter 是否需要加载更多动作
     */
    public void loadDataComplete(boolean isNeedShowFooter) {
        // Clears the flag that onScroll and onRefresh check, so the next load can start. True
        // shows the footer content and false hides it.
        setRefreshing(false);
        mRefreshLayout.setRefreshing(false);
        showRefreshFooter(isNeedShowFooter);
        LogUtils.d("loadDataComplete");
    }


    public void showRefreshFooter(boolean show) {
        if (mRefreshFooter != null) {
            // Toggles a child inside the footer, not the footer row itself.
            mRefreshFooter.findViewById(R.id.pull_to_refresh_more_content).setVisibility(show?View.VISIBLE:View.GONE);
        }
    }

    public abstract void loadData();

    public abstract void refreshData();

    public abstract void loadMoreData();
}
