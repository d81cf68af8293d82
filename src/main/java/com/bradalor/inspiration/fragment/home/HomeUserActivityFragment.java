/*
 * Shows the home timeline of user activities in a paged pull-to-refresh list, topped by a header
 * list of local upload records read from Realm. initViews builds the upload header, fills it from
 * Realm, attaches the timeline adapter and starts loading. loadData fetches pages through the
 * mPageIndex held by the list view, and each page also triggers a follow-state request for the
 * users on it. Upload progress, upload success and trip-list events re-query Realm for the header,
 * and bus events also scroll the list to the top or reload it.
 */
package com.bradalor.inspiration.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.HomeTripAdapter;
import com.bradalor.inspiration.adapter.UploadUserActivityListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.model.V1.HomeUserActivityModel;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.model.event.ButtonEvent;
import com.bradalor.inspiration.model.event.PhotoProgress;
import com.bradalor.inspiration.model.event.PhotoSuccess;
import com.bradalor.inspiration.model.event.TripListUpdate;
import com.bradalor.inspiration.model.realm.RealmActivityObject;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.RealmHelper;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import de.greenrobot.event.EventBus;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeUserActivityFragment extends BaseFragment implements PTRDataSourceListener {

    private PullToRefreshObservableListView mPullToRefreshListView;
    private HomeTripAdapter mAdapter;
    /**
     * Backs the ListView nested inside the header and holds the Realm upload records.
     */
    private UploadUserActivityListAdapter mUploadAdapter;

    @Override
    public int getLayoutResId() {
        return com.bradalor.inspiration.R.layout.home_user_trip_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        Activity parentActivity = getActivity();
        mPullToRefreshListView.getListView().setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.root));
        // The end of each scroll gesture is forwarded on EventBus as a ScrollState, and only
        // non-null states are posted.
        mPullToRefreshListView.getListView().setScrollViewCallbacks(new ObservableScrollViewCallbacks() {

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                if (scrollState != null) {
                    EventBus.getDefault().post(scrollState);
                }
            }
        });


    }

    private void initViews(View view) {
        mPullToRefreshListView = (PullToRefreshObservableListView) view.findViewById(R.id.mPullToRefreshListView);

        // The upload list is its own ListView inside a header view of the timeline list.
        View uploadHeadView = getActivity().getLayoutInflater().inflate(R.layout.header_user_activity_view,null);
        ListView uploadListView = (ListView) uploadHeadView.findViewById(R.id.listview);
        mUploadAdapter = new UploadUserActivityListAdapter(getActivity(),null);
        uploadListView.setAdapter(mUploadAdapter);

        mPullToRefreshListView.getListView().addHeaderView(uploadHeadView);

        // Filled from local Realm data alone, so pending uploads appear before any network reply
        // arrives.
        firstLoadUploadCacheData();

        mAdapter = new HomeTripAdapter(getActivity(),null);
        mPullToRefreshListView.getRefreshLayout().setLongDrag(true);
        mPullToRefreshListView.getListView().setAdapter(mAdapter);
        mPullToRefreshListView.showEmptyView(false);
        mPullToRefreshListView.setDataSourceListener(this);
        mPullToRefreshListView.showLoadingView(true);
        mPullToRefreshListView.loadingReloadData();
    }

    private void firstLoadUploadCacheData() {
        // Selects every record whose uploadState is not 1, newest userActivityId first, because
        // sort with false orders the results in descending order.
        RealmResults<RealmActivityObject> activityObjects = RealmHelper.getInstance().getRealm().where(RealmActivityObject.class).notEqualTo("uploadState", Integer.valueOf(1)).findAll();
        activityObjects.sort("userActivityId", false);

        List<RealmActivityObject> activityList = new ArrayList<>();
        for(int i = 0;i < activityObjects.size();i++) {
            RealmActivityObject activityObject = activityObjects.get(i);
            // Realm objects may only be changed inside a write transaction, so each record gets
            // its own transaction. The new state 2 still passes the notEqualTo(1) filter, so every
            // record keeps matching the query during the loop.
            RealmHelper.getInstance().getRealm().beginTransaction();
            activityObject.setUploadState(2);
            RealmHelper.getInstance().getRealm().commitTransaction();
            activityList.add(activityObject);
        }

        mUploadAdapter.setContents(activityList);
        mUploadAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadData() {
        // The page number lives on the list view, so refresh and load-more share it.
        ObjectArrayRequest<HomeUserActivityModel> request = AppClientManager.getTimeLines(mPullToRefreshListView.mPageIndex, new ObjectArrayRequest.ObjectArrayListener<HomeUserActivityModel>() {
            @Override
            public void onResponse(List<HomeUserActivityModel> list) {

                // A set removes repeated users, so a page with three activities by two users asks
                // for two follow states; items with no activity are skipped.
                HashSet<Long> userIds = new HashSet<>();
                for (HomeUserActivityModel item : list) {
                    if (item.activity != null) {
                        userIds.add(item.activity.user.id);
                    }
                }
                getFollowStateByPage(new ArrayList<>(userIds));

                mAdapter.getHomeItemsStatus(list);
                if (mPullToRefreshListView.mPageIndex == 1) {
                    mAdapter.setContents(list);
                } else {
                    mAdapter.addAll(list);
                }
                mAdapter.notifyDataSetChanged();

                // Another page is expected only when this page holds at least
                // DEFAULT_LOAD_ITEM_COUNT items; with a count of 10, ten items keep paging and
                // seven stop it.
                mPullToRefreshListView.loadDataComplete(list == null || list.size() < PullToRefreshObservableListView.DEFAULT_LOAD_ITEM_COUNT ? false : true);
                // The index is raised only on success, so a failed request retries the same page.
                mPullToRefreshListView.mPageIndex++;
            }
        },new ObjectArrayRequest.ObjectArrayErrorListener<HomeUserActivityModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean cacheDelivered) {
                mPullToRefreshListView.loadDataComplete(false);
            }
        });

        // For page 1 the adapter is reset and the list scrolled to the top before the request is
        // queued; the selection is posted so that it runs after pending layout.
        if(mAdapter != null && mPullToRefreshListView.mPageIndex == 1) {
            mAdapter.resetData();
            mPullToRefreshListView.getListView().post(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.getListView().setSelection(0);
                }
            });

        }
        AppClientManager.addToRequestQueue(request);
    }

    @Override
    public void loadMoreData() {
        loadData();
    }

    @Override
    public void refreshData() {
        loadData();
    }

    /**
     * Receives the user ids gathered by loadData. It returns early when no user is logged in or
     * the list is empty; otherwise it sends a GET such as follows.json?followable_ids=5,9 and
     * passes the ids in the response's data array to the adapter. Parse errors are printed and
     * network errors ignored, which leaves the follow state unchanged.
     */
    public void getFollowStateByPage(List<Long> tripIdList) {
        if (!UserManager.getInstance().isLogined() || tripIdList.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("follows.json?followable_ids=").append(TextUtils.join(",", tripIdList));

        AppClientManager.addToRequestQueue(AppClientManager.doRequest(Request.Method.GET, sb.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    HashSet<Long> followIds = new HashSet<>();
                    JSONArray jsonArray = response.getJSONArray("data");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                        followIds.add(jsonObjectItem.getLong("id"));
                    }

                    mAdapter.addFollowsIds(followIds);

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }), "getFollowStateByPage");
    }

    private void reloadUserActivityUploadState() {
        // Unlike the first load, this only reads: it shows the records in state 0 or 2, newest
        // first, without changing any state.
        RealmResults<RealmActivityObject> activityObjects = RealmHelper.getInstance().getRealm().where(RealmActivityObject.class).equalTo("uploadState", Integer.valueOf(0)).or().equalTo("uploadState", Integer.valueOf(2)).findAll();
        activityObjects.sort("userActivityId", false);

        List<RealmActivityObject> activityList = new ArrayList<>();
        for (RealmActivityObject u : activityObjects) {
            activityList.add(u);
        }

        mUploadAdapter.setContents(activityList);
        mUploadAdapter.notifyDataSetChanged();
    }

    /**
     * EventBus dispatches to these onEvent methods by parameter type, after the fragment has
     * registered itself in onCreate.
     */
    public void onEvent(PhotoProgress event) {
        LogUtils.d(String.format("%d____%d_____%d", event.id, event.totalCount, event.errorCount));
        this.reloadUserActivityUploadState();
    }

    public void onEvent(PhotoSuccess event) {
        this.reloadUserActivityUploadState();
    }

    public void onEvent(TripListUpdate update){
        this.reloadUserActivityUploadState();
        // After the header is refreshed, the timeline itself is reloaded.
        mPullToRefreshListView.beginReloadData();
    }

    public void onEvent(ButtonEvent update){
        // Only a ButtonEvent with index 1 scrolls to the top and reloads; any other index is
        // ignored.
        if (update.index == 1) {
            mPullToRefreshListView.getListView().smoothScrollToPosition(0);
            mPullToRefreshListView.beginReloadData();
        }
    }

    public void onEvent(BackToRootActivity backToRootActivity) {
        // The null check covers events that arrive before initViews has created the list.
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.getListView().post(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.getListView().setSelection(0);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(mAdapter)) {
            EventBus.getDefault().unregister(mAdapter);
        }
        super.onDestroy();
    }
}
