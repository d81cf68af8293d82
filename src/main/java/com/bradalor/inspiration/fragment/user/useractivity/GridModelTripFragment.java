/*
 * Shows the logged-in user's own trip activities as a three-column grid of photo cells.
 * onViewCreated builds the adapter, wires up the grid and starts the first loadData. The response
 * passes through fillData, which flattens every trip's activities, drops those without photos,
 * sorts them newest first and hands the list to the adapter. refreshData and the TripListUpdate
 * and TripDelete events all re-run loadData, which is why the fragment registers with EventBus in
 * onCreate. onItemClick reads from the same adapter, so a grid position maps straight onto the
 * sorted list.
 */
package com.bradalor.inspiration.fragment.user.useractivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.GridModelTripAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.model.V1.FeaturedTripModel;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.event.TripDelete;
import com.bradalor.inspiration.model.event.TripListUpdate;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.view.UIUtils;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridModelTripFragment extends BaseFragment implements AdapterView.OnItemClickListener, PTRDataSourceListener {


    private PullToRefreshGridView mPullToRefreshGridView;
    private GridModelTripAdapter modelTripAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets EventBus call the public onEvent methods below whenever a
        // TripListUpdate or TripDelete is posted.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trip_grid_view, container, false);
        mPullToRefreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.mPullToRefreshGridView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts with no contents, and the loading view shown below stands in until
        // the first loadDataComplete.
        modelTripAdapter = new GridModelTripAdapter(getActivity(), null);
        mPullToRefreshGridView.getGridView().setNumColumns(3);
        mPullToRefreshGridView.getGridView().setAdapter(modelTripAdapter);
        mPullToRefreshGridView.setListener(this);
        mPullToRefreshGridView.getGridView().setOnItemClickListener(this);
        mPullToRefreshGridView.showLoadingView(true);
        // Swiping to refresh is turned off here, so reloads come from the initial call and the bus
        // events rather than from a pull gesture.
        mPullToRefreshGridView.getSwipLayout().setEnabled(false);
        mPullToRefreshGridView.showEmptyView(false);
        // The top padding is default_padding, and the bottom padding is default_padding plus the
        // action bar height, both in pixels. For example, 16 px plus a 56 px bar gives 72 px below
        // the last row.
        mPullToRefreshGridView.getGridView().setPadding(0, getResources().getDimensionPixelSize(R.dimen.default_padding), 0, getResources().getDimensionPixelSize(R.dimen.default_padding) + UIUtils.calculateActionBarSize(getActivity()));

        // Enables nested scrolling, so the grid can pass its scroll deltas to a nested-scrolling
        // parent.
        ViewCompat.setNestedScrollingEnabled(mPullToRefreshGridView.getGridView(), true);
        loadData();

    }

    @Override
    public void loadData() {
        // When no user is logged in, nothing is queued and neither callback runs.
        if (UserManager.getInstance().isLogined()) {
            AppClientManager.addToRequestQueue(AppClientManager.getUserSelfTrips(new ObjectArrayRequest.ObjectArrayListener<FeaturedTripModel>() {
                @Override
                public void onResponse(List<FeaturedTripModel> response) {
                    fillData(response);
                    // Both the success path and the error path call loadDataComplete, so the
                    // loading state ends however the request finishes.
                    mPullToRefreshGridView.loadDataComplete(false);
                }
            }, new ObjectArrayRequest.ObjectArrayErrorListener<FeaturedTripModel>() {
                @Override
                public void onRequestError(VolleyError error, boolean isLoadLocalData) {
                    mPullToRefreshGridView.loadDataComplete(false);
                }
            }), "get_my_trip_grid");
        }
    }

    @Override
    public void loadMoreData() {

    }

    @Override
    public void refreshData() {
        loadData();
    }

    // Newest first
    private int compareTime(long lhsTime, long rhsTime) {
        // With lhsTime 200 and rhsTime 100 this returns -1, so the later item sorts first. Equal
        // times return 0, and because Collections.sort is stable, such items keep the order in
        // which fillData collected them.
        return lhsTime > rhsTime? -1: lhsTime == rhsTime? 0: 1;
    }

    private void fillData(List<FeaturedTripModel> response) {
        List<UserActivityModel> data = new ArrayList<UserActivityModel>();

        for (FeaturedTripModel item : response) {
            for (UserActivityModel userActivityModel : item.activities) {
                // Activities with a null or empty photo list are skipped. For example, trips of 2
                // and 3 activities where one activity has no photos produce 4 cells.
                if (userActivityModel.photos != null && userActivityModel.photos.size() > 0)
                data.add(userActivityModel);
            }

        }


        Collections.sort(data, new Comparator<UserActivityModel>() {
            @Override
            public int compare(UserActivityModel lhs, UserActivityModel rhs) {
                return compareTime(lhs.getCreateTime(), rhs.getCreateTime());
            }
        });
        // The contents must be replaced before notifyDataSetChanged, or the grid would redraw with
        // the old list.
        modelTripAdapter.setContents(data);
        modelTripAdapter.notifyDataSetChanged();
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter directly, because the adapter is set on the GridView
        // itself with no header rows in front of the items.
        UserActivityModel userActivityModel = modelTripAdapter.getItem(position);
        ActivityController.openTripDetailActivity(getActivity(), userActivityModel.id);
        // Records the click under this event name with the value "grid", after the detail screen
        // has been requested.
        MobclickAgentUtil.onEvent("click_activity_from_mylist", "grid");
    }

    public void onEvent(TripListUpdate event) {
        loadData();
    }

    public void onEvent(TripDelete event) {
        loadData();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Returns false until onCreateView has assigned the grid view. After that it defers to the
        // grid's own scroll check for the given direction.
        return mPullToRefreshGridView != null && mPullToRefreshGridView.getGridView().canScrollVertically(direction);
    }
}
