/*
 * Shows the nearby destinations handed over in the launching intent, above a header row that opens
 * NearbyCardListActivity when clicked. The saved latitude and longitude are handed to the adapter,
 * and tapping a destination row opens search with that destination's name and id. The activity
 * registers with EventBus and closes itself when a BackToRootActivity event arrives.
 */
package com.bradalor.inspiration.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.manager.ActivityController;
import com.bradalor.inspiration.adapter.NearbyDestinationAdapter;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.model.V2.HomeDestination;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 附近目的地界面
 */
public class NearbyDestinationActivity extends BaseActivity implements PullToRefreshListView.DataSourceListener, AdapterView.OnItemClickListener {
    private List<HomeDestination> nearbyDestinations;//目的地列表
    private PullToRefreshListView mListView;
    private NearbyDestinationAdapter mAdapter;
    private double latitude;
    private double longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nearby_destinations);
        EventBus.getDefault().register(this);
        configToolBar();
        setTitle("附近目的地");
        // With no stored value the default "0" gives 0.0; a stored string that is not a number
        // makes parseDouble throw NumberFormatException.
        latitude = Double.parseDouble(getSharedPrefHelper().getString(R.string.latitude, "0"));
        longitude = Double.parseDouble(getSharedPrefHelper().getString(R.string.longitude, "0"));
        // The intent must carry extras, since getExtras() is dereferenced directly.
        nearbyDestinations = getIntent().getExtras().getParcelableArrayList("nearbyDestinations");
        View headerView=getLayoutInflater().inflate(R.layout.nearby_destination_list_header, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(NearbyDestinationActivity.this,NearbyCardListActivity.class);
                startActivity(intent);
            }
        });
        mListView = (PullToRefreshListView) findView(R.id.mPullToRefreshListView);
        mListView.setDataSourceListener(this);
        mAdapter = new NearbyDestinationAdapter(this, nearbyDestinations);
        // The header is added before setAdapter, an order that ListView requires on older Android
        // versions.
        mListView.getListView().addHeaderView(headerView);
        mListView.getListView().setAdapter(mAdapter);
        // Turns off the swipe-to-refresh gesture on the list.
        mListView.getRefreshLayout().setEnabled(false);
        mListView.getListView().setDividerHeight(0);
        mListView.showLoadingView(false);
        mListView.loadingReloadData();
        mListView.getListView().setOnItemClickListener(this);
        mAdapter.latitude = latitude;
        mAdapter.longitude = longitude;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public void loadMoreData() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions count header views, so the header count is subtracted before asking the
        // adapter; with one header, position 1 maps to item 0.
        HomeDestination destinationV2 = mAdapter.getItem(position - mListView.getListView().getHeaderViewsCount());
        ActivityController.openSearchActivity(this, destinationV2.name, destinationV2.id);
    }

    /**
     * EventBus delivers events to public methods named onEvent whose parameter type matches the
     * event posted.
     */
    public void onEvent(BackToRootActivity backToRootActivity) {
        finish();
    }
}
