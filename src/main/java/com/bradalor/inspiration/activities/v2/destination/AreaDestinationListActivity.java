/*
 * Lists the destinations of the area named by the "area" bundle value, in a pull-to-refresh list
 * that loads once and offers neither pull refresh nor paging. loadData builds the list request.
 * Its success and error callbacks both end the list's loading state. A tapped row opens that
 * destination, and the row item is also posted on the EventBus. The activity registers on the
 * EventBus in onCreate so that a BackToRootActivity event closes it.
 */
package com.bradalor.inspiration.activities.v2.destination;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.NearbyDestinationAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V2.HomeDestination;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AreaDestinationListActivity extends BaseActivity implements PTRDataSourceListener, AdapterView.OnItemClickListener {
    private NearbyDestinationAdapter mAdapter;
    private PullToRefreshListView mListView;
    private String area;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nearby_destinations);
        EventBus.getDefault().register(this);
        configToolBar();
        setTitle(getStringFromBundle("title"));
        area = getStringFromBundle("area");
        mListView = (PullToRefreshListView) findView(R.id.mPullToRefreshListView);
        mListView.setDataSourceListener(this);
        // Starts with null contents. Rows appear only after setContents in the response callback.
        mAdapter = new NearbyDestinationAdapter(this, null);
        mListView.getListView().setAdapter(mAdapter);
        // The pull gesture is switched off here, and refreshData and loadMoreData do nothing.
        mListView.getRefreshLayout().setEnabled(false);
        mListView.getListView().setDividerHeight(0);
        mListView.getListView().setOnItemClickListener(this);
        // Shows the loading view and asks the list to reload, with this activity already set as
        // its data source listener.
        mListView.showLoadingView(true);
        mListView.loadingReloadData();
    }


    @Override
    public void loadData() {
        // Builds the relative path: area "east" gives "destinations/list.json?area=east". The
        // value is appended exactly as received.
        StringBuilder sb = new StringBuilder();
        sb.append("destinations/list.json?");
        sb.append("area=").append(area);

        ObjectArrayRequest<HomeDestination> request = AppClientManager.getDestinationList(sb.toString(), new ObjectArrayRequest.ObjectArrayListener<HomeDestination>() {

            @Override
            public void onResponse(List<HomeDestination> response) {
                mAdapter.setContents(response);
                mAdapter.notifyDataSetChanged();
                mListView.loadDataComplete(false);
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<HomeDestination>() {

            @Override
            public void onRequestError(VolleyError error, boolean isOfflineData) {
                mListView.loadDataComplete(false);
            }
        });
        // The area string also serves as the request's tag in the queue.
        AppClientManager.addToRequestQueue(request, area);
    }

    @Override
    public void loadMoreData() {

    }

    @Override
    public void refreshData() {

    }

    /**
     * A posted BackToRootActivity event closes this screen. The parameter only selects the event
     * type.
     */
    public void onEvent(BackToRootActivity unused) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final HomeDestination item = mAdapter.getItem(position);
        // Null items are ignored. Posting the item after the open call lets EventBus subscribers
        // react to the chosen destination.
        if (item != null) {
            ActivityController.openDestination(this, item.getDestination());
            EventBus.getDefault().post(item);
            MobclickAgentUtil.onEvent("clicked_featured_destination");
        }
    }

}
