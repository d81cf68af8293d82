/*
 * Shows one album as a list of its contents under a header holding the album's title and summary.
 * onCreate builds the list and header, registers for EventBus events and calls loadData, which
 * fetches the album detail and hands its items to the adapter. When a user is logged in, the
 * success path also starts two follow-up requests. One asks which of the item authors the user
 * follows. The other fetches like, comment and favorite counts, which are written back into the
 * same AlbumContent objects the adapter holds before the list is redrawn. A TripStatusUpdate event
 * repeats the whole load.
 */
package com.bradalor.inspiration.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.AlbumContentListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.model.V1.AlbumContent;
import com.bradalor.inspiration.model.V1.AlbumDetail;
import com.bradalor.inspiration.model.V1.StatusModel;
import com.bradalor.inspiration.model.event.TripStatusUpdate;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumActivity extends BaseActivity {
    /**
     * Stays 0 until onCreate reads the "albumId" extra; it is used both in the detail request and
     * in that request's queue tag.
     */
    private long albumId = 0;
    PullToRefreshListView mPullToRefreshListView;
    AlbumContentListAdapter mAdapter;
    LinearLayout mHeaderView;
    TextView titleView;
    TextView summaryView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_album_act);
        EventBus.getDefault().register(this);
        configToolBar();
        setTitle("氢专题");
        albumId = getLongFromBundle("albumId");
        mPullToRefreshListView = ((PullToRefreshListView) findView(R.id.mPullToRefreshListView));
        // With pull-to-refresh off, data is loaded only from onCreate and from onEvent.
        mPullToRefreshListView.getRefreshLayout().setEnabled(false);
        mPullToRefreshListView.loadingReloadData();
        mPullToRefreshListView.showLoadingView(true);
        mHeaderView = (LinearLayout) getLayoutInflater().inflate(R.layout.album_header_act, null);
        titleView = (TextView) mHeaderView.findViewById(R.id.titleView);
        summaryView = (TextView) mHeaderView.findViewById(R.id.summaryView);
        // The header is added before setAdapter, which ListView required on older platform
        // versions.
        mPullToRefreshListView.getListView().addHeaderView(mHeaderView);
        // Starts with no contents; loadData's response supplies them through setContents.
        mAdapter = new AlbumContentListAdapter(this, null);
        mPullToRefreshListView.getListView().setAdapter(mAdapter);
        loadData();
    }

    /**
     * Queues the album detail request; both the success and error callbacks call
     * loadDataComplete(false), so the loading view is cleared either way.
     */
    private void loadData() {

        ObjectRequest<AlbumDetail> request = AppClientManager.getAlbumDetail(albumId, new Response.Listener<AlbumDetail>() {
            @Override
            public void onResponse(final AlbumDetail response) {
                // Only items with a user_activity contribute ids. Authors are deduplicated by the
                // HashSet, while activity ids keep one entry per item in item order; e.g. items by
                // users 5, 5, 9 with activities 11, 12, 13 give userIds {5, 9} and ids [11, 12,
                // 13].
                if (response.items != null) {
                    List<Long> ids = new ArrayList<>();
                    HashSet<Long> userIds = new HashSet<>();
                    for (AlbumContent model : response.items) {
                        if (model.user_activity != null) {
                            userIds.add((model.user_activity.user.id));
                            ids.add(model.user_activity.id);
                        }
                    }
                    // Both requests are only queued here; their callbacks update objects and the
                    // adapter that receive contents on the lines below.
                    getFollowStateByPage(new ArrayList<Long>(userIds));
                    getStatuses(ids,response.items);
                }
                // Runs even when items is null, so the adapter then gets null contents while the
                // header text is still set.
                mAdapter.setContents(response.items);
                mAdapter.notifyDataSetChanged();
                titleView.setText(response.title);
                summaryView.setText(response.summary);
                mPullToRefreshListView.loadDataComplete(false);
            }

        }, new ObjectRequest.ObjectErrorListener<AlbumDetail>() {
            @Override
            public void onRequestError(VolleyError error, boolean cache) {
                mPullToRefreshListView.loadDataComplete(false);
            }
        });
        // The tag includes the album id, so requests for different albums get different tags.
        AppClientManager.addToRequestQueue(request, "getAlbumDetail" + albumId);
    }

    /**
     * Sends nothing unless a user is logged in and the list is non-empty. With ids [5, 9] the path
     * is "follows.json?followable_ids=5,9". Each object in the response's "data" array contributes
     * its "id" to the adapter's followed set. A malformed body is printed and dropped, and network
     * errors are ignored.
     */
    public void getFollowStateByPage(final List<Long> followIds) {
        if (UserManager.getInstance().isLogined() && followIds.size() != 0) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("follows.json?followable_ids=");
            urlBuilder.append(TextUtils.join(",", followIds));
            Request request = AppClientManager.doRequest(
                    Request.Method.GET,
                    urlBuilder.toString(),
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                HashSet<Long> userIds = new HashSet<>();
                                JSONArray userJSONObjectArray = jsonObject.getJSONArray("data");
                                int userSize = userJSONObjectArray.length();
                                for (int i = 0; i < userSize; i++) {
                                    userIds.add(userJSONObjectArray.getJSONObject(i).getLong("id"));
                                }
                                mAdapter.addFollowsIds(userIds);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    });

            AppClientManager.addToRequestQueue(request, "getFollowStateByPage");
        }
    }


    /**
     * Sends nothing unless a user is logged in, there are ids and models is non-null. With ids
     * [11, 12, 13] the path ends "target_ids=11,12,13". Errors are ignored, leaving the counts the
     * detail response gave.
     */
    private void getStatuses(List<Long> statusIds,final List<AlbumContent> models) {
        if (UserManager.getInstance().isLogined() && statusIds.size() != 0 && models != null) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("statuses.json?target_type=UserActivity&target_ids=");
            urlBuilder.append(TextUtils.join(",", statusIds));
            ObjectArrayRequest<StatusModel> objectArrayRequest = AppClientManager.getUserActivityStatus(urlBuilder.toString(),
                    new ObjectArrayRequest.ObjectArrayListener<StatusModel>() {
                        @Override
                        public void onResponse(List<StatusModel> data) {
                            if (data != null && models!=null) {
                                // For each item with a user_activity, data is scanned for the
                                // status with the same id and six count and flag fields are copied
                                // over. The matched status is then removed so later scans are
                                // shorter. The remove happens inside the for-each, and the
                                // immediate break ends that iteration before the list is read
                                // again.
                                for(AlbumContent albumContent:models) {
                                    if(albumContent.user_activity != null) {
                                        int index = 0;
                                        for (StatusModel model : data) {

                                            if (model.id == albumContent.user_activity.id) {
                                                albumContent.user_activity.likesCount = model.likes_count;
                                                albumContent.user_activity.current_user_liked = model.current_user_liked;
                                                albumContent.user_activity.commentsCount = model.comments_count;
                                                albumContent.user_activity.current_user_commented = model.current_user_commented;
                                                albumContent.user_activity.favorites_count = model.favorites_count;
                                                albumContent.user_activity.current_user_favorited = model.current_user_favorited;
                                                // index is an int, so this removes by position, and
                                                // that position is the match found by this scan.
                                                data.remove(index);
                                                break;
                                            }
                                            index++;
                                        }
                                    }
                                }
                                // The adapter is notified once, after all items are updated,
                                // rather than once per match.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    },
                    new ObjectArrayRequest.ObjectArrayErrorListener<StatusModel>() {
                        @Override
                        public void onRequestError(VolleyError error, boolean isCacheResponse) {

                        }
                    });
            AppClientManager.addToRequestQueue(objectArrayRequest, "get_status_from_home");
        }
    }


    /**
     * Called by EventBus for each posted TripStatusUpdate; reloads the detail and reissues the
     * follow and status requests.
     */
    public void onEvent(TripStatusUpdate event) {
        loadData();
    }
}
