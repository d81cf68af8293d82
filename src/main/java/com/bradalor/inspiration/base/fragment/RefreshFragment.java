/*
 * Concrete refreshing list whose loadData does nothing. refreshData restarts at page 1 with
 * hasMoreData cleared, and loadMoreData reloads with whatever mPageIndex holds. firstLoad shows
 * the spinner and resets the paging the same way as a refresh.
 */
package com.bradalor.inspiration.base.fragment;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.ToastUtil;

public class RefreshFragment extends BaseRefreshListFragment {

    /**
     * 首次加载，显示刷新动画并从第一页加载数据
     */
    public void firstLoad() {
        // Does nothing while a load is flagged or before the refresh layout exists.
        if (!isRefreshing() && mRefreshLayout != null) {
            // The flag is set now, so no other load starts before the posted task runs.
            setRefreshing(true);
            mRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    hidenEmptyView();
                    setRefreshing(true);
                    mRefreshLayout.setRefreshing(true);
                    mPageIndex = 1;
                    hasMoreData = false;
                    loadData();
                }
            });
        }
    }


    @Override
    public void loadData() {

    }


    @Override
    public void refreshData() {
        // A failed network check only shows a toast; the page reset and loadData still follow.
        if (!NetWorkManager.isNetworkValid(MyApplication.getInstance())) {
            ToastUtil.show(R.string.network_error);
        }
        mPageIndex = 1;
        hasMoreData = false;
        loadData();
    }

    @Override
    public void loadMoreData() {
        // mPageIndex is not advanced here, so loadData sees whatever value it currently holds.
        loadData();
    }
}
