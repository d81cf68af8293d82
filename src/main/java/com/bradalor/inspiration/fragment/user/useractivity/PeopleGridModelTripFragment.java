/*
 * Shows another user's trip activities as a three-column photo grid, for the user whose id arrives
 * in the arguments under USER_ID. onCreate reads that id and registers with EventBus, and
 * onViewCreated builds the grid and adapter and then calls loadData. The grouped-trip response is
 * flattened by fillData into the activities that have photos, sorted newest first. refreshData and
 * TripListUpdate events re-run the same request, and a tap opens the detail screen for the tapped
 * activity's id.
 */
package com.bradalor.inspiration.fragment.user.useractivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.bradalor.inspiration.model.V1.FeaturedTripModel;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.event.TripListUpdate;
import com.bradalor.inspiration.view.UIUtils;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PeopleGridModelTripFragment extends BaseFragment implements AdapterView.OnItemClickListener, PTRDataSourceListener {

    /**
     * Argument key for the long user id. An arguments bundle must be set before onCreate runs, and
     * a bundle without this key reads as 0.
     */
    public static final String USER_ID = "USER_ID";
    private PullToRefreshGridView mPullToRefreshGridView;
    private GridModelTripAdapter modelTripAdapter;
    private long user_id;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is what routes TripListUpdate posts to onEvent below.
        EventBus.getDefault().register(this);
        // The id is read once here, and every later loadData call reuses it.
        user_id = getArguments().getLong(USER_ID);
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
        modelTripAdapter = new GridModelTripAdapter(getActivity(), null);
        mPullToRefreshGridView.getGridView().setNumColumns(3);
        mPullToRefreshGridView.getGridView().setAdapter(modelTripAdapter);
        mPullToRefreshGridView.setListener(this);
        mPullToRefreshGridView.getGridView().setOnItemClickListener(this);
        // The loading view covers the grid until loadDataComplete is called from either request
        // callback.
        mPullToRefreshGridView.showLoadingView(true);
        // With swiping disabled, new data arrives through the initial load, refreshData or a
        // TripListUpdate event.
        mPullToRefreshGridView.getSwipLayout().setEnabled(false);
        mPullToRefreshGridView.getGridView().setPadding(0, getResources().getDimensionPixelSize(R.dimen.default_padding), 0, getResources().getDimensionPixelSize(R.dimen.default_padding) + UIUtils.calculateActionBarSize(getActivity()));
        loadData();

    }

    @Override
    public void loadData() {
        // Each element of the grouped response is a trip that carries its own list of activities,
        // and fillData walks those lists.
        ObjectArrayRequest<FeaturedTripModel> request = AppClientManager.getUserTripByUserIdGroup(user_id, new ObjectArrayRequest.ObjectArrayListener<FeaturedTripModel>() {
            @Override
            public void onResponse(List<FeaturedTripModel> response) {
                fillData(response);
                mPullToRefreshGridView.loadDataComplete(false);
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<FeaturedTripModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean isLoadLocalData) {
                mPullToRefreshGridView.loadDataComplete(false);
            }
        });
        // The tag includes the id, so user 42 gives "user_42" and requests for different users
        // carry different tags.
        AppClientManager.addToRequestQueue(request, "user_" + user_id);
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
        // A createTime of 300 against 500 returns 1, which puts the 500 item ahead of it.
        return lhsTime > rhsTime? -1: lhsTime == rhsTime? 0: 1;
    }

    private void fillData(List<FeaturedTripModel> response) {
        List<UserActivityModel> data = new ArrayList<UserActivityModel>();

        for (FeaturedTripModel item : response) {
            for (UserActivityModel userActivityModel : item.activities) {
                // Only activities with at least one photo become grid cells. A trip whose
                // activities all lack photos adds nothing.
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
        // Setting the contents and then notifying makes the grid rebuild its cells from the new
        // sorted list.
        modelTripAdapter.setContents(data);
        modelTripAdapter.notifyDataSetChanged();
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight onto the adapter's list, because the grid has no header rows.
        UserActivityModel userActivityModel = modelTripAdapter.getItem(position);
        ActivityController.openTripDetailActivity(getActivity(), userActivityModel.id);
    }

    public void onEvent(TripListUpdate event) {
        loadData();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return mPullToRefreshGridView != null && mPullToRefreshGridView.getGridView().canScrollVertically(direction);
    }
}
