/*
 * Base screen showing one pull-to-refresh list. onCreate sets the shared layout and toolbar, wires
 * this class in as the list's data source and item-click listener, turns off the pull gesture and
 * shows the loading view. The data and click hooks are empty, so nothing loads or reacts unless a
 * subclass overrides them.
 */
package com.bradalor.inspiration.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

public class BasePullToRefreshActivity extends BaseActivity implements PTRDataSourceListener, AdapterView.OnItemClickListener {

    public PullToRefreshListView mPullToRefreshListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_base_pull_to_refresh_act);
        configToolBar();
        mPullToRefreshListView = findView(R.id.mPullToRefreshListView);
        mPullToRefreshListView.setDataSourceListener(this);
        mPullToRefreshListView.getListView().setOnItemClickListener(this);
        // The pull gesture starts disabled and stays off unless a subclass enables it.
        mPullToRefreshListView.getRefreshLayout().setEnabled(false);
        mPullToRefreshListView.getListView().setDividerHeight(0);
        // The loading view stays visible until something later hides it.
        mPullToRefreshListView.showLoadingView(true);
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void loadMoreData() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * Finishes this screen when a BackToRootActivity event is delivered, which needs the activity
     * to be registered with EventBus.
     */
    public void onEvent(BackToRootActivity event) {
        finish();
    }

    @Override
    public void loadData() {

    }
}
