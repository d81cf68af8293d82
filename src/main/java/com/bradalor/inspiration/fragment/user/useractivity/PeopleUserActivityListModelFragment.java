/*
 * Lists one user's activities in a sticky-header list, then fills in like and comment status for
 * those activities with a second request. loadData resets the adapter and queues the activity
 * request for user_id at the list's current page index. On success it passes the activity ids to
 * getStatuses before installing the response in the adapter. When the status reply arrives, its
 * counts and flags are copied onto the matching activities and the adapter redraws. refreshData
 * and the PhotoSuccess and TripListUpdate events all re-run loadData.
 */
package com.bradalor.inspiration.fragment.user.useractivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.UserActivityAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.StickyListFragment;
import com.bradalor.inspiration.model.V1.StatusModel;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.event.PhotoSuccess;
import com.bradalor.inspiration.model.event.TripListUpdate;
import com.bradalor.inspiration.view.UIUtils;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PeopleUserActivityListModelFragment extends StickyListFragment implements PTRDataSourceListener {
    public static final String USER_ID = "USER_ID";
    UserActivityAdapter mAdapter;

    private long user_id;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id comes from the arguments, which must be set before onCreate. A missing key reads
        // as 0.
        user_id = getArguments().getLong(USER_ID);
        // If registration throws, the error is only printed. The fragment still comes up, but it
        // will not reload on PhotoSuccess or TripListUpdate.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new UserActivityAdapter(getActivity(), null);
        mAdapter.setNeedShowUserHeader(false);
        mAdapter.setOnlyDisplayDestination(true);

        // Both paddings are default_padding, and the bottom one also adds the action bar height in
        // pixels.
        mPullToRefreshListView.getListView().setPadding(0, getResources().getDimensionPixelSize(R.dimen.default_padding), 0, getResources().getDimensionPixelSize(R.dimen.default_padding) + UIUtils.calculateActionBarSize(getActivity()));
        mPullToRefreshListView.getListView().setAdapter(mAdapter);
        mPullToRefreshListView.setDataSourceListener(this);
        mPullToRefreshListView.showLoadingView(true);
        // Pull-to-refresh swiping is off, so reloads come from the bus events, refreshData or the
        // initial call.
        mPullToRefreshListView.getRefreshLayout().setEnabled(false);
        loadData();
    }

    @Override
    public void loadData() {

        // The page number is read from mPageIndex when the request is built, not when it
        // completes.
        ObjectArrayRequest<UserActivityModel> request = AppClientManager.getUserTripByUserId(user_id, mPullToRefreshListView.mPageIndex, new ObjectArrayRequest.ObjectArrayListener<UserActivityModel>() {
            @Override
            public void onResponse(List<UserActivityModel> response) {
                List<Long> likedIds = new ArrayList<Long>();
                for (UserActivityModel item : response) {
                    // Ids are collected in response order, so activities 5 and 9 give [5, 9].
                    likedIds.add(item.id);
                }
                // The status request is queued before the contents are set. Its reply arrives
                // later and mutates the items of this response list, which is why getStatuses
                // keeps a reference to it.
                getStatuses(likedIds, response);


                mAdapter.setContents(response);
                mAdapter.notifyDataSetChanged();

                // Both callbacks end the loading state, so a failed request still clears the
                // loading view.
                mPullToRefreshListView.loadDataComplete(false);
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<UserActivityModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean isLoadLocalData) {
                mPullToRefreshListView.loadDataComplete(false);
            }
        });
        // This runs after the request is built and before it is queued, so the reset always
        // happens before either callback fires.
        mAdapter.resetData();
        AppClientManager.addToRequestQueue(request, "get_trip_by_is_text" + user_id);
    }

    @Override
    public void loadMoreData() {

    }

    @Override
    public void refreshData() {
        loadData();
    }


    private void getStatuses(List<Long> ids, final List<UserActivityModel> models) {
        // No status request is sent for an empty page or a null model list.
        if (ids.size() == 0) return;
        if (models == null) return;
        // For ids [5, 9], the query ends in target_ids=5,9, one request covering the whole page.
        ObjectArrayRequest<StatusModel> request = AppClientManager.getUserActivityStatus("statuses.json?target_type=UserActivity&target_ids=" +
                TextUtils.join(",", ids)
                , new ObjectArrayRequest.ObjectArrayListener<StatusModel>() {
            @Override
            public void onResponse(List<StatusModel> response) {
                if (response != null && models != null) {
                    for (UserActivityModel item: models) {
                        for (StatusModel statusModel : response) {
                            // For each activity, the first status with the same id wins. An
                            // activity with no matching status keeps the values that came with the
                            // page response.
                            if (statusModel.id == item.id) {
                                item.likesCount = statusModel.likes_count;
                                item.commentsCount = statusModel.comments_count;
                                item.current_user_liked = statusModel.current_user_liked;
                                item.current_user_commented = statusModel.current_user_commented;
                                break;
                            }
                        }
                    }
                    // The redraw happens once after all the copies, not once per item.
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<StatusModel>() {
            // A failed status request leaves the counts as the page response delivered them and
            // does not touch the list.
            @Override
            public void onRequestError(VolleyError error, boolean isLoadLocalData) {

            }
        });

        // Every status lookup is queued under this one fixed tag, whatever the user id.
        AppClientManager.addToRequestQueue(request, "get_status_from_home");

    }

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
