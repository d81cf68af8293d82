/*
 * Lists the cards of one inspiration category and marks which of them the signed-in user has
 * wished. onCreate subscribes to EventBus and reads the category id from the arguments.
 * onViewCreated sets up the list and adapter and calls loadData. A successful response goes to
 * fillData, which shows the cards and asks getWishState for their wish status. The wished ids are
 * added to the adapter's id set, and WishListUpdate events later toggle single ids in that set.
 */
package com.bradalor.inspiration.fragment.home.card;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.CardListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.model.V1.CardModel;
import com.bradalor.inspiration.model.V1.destination.InspirationCategory;
import com.bradalor.inspiration.model.event.WishListUpdate;
import com.bradalor.inspiration.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardListNewFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private InspirationCategory mCategory;

    private CardListAdapter mAdapter;

    private ListView mListView;

    private long categoryId;

    View loadingView;

    /**
     * The bundle must contain a parcelled "InspirationCategory", because onCreate reads it from
     * the arguments.
     */
    public static Fragment newInstance(Bundle bundle) {
        CardListNewFragment fragment = new CardListNewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.act_card_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        // If the category is missing, categoryId stays 0 and that value is still used for the
        // request.
        mCategory = (InspirationCategory) getArguments().getParcelable("InspirationCategory");
        if (mCategory != null) {
            categoryId = mCategory.id;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.listView);
        loadingView = view.findViewById(R.id.loadingView);

        // The adapter exists before loadData runs, so both response paths can update it.
        mAdapter = new CardListAdapter(getActivity(), null);
        mListView.setAdapter(mAdapter);


        mListView = (ListView) view.findViewById(R.id.listView);

        // A divider height of zero removes the gaps between cards.
        mListView.setDividerHeight(0);

        mListView.setOnItemClickListener(this);
        loadData();
    }

    /**
     * The loading view is hidden on both success and failure, so it disappears after a single
     * attempt either way.
     */
    private void loadData() {
        AppClientManager.addToRequestQueue(AppClientManager.getCollectionCardList(categoryId, new ObjectArrayRequest.ObjectArrayListener<CardModel>() {
            @Override
            public void onResponse(List<CardModel> response) {
                fillData(response);
                loadingView.setVisibility(View.GONE);
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<CardModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean isCache) {
                // Errors are only logged, and the list stays empty.
                LogUtils.d("getCollectionCardList---" + error);
                loadingView.setVisibility(View.GONE);
            }
        }), "getCollectionCardList");
    }

    /**
     * The card ids are collected first. For example, cards 5 and 8 give ids [5, 8], and the wish
     * check is requested for them. The adapter is then updated even when the response is null.
     */
    private void fillData(List<CardModel> response) {
        if (response != null) {
            List<Long> ids = new ArrayList<>();
            for (CardModel item : response) {
                ids.add(item.id);
            }
            getWishState(ids);
        }
        mAdapter.setContents(response);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        CardModel activityDetailModel = mAdapter.getItem(position);
        // The card's id is passed to the detail screen, and getItem's result is used without a
        // null check.
        ActivityController.openCardDetailActivity(getActivity(), activityDetailModel.id);
    }


    /**
     * Returns without a request when the user is not signed in or there are no ids. Otherwise the
     * ids are joined with commas, so [5, 8] produces "wishable_ids=5,8".
     */
    public void getWishState(List<Long> ids) {
        if (!UserManager.getInstance().isLogined() || ids.size() == 0) {
            return;
        }

        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append("wishes.json?wishable_type=InspirationActivity&wishable_ids=").append(TextUtils.join(",", ids));

        AppClientManager.addToRequestQueue(AppClientManager.doRequest(Request.Method.GET, requestUrl.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.d("wishes.json?" + "---" + jsonObject.toString());

                HashSet<Long> followedIds = new HashSet<Long>();
                try {
                    // Each element of the "data" array contributes its "id" to a set, so duplicate
                    // ids collapse into one.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        followedIds.add(item.getLong("id"));
                    }
                    // The ids are handed over only after the whole array has parsed. Any
                    // JSONException therefore adds none of them.
                    mAdapter.addLikesIds(followedIds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }), "getWishState");
    }

    /**
     * Toggles one id in the adapter's set. If wishId 8 is present it is removed, otherwise it is
     * added, and the list is redrawn in both cases.
     */
    public void onEvent(WishListUpdate event) {
        if (mAdapter.ids.contains(event.wishId)) {
            mAdapter.ids.remove(event.wishId);
        } else {
            mAdapter.addLikesIds(event.wishId);
        }
        mAdapter.notifyDataSetChanged();
    }
}
