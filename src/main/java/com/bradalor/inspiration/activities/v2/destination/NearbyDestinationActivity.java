/*
 * Lists destinations near the user in a pull-to-refresh list, fetched with the user_location
 * string kept in shared preferences. When the starting bundle sets displayDistance, the adapter
 * gets the stored latitude and longitude, and a header row that opens NearbyCardListActivity is
 * added. The list view reports load and refresh requests through the PTRDataSourceListener
 * methods. Tapping a row opens that destination.
 */
package com.bradalor.inspiration.activities.v2.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.card.NearbyCardListActivity;
import com.bradalor.inspiration.adapter.NearbyDestinationAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V2.HomeDestination;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NearbyDestinationActivity extends BaseActivity implements PTRDataSourceListener, AdapterView.OnItemClickListener {
    private PullToRefreshListView mPullToRefreshListView;
    private NearbyDestinationAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nearby_destinations);
        EventBus.getDefault().register(this);

        configToolBar();
        setTitle(getStringFromBundle("title"));
        MobclickAgentUtil.onEvent("enter_inspiration_detail_nearby");

        // Missing from the bundle reads as whatever getBooleanFromBundle returns. Only a true
        // value adds coordinates and the header row.
        boolean displayDistance = getBooleanFromBundle("displayDistance");

        mPullToRefreshListView = (PullToRefreshListView) findView(R.id.mPullToRefreshListView);
        mAdapter = new NearbyDestinationAdapter(this, null);

        if (displayDistance) {

            // Absent coordinates default to the string "0", giving 0.0. A stored non-numeric
            // string makes parseDouble throw NumberFormatException here.
            double latitude = Double.parseDouble(getSharedPrefHelper().getString(R.string.latitude, "0"));
            double longitude = Double.parseDouble(getSharedPrefHelper().getString(R.string.longitude, "0"));
            mAdapter.latitude = latitude;
            mAdapter.longitude = longitude;

            View headerView = getLayoutInflater().inflate(R.layout.nearby_destination_list_header, null);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NearbyDestinationActivity.this, NearbyCardListActivity.class);
                    startActivity(intent);
                    MobclickAgentUtil.onEvent("click_nearby_inspiration");
                }
            });
            // The header is added before setAdapter below, which is the order older ListView
            // versions require.
            mPullToRefreshListView.getListView().addHeaderView(headerView);
        }

        mPullToRefreshListView.getListView().setOnItemClickListener(NearbyDestinationActivity.this);
        mPullToRefreshListView.setDataSourceListener(this);
        mAdapter.setDisplayDistance(displayDistance);
        mPullToRefreshListView.getListView().setAdapter(mAdapter);
        mPullToRefreshListView.getListView().setDividerHeight(0);
        // Shows the loading view and starts the first load of the list.
        mPullToRefreshListView.showLoadingView(true);
        mPullToRefreshListView.loadingReloadData();

    }

    @Override
    public void loadData() {
        // With no stored user_location, no request is sent and loadDataComplete is not called for
        // this load.
        String user_location = getSharedPrefHelper().getString(R.string.user_location, "");
        LogUtils.d("loadNearbyData：" + user_location);
        if (!StringUtil.isEmptyOrNull(user_location)) {
            // Every request uses the fixed tag "getHomeDestinationCategory_recommend", whatever
            // the location.
            AppClientManager.addToRequestQueue(AppClientManager.getNearbyDestinations(user_location, false, new ObjectArrayRequest.ObjectArrayListener<HomeDestination>() {
                @Override
                public void onResponse(List<HomeDestination> response) {
                    // A response replaces the whole adapter contents; no results are appended.
                    // Both success and error end the load with loadDataComplete(false).
                    mAdapter.setContents(response);
                    mAdapter.notifyDataSetChanged();
                    mPullToRefreshListView.loadDataComplete(false);
                }
            }, new ObjectArrayRequest.ObjectArrayErrorListener<HomeDestination>() {
                @Override
                public void onRequestError(VolleyError error, boolean fromDiskCache) {
                    mPullToRefreshListView.loadDataComplete(false);
                }
            }), "getHomeDestinationCategory_recommend");
        }
    }

    /**
     * No paging: loadMoreData does nothing, and refreshData just repeats loadData.
     */
    @Override
    public void loadMoreData() {
    }

    @Override
    public void refreshData() {
        loadData();
    }

    public void onEvent(BackToRootActivity event) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count header rows, so the header count is subtracted. For example, with the
        // distance header present, position 1 maps to adapter item 0.
        HomeDestination destination = mAdapter.getItem(position - mPullToRefreshListView.getListView().getHeaderViewsCount());
        ActivityController.openDestination(this, destination.getDestination());
    }
}
