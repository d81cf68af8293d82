/*
 * Shows the logged-in user's favorite trips as a three-column grid of single activities, newest
 * first, keeping only activities that have at least one photo. onViewCreated builds the grid and
 * adapter and then calls loadData, which requests the favorites. A successful response goes
 * through fillData, which flattens the trips into activities, filters them, sorts them and
 * replaces the adapter contents. Tapping a tile opens the trip detail for that activity's id. The
 * fragment registers on EventBus in onCreate, and a TripCollectStateUpdate either removes one
 * activity in place or reloads from the server.
 */
package com.bradalor.inspiration.fragment.V2;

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
import com.bradalor.inspiration.model.event.TripCollectStateUpdate;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.view.UIUtils;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FavGridModelTripFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, PTRDataSourceListener {

    /**
     * Assigned in onCreateView and first used in onViewCreated, so onCreateView must run first.
     */
    private PullToRefreshGridView mPullToRefreshGridView;
    /**
     * Created with null contents in onViewCreated, and stays null until then; onEvent checks for
     * both cases.
     */
    private GridModelTripAdapter modelTripAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        modelTripAdapter = new GridModelTripAdapter(getActivity(), null);
        // Three columns per row.
        mPullToRefreshGridView.getGridView().setNumColumns(3);
        mPullToRefreshGridView.getGridView().setAdapter(modelTripAdapter);
        mPullToRefreshGridView.setListener(this);
        mPullToRefreshGridView.getGridView().setOnItemClickListener(this);
        // The loading view stays visible and the empty view hidden until loadDataComplete runs in
        // a request callback.
        mPullToRefreshGridView.showLoadingView(true);
        mPullToRefreshGridView.showEmptyView(false);

        // The bottom padding is the default padding plus the action bar height, e.g. 16 + 56 = 72
        // px if those were the two values.
        mPullToRefreshGridView.getGridView().setPadding(
                0,
                getResources().getDimensionPixelSize(R.dimen.default_padding),
                0,
                getResources().getDimensionPixelSize(R.dimen.default_padding)
                        + UIUtils.calculateActionBarSize(getActivity())
        );

        // Lets the grid pass its scroll events to a nested-scrolling parent.
        ViewCompat.setNestedScrollingEnabled(mPullToRefreshGridView.getGridView(), true);

        loadData();
    }


    @Override
    public void loadData() {
        // When the user is not logged in, no request is sent, so loadDataComplete is never called
        // and the loading view remains.
        if (UserManager.getInstance().isLogined()) {
            // On success, fillData runs before loadDataComplete(false). On error, only the loading
            // state ends and the current contents stay as they were.
            AppClientManager.addToRequestQueue(AppClientManager.getUserFavorites(new ObjectArrayRequest.ObjectArrayListener<FeaturedTripModel>() {
                @Override
                public void onResponse(List<FeaturedTripModel> response) {
                    fillData(response);
                    mPullToRefreshGridView.loadDataComplete(false);
                }
            }, new ObjectArrayRequest.ObjectArrayErrorListener<FeaturedTripModel>() {
                @Override
                public void onRequestError(VolleyError error, boolean foundInCache) {
                    mPullToRefreshGridView.loadDataComplete(false);
                }
            }), "get_user_fav_grid");
        }
    }

    /**
     * There is no paging, because the favorites arrive in one request.
     */
    @Override
    public void loadMoreData() {

    }

    @Override
    public void refreshData() {
        loadData();
    }

    /**
     * Sorts in descending order by returning -1 when lhs is later. For create times 200 and 100 it
     * returns -1, so 200 sorts first. Comparing the values avoids the int overflow that
     * subtracting two longs and casting could cause.
     */
    private int compareTime(long lhs, long rhs) {
        return lhs > rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    /**
     * Expects a non-null response, and a non-null activities list in every trip. Activities with
     * null or empty photos are dropped.
     */
    private void fillData(List<FeaturedTripModel> response) {
        List<UserActivityModel> data = new ArrayList<>();
        for (FeaturedTripModel item : response) {
            for (UserActivityModel userActivityModel : item.activities) {
                if (userActivityModel.photos != null && userActivityModel.photos.size() > 0) {
                    data.add(userActivityModel);
                }
            }
        }
        // For example, create times 5, 9 and 7 end up ordered 9, 7, 5.
        Collections.sort(data, new Comparator<UserActivityModel>() {
            @Override
            public int compare(UserActivityModel lhs, UserActivityModel rhs) {
                return compareTime(lhs.getCreateTime(), rhs.getCreateTime());
            }
        });

        // Replaces the whole contents on each load, so a refresh never appends duplicates.
        modelTripAdapter.setContents(data);
        modelTripAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter contents directly, which hold the filtered and sorted
        // list.
        UserActivityModel userActivityModel = modelTripAdapter.getItem(position);
        ActivityController.openTripDetailActivity(getActivity(), userActivityModel.id);
        MobclickAgentUtil.onEvent("click_activity_from_mylist", "grid");
    }


    /**
     * Delivered by EventBus. When state is false, the first adapter item whose id equals event.id
     * is removed from the adapter's own list through the iterator. When state is true, the
     * favorites are fetched again and the grid redraws a second time once the response arrives.
     */
    public void onEvent(TripCollectStateUpdate event) {
        LogUtils.d("reload_fav_data");
        // Skips events that arrive before onViewCreated or before any contents have been set.
        if (modelTripAdapter != null && modelTripAdapter.getContents() != null) {
            if (!event.state) {
                Iterator<UserActivityModel> toDelete = modelTripAdapter.getContents().iterator();
                while (toDelete.hasNext()) {
                    UserActivityModel item = toDelete.next();
                    if (item.id == event.id) {
                        toDelete.remove();
                        break;
                    }
                }
            } else {
                loadData();
            }

            modelTripAdapter.notifyDataSetChanged();
        }
    }

}
