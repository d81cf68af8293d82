/*
 * Shows the logged-in user's activities from all of their trips as one flat list, sorted by
 * descending create time. loadData requests the user's trips, and the response goes through
 * fillData. A null response empties the adapter. Otherwise parseData flattens every trip's
 * activities, sorts them, fills photos that lack a URL from locally saved Realm records, and posts
 * the result to the adapter through handler_. The list's refreshData and the PhotoSuccess and
 * TripListUpdate events, received because onCreate registers the fragment on EventBus, each
 * trigger a complete re-request.
 */
package com.bradalor.inspiration.fragment.user.useractivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.UserActivityAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.StickyListFragment;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.model.V1.FeaturedTripModel;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.event.PhotoSuccess;
import com.bradalor.inspiration.model.event.TripListUpdate;
import com.bradalor.inspiration.model.realm.RealmPhotoObject;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.RealmHelper;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.view.UIUtils;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserActivityListModelFragment extends StickyListFragment implements PTRDataSourceListener {

    /**
     * Created in onViewCreated before the first loadData, since every response path writes into
     * it.
     */
    UserActivityAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here is what delivers PhotoSuccess and TripListUpdate to the onEvent methods
        // below.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new UserActivityAdapter(getActivity(), null);
        mAdapter.setNeedShowUserHeader(false);
        mAdapter.setOnlyDisplayDestination(true);

        // Bottom padding is the default padding plus the action bar height, so the last rows can
        // scroll above a bar of that size.
        mPullToRefreshListView.getListView().setPadding(0, getResources().getDimensionPixelSize(R.dimen.default_padding), 0, getResources().getDimensionPixelSize(R.dimen.default_padding) + UIUtils.calculateActionBarSize(getActivity()));

        mAdapter.setExpandAll(false);
        mPullToRefreshListView.getListView().setAdapter(mAdapter);

        mPullToRefreshListView.setDataSourceListener(this);
        mPullToRefreshListView.showLoadingView(true);
        // With the pull gesture disabled, reloads come only from refreshData and the events.
        mPullToRefreshListView.getRefreshLayout().setEnabled(false);
        mPullToRefreshListView.showEmptyView(false);
        loadData();
    }

    @Override
    public void loadData() {
        // When no user is logged in, nothing is requested and the list keeps its current state.
        if (UserManager.getInstance().isLogined()) {
            // The error listener only ends loading, so whatever contents the adapter already has
            // stay on screen.
            AppClientManager.addToRequestQueue(AppClientManager.getUserSelfTrips(new ObjectArrayRequest.ObjectArrayListener<FeaturedTripModel>() {
                @Override
                public void onResponse(List<FeaturedTripModel> response) {
                    fillData(response);
                    mPullToRefreshListView.loadDataComplete(false);
                }
            }, new ObjectArrayRequest.ObjectArrayErrorListener<FeaturedTripModel>() {
                @Override
                public void onRequestError(VolleyError error, boolean isFromCache) {
                    mPullToRefreshListView.loadDataComplete(false);
                }
            }), "get_my_trip_list");
        }
    }

    /**
     * No paging: the single request returns all of the user's trips.
     */
    @Override
    public void loadMoreData() {

    }

    @Override
    public void refreshData() {
        loadData();
    }

    /**
     * Null becomes an empty list that is set directly, while real data reaches the adapter later
     * through updateUI's posted runnable.
     */
    private void fillData(List<FeaturedTripModel> response) {
        if (response == null) {

            mAdapter.setContents(new ArrayList<UserActivityModel>());
            mAdapter.notifyDataSetChanged();
        } else {

            parseData(response);

        }
    }


    /**
     * Example: trip A has activities with times 5 and 9 and trip B has one with time 7, so data is
     * [5, 9, 7] before the sort and [9, 7, 5] after it.
     */
    private void parseData(List<FeaturedTripModel> response) {
        final List<UserActivityModel> data = new ArrayList<>();
        for (FeaturedTripModel item : response) {
            data.addAll(item.activities);
        }
        Collections.sort(data, new Comparator<UserActivityModel>() {
            @Override
            public int compare(UserActivityModel lhs, UserActivityModel rhs) {
                return compareTime(lhs.getCreateTime(), rhs.getCreateTime());
            }
        });

        //加载本地图
        for (UserActivityModel item : data) {
            for (Photo photo : item.photos) {
                // Only photos without a URL are looked up by id. When a saved record exists, its
                // size and saved path replace the photo's fields, so the adapter loads the local
                // file. Otherwise the photo is left as it is.
                if (StringUtil.emptyOrNull(photo.url)) {
                    RealmPhotoObject realmPhotoObject = RealmHelper.getInstance().getRealmPhotoByid(photo.id);
                    if (realmPhotoObject != null) {
                        LogUtils.d("Photo__" + realmPhotoObject.getSavedPath());
                        photo.imageWidth = realmPhotoObject.getImageWidth();
                        photo.imageHeight = realmPhotoObject.getImageHeight();
                        photo.url = realmPhotoObject.getSavedPath();
                    }
                }
            }
        }
        updateUI(data);
    }


    /**
     * compareTime(9, 5) returns -1, so the larger time sorts first, and equal times return 0,
     * which keeps their order because Collections.sort is stable.
     */
    private int compareTime(long x, long y) {
        return ((x > y) ? -1 : ((x == y) ? 0 : 1));
    }

    private void updateUI(final List<UserActivityModel> data) {
        // The adapter update runs on handler_'s thread, and data is final so the runnable can
        // capture it.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.setContents(data);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Any photo success reloads the whole trip list, not just the affected photo.
     */
    public void onEvent(PhotoSuccess event) {
        loadData();
    }

    public void onEvent(TripListUpdate event) {
        loadData();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(mAdapter)) {
            EventBus.getDefault().unregister(mAdapter);
        }
        super.onDestroy();
    }
}
