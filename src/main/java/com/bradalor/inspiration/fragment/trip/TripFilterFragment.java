/*
 * Loads the filtered trips page by page into a list. onCreate turns the filter arguments into one
 * request path, and onViewCreated attaches the adapter and starts the first load. Each loadData
 * call then fetches page mPageIndex for that path. The response handler fills or extends the
 * adapter, sets hasMoreData and advances mPageIndex, which this class shares with its base class.
 * onDestroy unregisters the adapter from EventBus.
 */
package com.bradalor.inspiration.fragment.trip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.UserActivityAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.fragment.RefreshFragment;
import com.bradalor.inspiration.model.V1.FeaturedTripModel;

import de.greenrobot.event.EventBus;

/**
 * Paged list of the trips that match the filters TripFilterActivity passes: "category_id",
 * "month", "district_id", "poi_id" and "inspiration_activity_id". Each one present with a value
 * above 0 joins the query; with none the whole list is shown.
 */
public class TripFilterFragment extends RefreshFragment {

    /**
     * The order of this array sets the order of the parameters in the query string.
     */
    private static final String[] FILTER_KEYS = {"category_id", "month", "district_id", "poi_id", "inspiration_activity_id"};

    private String requestPath;

    private UserActivityAdapter mAdapter;

    public static TripFilterFragment newInstance(Bundle bundle) {
        TripFilterFragment fragment = new TripFilterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, category 5 gives ".json?category_id=5", and month 4 with district 11 gives
        // ".json?month=4&district_id=11".
        StringBuilder sb = new StringBuilder();
        for (String key : FILTER_KEYS) {
            long value = getLongFromBundle(key);
            // Zero and negative values count as no filter and are left out.
            if (value > 0) {
                sb.append(sb.length() == 0 ? ".json?" : "&").append(key).append("=").append(value);
            }
        }
        // The path is built once here and reused unchanged for every page that loadData requests.
        requestPath = sb.length() == 0 ? "/list.json" : sb.toString();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts with no list, and the first page puts one in through setContents.
        mAdapter = new UserActivityAdapter(getActivity(), null);
        getListView().setAdapter(mAdapter);
        getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_padding));
        firstLoad();
    }

    @Override
    public void loadData() {
        ObjectRequest<FeaturedTripModel> request = AppClientManager.getUserActivitiesByType(requestPath, mPageIndex, new Response.Listener<FeaturedTripModel>() {
            @Override
            public void onResponse(FeaturedTripModel response) {
                if (response == null || response.user_activities == null) {
                    // The load ends with false, as it does on an error, and mPageIndex is not
                    // advanced.
                    loadDataComplete(false);
                    return;
                }
                mAdapter.getStatuses(response.user_activities);
                // Page 1 replaces the contents, later pages are appended.
                if (mPageIndex == 1) {
                    mAdapter.setContents(response.user_activities);
                } else {
                    mAdapter.addAll(response.user_activities);
                }
                mAdapter.notifyDataSetChanged();
                // Only a full page of 50 lets the next page load.
                hasMoreData = response.user_activities.size() == DEFAULT_LOAD_ITEM_COUNT;
                loadDataComplete(hasMoreData);
                // Advanced only after a page has been delivered, so an error or an empty body
                // means the next load asks for the same page again.
                mPageIndex++;
            }
        }, new ObjectRequest.ObjectErrorListener<FeaturedTripModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean cacheDelivered) {
                // cacheDelivered is not read, so every error ends the load the same way.
                loadDataComplete(false);
            }
        });
        AppClientManager.addToRequestQueue(request, "getUserActivitiesByType");
    }

    @Override
    public void onDestroy() {
        // The adapter registers itself with EventBus when it is built.
        if (mAdapter != null && EventBus.getDefault().isRegistered(mAdapter)) {
            EventBus.getDefault().unregister(mAdapter);
        }
        // Unregistering comes before super.onDestroy, so the adapter stops receiving events once
        // the screen is gone.
        super.onDestroy();
    }
}
