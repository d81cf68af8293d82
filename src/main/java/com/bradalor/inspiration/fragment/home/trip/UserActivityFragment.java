/*
 * Lists user activities page by page on top of RefreshFragment. onCreate reads the request type
 * and optional id from the arguments. onViewCreated attaches a UserActivityAdapter to the list and
 * calls firstLoad. loadData builds the request path from those arguments and asks for page
 * mPageIndex. It replaces the list on page 1 and appends on later pages, then reports whether
 * another page may exist and advances the page index.
 */
package com.bradalor.inspiration.fragment.home.trip;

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

public class UserActivityFragment extends RefreshFragment {

    /**
     * HomeTripFragment writes the literal "requestType" instead of using this constant, so the two
     * values must stay equal.
     */
    public static final String REQUEST_TPYE_ARG = "requestType";
    public static final String REQUEST_ID_ARG = "requestId";

    private String requestType;

    /**
     * This stays 0 when no id argument is given, which makes loadData use the request type alone
     * as the path.
     */
    private long requestId;

    UserActivityAdapter mAdapter;

    public UserActivityFragment() {
    }

    public static UserActivityFragment newInstance(Bundle bundle) {
        UserActivityFragment fragment = new UserActivityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read here, before onViewCreated triggers the first load that depends
        // on them.
        injectFragmentArguments_();
    }

    // Reads the request type and id from the fragment arguments, if present.
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(REQUEST_TPYE_ARG)) {
                requestType = args.getString(REQUEST_TPYE_ARG);
            }
            if (args.containsKey(REQUEST_ID_ARG)) {
                requestId = args.getLong(REQUEST_ID_ARG);
            }
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new UserActivityAdapter(getActivity(), null);
        getListView().setAdapter(mAdapter);
        // The default padding dimension is used as the gap between rows.
        getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_padding));
        firstLoad();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void loadData() {
        StringBuilder sb = new StringBuilder();
        // With type "city" and id 7 the path becomes ".json?city=7". With id 0 and type
        // "/list.json" the path is just "/list.json".
        if (requestId > 0) {
            sb.append(".json?").append(requestType).append("=").append(requestId);
        } else {
            sb.append(requestType);
        }
        ObjectRequest<FeaturedTripModel> request = AppClientManager.getUserActivitiesByType(sb.toString(), mPageIndex, new Response.Listener<FeaturedTripModel>() {
            @Override
            public void onResponse(FeaturedTripModel response) {

                // Page 1 replaces the list, so a reload from the first page drops the older rows;
                // later pages append.
                if (response != null && mPageIndex == 1) {
                    mAdapter.setContents(response.user_activities);
                } else if (response != null) {
                    mAdapter.addAll(response.user_activities);
                }
                mAdapter.notifyDataSetChanged();
                // More data is assumed only when exactly DEFAULT_LOAD_ITEM_COUNT items arrive. A
                // shorter page or a null response ends paging.
                hasMoreData = response == null || response.user_activities.size() != DEFAULT_LOAD_ITEM_COUNT ? false : true;
                loadDataComplete(hasMoreData);
                // The page index advances only after a successful response, so the load after an
                // error asks for the same page again.
                mPageIndex++;
            }
        }, new ObjectRequest.ObjectErrorListener<FeaturedTripModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean cacheDelivered) {
                // A failed request reports that there is no more data.
                loadDataComplete(false);
            }
        });
        AppClientManager.addToRequestQueue(request);

    }
}
