/*
 * Builds a home timeline with two list headers above paged timeline items: an auto-scrolling
 * advert banner and a list of locally stored uploads. The pull-to-refresh view drives paging
 * through the PTRDataSourceListener methods and keeps the page index that loadData reads. Each
 * page response starts two more requests, one for which listed users are followed and one for like
 * and comment counts, and both patch the shared HomeTripAdapter when they return. Upload rows are
 * read from Realm when the view is created. They are read again whenever a PhotoProgress,
 * PhotoSuccess or TripListUpdate event arrives on the default EventBus, which this fragment
 * registers with in onCreate.
 */
package com.bradalor.inspiration.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.BannerImageAdapter;
import com.bradalor.inspiration.adapter.HomeTripAdapter;
import com.bradalor.inspiration.adapter.UploadUserActivityListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.AdvertModel;
import com.bradalor.inspiration.model.V1.HomeUserActivityModel;
import com.bradalor.inspiration.model.V1.StatusModel;
import com.bradalor.inspiration.model.event.PhotoProgress;
import com.bradalor.inspiration.model.event.PhotoSuccess;
import com.bradalor.inspiration.model.event.TripListUpdate;
import com.bradalor.inspiration.model.realm.RealmActivityObject;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.RealmHelper;
import com.bradalor.inspiration.view.AutoScrollViewPager;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;
import com.viewpagerindicator.LinePageIndicator;

import de.greenrobot.event.EventBus;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeListFragment extends BaseFragment implements PTRDataSourceListener {
    private PullToRefreshListView mPullToRefreshListView;
    private LinePageIndicator mLineIndicator;
    private AutoScrollViewPager autoScrollViewPager;
    /**
     * Holds the banner pager and its indicator; only its inner headerView is shown or hidden, so
     * the list header itself stays in place.
     */
    private View mHeaderView;
    private BannerImageAdapter bannerAdapter;
    private HomeTripAdapter mAdapter;
    private UploadUserActivityListAdapter mUploadAdapter;
    private View uploadHeadView;
    private ListView uploadListView;



    public HomeListFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

    }


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_home_list;
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.mPullToRefreshListView);

        // Inflated with no parent because it is attached as a ListView header rather than to a
        // container.
        mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.layout_activity_header, null);
        autoScrollViewPager = (AutoScrollViewPager) mHeaderView.findViewById(R.id.autoScrollViewPager);
        autoScrollViewPager.setWHRatio(2f);
        autoScrollViewPager.setInterval(3000);
        bannerAdapter = new BannerImageAdapter(getActivity(), null);
        autoScrollViewPager.setAdapter(bannerAdapter);
        autoScrollViewPager.setBorderAnimation(true);

        mLineIndicator = (LinePageIndicator) mHeaderView.findViewById(R.id.indicator);
        mLineIndicator.setViewPager(autoScrollViewPager);
        mLineIndicator.setSelectedColor(Color.parseColor("#FFFFFF"));
        mLineIndicator.setUnselectedColor(Color.parseColor("#80000000"));
        // Both headers are added before setAdapter below, which older ListView versions require.
        mPullToRefreshListView.getListView().addHeaderView(mHeaderView);

        // The banner starts hidden and is shown only by updateBannerView once adverts report a
        // non-zero count.
        hiddenBannerView();

        uploadHeadView = getActivity().getLayoutInflater().inflate(R.layout.header_user_activity_view, null);
        uploadListView = (ListView) uploadHeadView.findViewById(R.id.listview);
        mUploadAdapter = new UploadUserActivityListAdapter(getActivity(), null);
        uploadListView.setAdapter(mUploadAdapter);
        mPullToRefreshListView.getListView().addHeaderView(uploadHeadView);

        // Fills the upload header from Realm before any network call, so pending uploads appear
        // immediately.
        firstLoadUploadCacheData();

        mAdapter = new HomeTripAdapter(getActivity(), null);
        mPullToRefreshListView.getListView().setAdapter(mAdapter);
        mPullToRefreshListView.showEmptyView(false);
        mPullToRefreshListView.setDataSourceListener(this);
        mPullToRefreshListView.showLoadingView(true);


        // The advert request and the first timeline load run independently; either may finish
        // first.
        getAdvertisementInfo();
        mPullToRefreshListView.loadingReloadData();
    }

    @Override
    public void loadData() {

        ObjectArrayRequest<HomeUserActivityModel> request = AppClientManager.getTimeLines(mPullToRefreshListView.mPageIndex, new ObjectArrayRequest.ObjectArrayListener<HomeUserActivityModel>() {
            @Override
            public void onResponse(final List<HomeUserActivityModel> response) {

                List<Long> ids = new ArrayList<Long>();
                // A set, so a user who posted several activities on the page is queried once,
                // while ids keeps every activity in page order.
                Set<Long> userIds = new HashSet<>();
                for (HomeUserActivityModel item : response) {
                    ids.add(item.activity.id);
                    userIds.add(item.activity.user.id);
                }
                // Both follow-up requests are queued before the adapter gets this page; their
                // callbacks update the same model objects and the adapter later.
                getFollowStateByPage(new ArrayList<>(userIds));
                getStatuses(ids, response);

                if (mPullToRefreshListView.mPageIndex == 1) {

                    mAdapter.setContents(response);
                } else {
                    mAdapter.addAll(response);
                }
                mAdapter.notifyDataSetChanged();
                // Another page is offered only when this one came back full. For example, if
                // DEFAULT_LOAD_ITEM_COUNT were 20, a 20-item page allows load-more and a 13-item
                // page ends paging.
                boolean hasMore = (response != null && response.size() == PullToRefreshListView.DEFAULT_LOAD_ITEM_COUNT);
                mPullToRefreshListView.loadDataComplete(hasMore);
                mPullToRefreshListView.mPageIndex++;

            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<HomeUserActivityModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean isCacheResponse) {
                mPullToRefreshListView.loadDataComplete(false);
            }
        });
        // On page 1 the old rows are cleared before the request is queued; the scroll to the top
        // is posted so it runs after the list has handled the reset.
        if (mAdapter != null && mPullToRefreshListView.mPageIndex == 1) {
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

    /**
     * Same request as loadData; the current page index alone decides which page is fetched.
     */
    @Override
    public void loadMoreData() {
        LogUtils.d("loadMoreData");
        loadData();
    }

    @Override
    public void refreshData() {
        // A refresh also fetches the adverts again, so banner and timeline reload together.
        getAdvertisementInfo();
        loadData();
    }

    /**
     * Sends one GET for all given user ids and passes the ids from the response's data array to
     * the adapter. For ids [3, 7] the path is "follows.json?followable_ids=3,7". An empty list
     * sends nothing, JSON errors are only printed, and request errors are ignored.
     */
    public void getFollowStateByPage(List<Long> ids) {
        if (ids.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("follows.json?followable_ids=");
        sb.append(TextUtils.join(",", ids));

        AppClientManager.addToRequestQueue(AppClientManager.doRequest(Request.Method.GET, sb.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {


                    HashSet<Long> followUserIds = new HashSet<>();
                    JSONArray jsonArray = response.getJSONArray("data");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        long id = obj.getLong("id");
                        followUserIds.add(id);
                    }
                    mAdapter.addFollowsIds(followUserIds);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }), "getFollowStateByPage");

    }

    /**
     * Fetches like and comment state for the page's activities and copies it onto the matching
     * models, then redraws the list. For ids [5, 9] the path ends "target_ids=5,9". Nothing is
     * sent for an empty id list or null models.
     */
    private void getStatuses(final List<Long> ids, final List<HomeUserActivityModel> models) {

        if (ids.size() == 0 || models == null) {
            return;
        }
        ObjectArrayRequest<StatusModel> request = AppClientManager.getUserActivityStatus("statuses.json?target_type=UserActivity&target_ids=" + TextUtils.join(",", ids), new ObjectArrayRequest.ObjectArrayListener<StatusModel>() {
            @Override
            public void onResponse(List<StatusModel> response) {

                if (response == null || models == null) {
                    return;
                }
                // Each matched status is removed and the scan breaks at once, so the removal never
                // disturbs the running index. Later models also scan a shorter list. For example,
                // with statuses [5, 9] and models [9, 5], the first model matches at index 1, and
                // the second then matches 5 at index 0.
                for (HomeUserActivityModel model : models) {
                    // 黑科技,找到了就删。
                    int index = 0;
                    for (StatusModel statuse : response) {
                        if (statuse.id == model.activity.id) {
                            model.activity.likesCount = statuse.likes_count;
                            model.activity.commentsCount = statuse.comments_count;
                            model.activity.current_user_liked = statuse.current_user_liked;
                            model.activity.current_user_commented = statuse.current_user_commented;
                            response.remove(index);
                            break;
                        }
                        index++;
                    }
                }
                mAdapter.notifyDataSetChanged();


            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<StatusModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean isCacheResponse) {
            }
        });
        AppClientManager.addToRequestQueue(request, "get_status_from_home");
    }

    /**
     * Success and failure both go to updateBannerView; failure passes null so the banner is
     * rebuilt with no adverts.
     */
    public void getAdvertisementInfo() {
        ObjectArrayRequest<AdvertModel> request =
                AppClientManager.getAdverts(false, new ObjectArrayRequest.ObjectArrayListener<AdvertModel>() {
                    @Override
                    public void onResponse(List<AdvertModel> responses) {
                        updateBannerView(responses);
                    }
                }, new ObjectArrayRequest.ObjectArrayErrorListener<AdvertModel>() {
                    @Override
                    public void onRequestError(VolleyError error, boolean isCacheResponse) {
                        updateBannerView(null);
                    }
                });
        AppClientManager.addToRequestQueue(request, "getAdverts");
    }


    private void showBannerView() {
        mHeaderView.findViewById(R.id.headerView).setVisibility(View.VISIBLE);
    }

    private void hiddenBannerView() {
        mHeaderView.findViewById(R.id.headerView).setVisibility(View.GONE);
    }


    /**
     * Loads the adverts into the banner adapter and branches on its count. A count above 0 shows
     * the banner, and the line indicator appears only when there are at least two pages.
     * Auto-scroll is posted so it starts after the pager is laid out. A count of 0 hides the
     * banner. The timeline adapter is notified in both cases so the list re-measures its headers.
     */
    public void updateBannerView(List<AdvertModel> advertisementModels) {

        bannerAdapter.setContentItems(advertisementModels);
        if (bannerAdapter.getCount() > 0) {
            showBannerView();
            mLineIndicator.setVisibility(View.VISIBLE);
            if (bannerAdapter.getCount() == 1) {
                mLineIndicator.setVisibility(View.GONE);
            }
            autoScrollViewPager.post(new Runnable() {
                @Override
                public void run() {
                    autoScrollViewPager.startAutoScroll(4000);
                }
            });
            if (mLineIndicator != null) {
                mLineIndicator.notifyDataSetChanged();
            }
        } else {
            hiddenBannerView();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads every upload whose uploadState is not 1 and sets each to 2 before showing them in the
     * upload header.
     */
    private void firstLoadUploadCacheData() {
        RealmResults<RealmActivityObject> realmActivityModels = RealmHelper.getInstance().getRealm()
                .where(RealmActivityObject.class)
                .notEqualTo("uploadState", 1)
                .findAll();

        // Sorts in place with the ascending flag false, so the highest userActivityId comes first.
        realmActivityModels.sort("userActivityId", false);
        List<RealmActivityObject> tempList = new ArrayList<>();
        for (int i = 0; i < realmActivityModels.size(); i++) {
            RealmActivityObject realmActivityObject = realmActivityModels.get(i);
            // Each state change runs in its own Realm transaction, because managed objects can
            // only be changed inside one.
            RealmHelper.getInstance().getRealm().beginTransaction();
            realmActivityObject.setUploadState(2);
            RealmHelper.getInstance().getRealm().commitTransaction();
            tempList.add(realmActivityObject);
        }

        mUploadAdapter.setContents(tempList);
        mUploadAdapter.notifyDataSetChanged();


    }

    /**
     * Rereads uploads in state 0 or 2, newest userActivityId first, and replaces the upload
     * header's rows with a plain list copy.
     */
    private void reloadUserActivityUploadState() {
        RealmResults<RealmActivityObject> realmActivityModels = RealmHelper.getInstance().getRealm()
                .where(RealmActivityObject.class)
                .equalTo("uploadState", 0)
                .or()
                .equalTo("uploadState", 2)
                .findAll();

        realmActivityModels.sort("userActivityId", false);

        List<RealmActivityObject> tempList = new ArrayList<RealmActivityObject>();
        for (RealmActivityObject object : realmActivityModels) {
            tempList.add(object);
        }
        mUploadAdapter.setContents(tempList);
        mUploadAdapter.notifyDataSetChanged();
    }

    /**
     * EventBus delivers events to methods named onEvent by parameter type; each upload event
     * rebuilds the upload header.
     */
    public void onEvent(PhotoProgress data) {
        LogUtils.d(String.format("%d____%d_____%d", data.id, data.totalCount, data.errorCount));
        reloadUserActivityUploadState();
    }
    public void onEvent(PhotoSuccess data) {
        reloadUserActivityUploadState();
    }

    /**
     * A trip list update also restarts the timeline from its first page and reloads the banner.
     */
    public void onEvent(TripListUpdate data) {
        reloadUserActivityUploadState();
        mPullToRefreshListView.beginReloadData();
        getAdvertisementInfo();
    }

}
