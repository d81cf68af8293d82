/*
 * Shows the same favorites request as a sticky list of every activity, newest first, using
 * FavTripListAdapter with user headers and the inspiration view turned on. parseData flattens the
 * trips, sorts the activities, passes them to the adapter's getStatuses and then posts the content
 * swap through handler_. A null response clears the list. EventBus events either remove one
 * activity locally or trigger a reload.
 */
package com.bradalor.inspiration.fragment.V2;

import android.content.Context;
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
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.event.TripCollectStateUpdate;
import com.bradalor.inspiration.view.BottomToolItem;
import com.bradalor.inspiration.view.UIUtils;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FavUserActivityListModelFragment extends StickyListFragment implements PTRDataSourceListener {

    /**
     * Null until onViewCreated; onEvent guards against that.
     */
    FavTripListAdapter mActivityAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts with null contents, which updateUI or fillData later replace.
        mActivityAdapter = new FavTripListAdapter(getActivity(), null);
        mActivityAdapter.setNeedShowUserHeader(true);
        mActivityAdapter.setNeedDisplayInspirationView(true);
        // No horizontal padding. The bottom padding adds the action bar height to the default
        // padding.
        mPullToRefreshListView.getListView().setPadding(0,
                getResources().getDimensionPixelSize(R.dimen.default_padding),
                0,
                getResources().getDimensionPixelSize(R.dimen.default_padding)
                + UIUtils.calculateActionBarSize(getActivity())
        );
        mActivityAdapter.setExpandAll(false);
        mPullToRefreshListView.getListView().setAdapter(mActivityAdapter);
        // The pull-to-refresh view calls back refreshData and loadMoreData through this listener.
        mPullToRefreshListView.setDataSourceListener(this);
        mPullToRefreshListView.showLoadingView(true);
        mPullToRefreshListView.showEmptyView(false);

        loadData();
    }

    @Override
    public void loadData() {
        // Logged-out users get no request, and the loading view is left showing.
        if (UserManager.getInstance().isLogined()) {
            AppClientManager.addToRequestQueue(AppClientManager.getUserFavorites(new ObjectArrayRequest.ObjectArrayListener<FeaturedTripModel>() {
                @Override
                public void onResponse(List<FeaturedTripModel> response) {
                    fillData(response);
                    mPullToRefreshListView.loadDataComplete(false);
                }
            }, new ObjectArrayRequest.ObjectArrayErrorListener<FeaturedTripModel>() {
                @Override
                public void onRequestError(VolleyError error, boolean foundInCache) {
                    mPullToRefreshListView.loadDataComplete(false);
                }
            }), "get_user_fav_list");
        }
    }

    @Override
    public void loadMoreData() {

    }

    @Override
    public void refreshData() {
        loadData();
    }

    /**
     * A null response becomes an empty list, so older items do not stay on screen.
     */
    private void fillData(List<FeaturedTripModel> response) {
        if (response == null) {
            mActivityAdapter.setContents(new ArrayList<UserActivityModel>());
            mActivityAdapter.notifyDataSetChanged();
        } else {
            parseData(response);
        }
    }

    /**
     * Unlike the grid fragment, no activity is filtered out here; each trip's activities list must
     * be non-null.
     */
    private void parseData(List<FeaturedTripModel> response) {
        List<UserActivityModel> data = new ArrayList<>();
        for (FeaturedTripModel item : response) {
            data.addAll(item.activities);
        }

        // Sort by createTime desc
        Collections.sort(data, new Comparator<UserActivityModel>() {
            @Override
            public int compare(UserActivityModel lhs, UserActivityModel rhs) {
                return compareTime(lhs.getCreateTime(), rhs.getCreateTime());
            }
        });

        // getStatuses gets the full sorted list before the contents are swapped in.
        mActivityAdapter.getStatuses(data);

        updateUI(data);
    }

    /**
     * Returns -1 when lhs is larger, so larger (later) create times come first. For example, 300
     * vs 100 gives -1.
     */
    private int compareTime(long lhs, long rhs) {
        return lhs > rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    /**
     * Because the swap is posted to handler_, it runs after onResponse has already called
     * loadDataComplete(false). So the loading state ends one message before the new rows appear.
     */
    private void updateUI(final List<UserActivityModel> data) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                mActivityAdapter.setContents(data);
                mActivityAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * When state is false, only the first activity with a matching id is removed, directly from
     * the adapter's list. When state is true, a full reload is requested. The notify runs in both
     * cases.
     */
    public void onEvent(TripCollectStateUpdate event) {
        if (mActivityAdapter != null && mActivityAdapter.getContents() != null) {
            if (!event.state) {
                Iterator<UserActivityModel> toDelete = mActivityAdapter.getContents().iterator();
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

            mActivityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The updateFavItem override only delegates to UserActivityAdapter, so behaviour is unchanged.
     */
    public class FavTripListAdapter extends UserActivityAdapter {

        public FavTripListAdapter(Context context, List<UserActivityModel> content) {
            super(context, content);
        }

        @Override
        public void updateFavItem(BottomToolItem itemView, UserActivityModel item, boolean isNeedUpdateStatus) {
            super.updateFavItem(itemView, item, isNeedUpdateStatus);
        }
    }

}
