/*
 * Lists one user's trip records under a parent district, grouped into sections by date and last
 * district. A pull-to-refresh list's load, load-more and refresh callbacks all run getData. Each
 * response triggers a status fetch and, when someone is logged in, a follow-state lookup for its
 * authors. It then replaces or extends the adapter rows, which are re-sorted by made time. The
 * inner adapter uses the follow ids and neighbouring rows' section titles to decide what each row
 * shows, and a login change restarts at page 1.
 */
package com.bradalor.inspiration.activities.trip;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.UserActivityAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.V1.destination.District;
import com.bradalor.inspiration.model.event.LoginStateChanged;
import com.bradalor.inspiration.ui.TripViewHolder;
import com.bradalor.inspiration.utils.DateUtils;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripListActivity extends BaseActivity implements PTRDataSourceListener {

    private TripListAdapter mAdapter;
    private PullToRefreshListView mPullToRefreshListView;

    private long userId;
    /**
     * Both ids come from the extras and are sent with every page request.
     */
    private long parent_district_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_trip_list);
        EventBus.getDefault().register(this);
        configToolBar();
        setTitle(getStringFromBundle("title"));
        userId = getLongFromBundle("userId");
        parent_district_id = getLongFromBundle("parent_district_id");
        mAdapter = new TripListAdapter(this, null);
        mAdapter.setNeedDisplayInspirationView(false);
        // In this list every row is expanded and the inspiration view is hidden.
        mAdapter.setExpandAll(true);
        mPullToRefreshListView = (PullToRefreshListView) findView(R.id.mPullToRefreshListView);
        mPullToRefreshListView.getListView().setAdapter(mAdapter);
        mPullToRefreshListView.showEmptyView(false);
        mPullToRefreshListView.setDataSourceListener(this);
        mPullToRefreshListView.showLoadingView(true);
        mPullToRefreshListView.loadingReloadData();
    }

    private void getData() {
        ObjectArrayRequest request = AppClientManager.getUserActivityParentDistrictId(userId, parent_district_id, mPullToRefreshListView.mPageIndex, new ObjectArrayRequest.ObjectArrayListener<UserActivityModel>() {
            @Override
            public void onResponse(List<UserActivityModel> objects) {
                mAdapter.getStatuses(objects);

                // collect the authors to look up their follow state
                HashSet<Long> userIds = new HashSet<>();
                for (UserActivityModel model : objects) {
                    userIds.add(model.user.id);
                }

                getFollowStateByPage(new ArrayList<Long>(userIds));

                if (mPullToRefreshListView.mPageIndex == 1) {
                    mAdapter.setContents(objects);
                } else {
                    mAdapter.addAll(objects);
                }

                // Sorts the list that getContents returns, not just the new page, in ascending
                // made-time order through compareTime.
                Collections.sort(mAdapter.getContents(), new Comparator<UserActivityModel>() {
                    @Override
                    public int compare(UserActivityModel lhs, UserActivityModel rhs) {
                        return compareTime(lhs.getMadeTime(),rhs.getMadeTime());
                    }
                });

                // a full page of 50 means more may follow
                mPullToRefreshListView.loadDataComplete(objects != null && objects.size() == PullToRefreshListView.DEFAULT_LOAD_ITEM_COUNT);
                mAdapter.notifyDataSetChanged();
                // Advanced only on success; an error leaves the index, so the same page is
                // requested again.
                mPullToRefreshListView.mPageIndex++;

            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<UserActivityModel>() {
            @Override
            public void onRequestError(VolleyError volleyError, boolean isCacheResponse) {
                mPullToRefreshListView.loadDataComplete(false);
            }
        });

        // Before a first-page request is queued, the adapter's data is reset and the list is sent
        // to the top. The post defers setSelection(0) until after the current UI pass.
        if (null != mAdapter && mPullToRefreshListView.mPageIndex == 1) {
            mAdapter.resetData();
            mPullToRefreshListView.getListView().post(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.getListView().setSelection(0);
                }
            });

        }
        // The tag includes parent_district_id, so requests for different districts carry different
        // tags.
        AppClientManager.addToRequestQueue(request, "getUserActivityParentDistrictId" + parent_district_id);
    }

    /**
     * Compares two longs without subtracting them, since a long difference cast to int could
     * overflow or flip sign; compareTime(5, 9) gives -1 and compareTime(9, 9) gives 0.
     */
    private int compareTime(long x , long y){
        return (x < y)? -1 : ((x == y)? 0 : 1);
    }

    @Override
    public void loadData() {
        getData();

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
     * Asks the server which of the given authors the logged-in user follows and adds the returned
     * ids to the adapter's follow set. It returns at once, sending nothing, when nobody is logged
     * in or the list is empty.
     */
    public void getFollowStateByPage(List<Long> userIds) {
        if (!UserManager.getInstance().isLogined()) {
            return;
        }
        if (userIds.size() == 0) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        // For ids 3 and 7 the path becomes follows.json?followable_ids=3,7.
        sb.append("follows.json?followable_ids=").append(TextUtils.join(",", userIds));

        JSONRequest request = AppClientManager.doRequest(Request.Method.GET, sb.toString(), null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject object) {
                try {
                    HashSet<Long> userIds = new HashSet<>();
                    // Expects a "data" array whose objects each carry an "id". Ids are gathered
                    // locally first, so a malformed body throws before addFollowsIds and leaves
                    // the follow set unchanged.
                    JSONArray array = object.getJSONArray("data");
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        userIds.add(array.getJSONObject(i).getLong("id"));
                    }
                    mAdapter.addFollowsIds(userIds);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed lookup leaves the follow set as it was, so authors not already in it keep
            // showing the follow prompt.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        AppClientManager.addToRequestQueue(request);

    }

    /**
     * A different login changes both the follow state and which author counts as the current user,
     * so the list restarts from page 1.
     */
    public void onEvent(LoginStateChanged event) {
        mPullToRefreshListView.mPageIndex = 1;
        loadData();
    }


    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(mAdapter)) {
            EventBus.getDefault().unregister(mAdapter);
        }
        super.onDestroy();
    }

    /**
     * Adds per-row decisions on top of UserActivityAdapter's binding: the author block, follow
     * prompt, section header and bottom spacing.
     */
    public class TripListAdapter extends UserActivityAdapter {

        public TripListAdapter(Context context, List<UserActivityModel> content) {
            super(context, content);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = super.getView(position, convertView, parent);
            return convertView;
        }

        @Override
        public void onBindData(UserActivityModel data, TripViewHolder holder, int position) {
            super.onBindData(data, holder, position);
            // The author block appears only on the first row, and only when that author is not the
            // logged-in user.
            holder.userLayout.setVisibility((position == 0 && !MyApplication.getInstance().isMatchLoginUser(data.user.id) ? View.VISIBLE : View.GONE));

            boolean hasFollow = followsIds.contains(data.user.id);
            // The logged-in user's own records count as followed, so no prompt offers to follow
            // oneself.
            if (MyApplication.getInstance().isMatchLoginUser(data.user.id)) {
                hasFollow = true;
            }
            if (!hasFollow) {
                String sex;
                // Gender 0 picks "她", 1 picks "他" and anything else "TA", which fills the "关注%s"
                // prompt.
                switch (data.user.gender) {
                    case 0:
                        sex = "她";
                        break;
                    case 1:
                        sex = "他";
                        break;
                    default:
                        sex = "TA";
                        break;
                }
                holder.followInfoView.setText(String.format("关注%s", sex));
                holder.followInfoView.setVisibility(View.VISIBLE);
            } else {
                holder.followInfoView.setVisibility(View.GONE);
            }

            holder.followInfoView.setTag(data);


            // A section header appears only where the title differs from the previous row's: with
            // titles A, A, B the second row hides its header and the third shows B.
            holder.travelTimeView.setVisibility(View.GONE);
            String currentTitle = getSectionTitle(data);
            String preTitle = getSectionTitle(getItem(position - 1));
            if (!currentTitle.equals(preTitle)) {
                holder.travelTimeView.setVisibility(View.VISIBLE);
                holder.travelTimeView.setText(currentTitle);
            }


            // The bottom gap is dropped only when the next row's title is non-empty and different,
            // closing a section just before the next header. A neighbour whose title is empty, as
            // getSectionTitle returns for null, keeps the gap.
            String nextTitle = getSectionTitle(getItem(position + 1));
            if (StringUtil.isNotEmpty(nextTitle) && !nextTitle.equalsIgnoreCase(currentTitle)) {
                holder.bottomSpaceView.setVisibility(View.GONE);
            } else {
                holder.bottomSpaceView.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Builds "<yyyy.MM.dd date> <last district name>", leaving either part blank when missing.
         * A non-null record always yields at least one space, while null yields "", so a real row
         * never matches a missing neighbour.
         */
        private String getSectionTitle(UserActivityModel model) {
            if (model == null) {
                return "";
            }

            String dateStr = "";
            if (model.getMadeAtDate() != null) {
                dateStr = DateUtils.dateToString(model.getMadeAtDate().getTime(), "yyyy.MM.dd");
            }

            String to = "";
            District district = model.getLastDistrict();
            if (district != null) {
                to = district.name;
            }

            StringBuilder sb = new StringBuilder();
            sb.append(dateStr).append(" ").append(to);

            return sb.toString();
        }
    }
}
