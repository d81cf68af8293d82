/*
 * Shows a list of inspiration cards near the user in an expandable list and marks which ones are
 * on the user's wish list. onCreate builds the adapter with the stored latitude and longitude,
 * sets up group clicks so that one group opens at a time, and calls getData. A successful response
 * goes to fillData, which hands the cards to the adapter and then calls getWishState with their
 * ids. The wish-state reply and later WishListUpdate events both change the adapter's set of liked
 * ids, so the adapter holds the state they share. The activity registers with EventBus in onCreate
 * so that its onEvent handlers receive posted events.
 */
package com.bradalor.inspiration.activities.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.V2.ExpandCardListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.model.V1.CardModel;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.model.event.WishListUpdate;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyCardListActivity extends BaseActivity {
    private ExpandableListView mListView;
    private ExpandCardListAdapter mAdapter;
    private View loadingView;
    /**
     * Group position from the last click; the click handler collapses it before opening the newly
     * clicked group, so clicking keeps only one group open.
     */
    private int lastClickedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nearby_card_list);
        EventBus.getDefault().register(this);
        configToolBar();
        setTitle("附近旅行灵感");
        mAdapter = new ExpandCardListAdapter(this, null);
        // Coordinates are stored as strings, and a missing value falls back to "0", so the adapter
        // gets 0.0 for that coordinate.
        double latitude = Double.parseDouble(getSharedPrefHelper().getString(R.string.latitude, "0"));
        double longitude = Double.parseDouble(getSharedPrefHelper().getString(R.string.longitude, "0"));
        mAdapter.latitude = latitude;
        mAdapter.longitude = longitude;
        mAdapter.setDisplayDestination(true);
        mListView = (ExpandableListView) findView(R.id.card_list);
        mListView.setGroupIndicator(null);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The state is read before collapsing because collapseGroup below may close this
                // same group. Example: with group 3 open, clicking 3 gives shouldExpand false, so
                // 3 closes and stays closed; clicking 5 closes 3, opens 5 and scrolls it to the
                // top.
                Boolean shouldExpand = !mListView.isGroupExpanded(groupPosition);
                mListView.collapseGroup(lastClickedPosition);
                if (shouldExpand) {
                    mListView.expandGroup(groupPosition);
                    mListView.setSelectionFromTop(groupPosition, 0);
                    MobclickAgentUtil.onEvent("expand_inspiration_cell");
                }
                lastClickedPosition = groupPosition;
                // Returning true consumes the click, so the list does not toggle the group itself
                // on top of the manual expand and collapse above.
                return true;
            }
        });
        loadingView = (View) findView(R.id.loadingView);
        mListView.setAdapter(mAdapter);
        getData();
    }

    public void getData() {
        // The stored user location string is passed to getNearbyCardList; success and failure both
        // hide the loading view.
        AppClientManager.addToRequestQueue(AppClientManager.getNearbyCardList(getSharedPrefHelper().getString(R.string
        .user_location), new ObjectArrayRequest.ObjectArrayListener<CardModel>() {
            @Override
            public void onResponse(List<CardModel> response) {
                fillData(response);
                // The loading view is hidden here on success and by the error listener on
                // failure.
                loadingView.setVisibility(View.GONE);
            }

        }, new ObjectArrayRequest.ObjectArrayErrorListener<CardModel>() {

            @Override
            public void onRequestError(VolleyError error, boolean isCacheResponse) {
                loadingView.setVisibility(View.GONE);
            }
        }), "getNearbyCardList");
    }

    /**
     * The adapter always receives the response, even when it is null. Wish states are requested
     * only for a non-null list, and getWishState also returns early when the list is empty.
     */
    private void fillData(List<CardModel> response) {
        mAdapter.setData(response);
        if (response != null) {
            List<Long> ids = new ArrayList<>();
            for (CardModel item : response) {
                ids.add(item.id);
            }
            getWishState(ids);
        }
    }

    /**
     * For ids [4, 9, 15] this builds the GET path
     * wishes.json?wishable_type=InspirationActivity&wishable_ids=4,9,15, then adds the ids
     * returned in the reply to the adapter's liked set; an empty list sends no request.
     */
    public void getWishState(List<Long> ids) {
        if (ids.size() == 0) return;
        StringBuilder sb = new StringBuilder();
        sb.append("wishes.json?wishable_type=InspirationActivity");
        sb.append("&wishable_ids=").append(TextUtils.join(",", ids));
        AppClientManager.addToRequestQueue(AppClientManager.doRequest(Request.Method.GET, sb.toString(), null, new Response
                .Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("wishes.json?---" + response.toString());
                try {
                    HashSet<Long> followedIds = new HashSet<>();
                    // Each object in the reply's data array contributes its id. A missing key or a
                    // malformed reply throws JSONException before addLikesIds runs, so the adapter
                    // is left unchanged.
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0, count = jsonArray.length(); i < count; i++)
                        followedIds.add(jsonArray.getJSONObject(i).getLong("id"));
                    mAdapter.addLikesIds(followedIds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }), "getWishState");
    }

    // 心愿单变化时同步喜欢状态
    public void onEvent(WishListUpdate event) {
        // A WishListUpdate toggles the id: an id already in the liked set is removed and any other
        // id is added, then the list is redrawn.
        if (mAdapter.ids.contains(event.wishId)) {
            mAdapter.ids.remove(event.wishId);
        } else {
            mAdapter.addLikesIds(event.wishId);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A posted BackToRootActivity event closes this screen.
     */
    public void onEvent(BackToRootActivity event) {
        finish();
    }
}
