/*
 * Shows one user's trips as sections of a pinned-header list, where each trip is a section and its
 * activities are the rows. loadData fetches the grouped trips for user_id, and fillData hands them
 * unchanged to FeaturedTripModelAdapter. onItemClick turns the list's raw position back into a
 * section and a row. A null row expands that trip to all of its activities, and any other row
 * opens the trip detail screen for that single activity.
 */
package com.bradalor.inspiration.fragment.user.useractivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.FeaturedTripModelAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.StickyListFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.FeaturedTripModel;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.view.PinnedHeaderListView.SectionedBaseAdapter;
import com.bradalor.inspiration.view.UIUtils;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;

import java.util.ArrayList;
import java.util.List;

public class PeopleUserActivityTextModelFragment extends StickyListFragment implements PTRDataSourceListener, AdapterView.OnItemClickListener{

    FeaturedTripModelAdapter mActivityAdapter;
    public static final String USER_ID = "USER_ID";
    private long user_id;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must hold USER_ID before onCreate runs. A missing key reads as 0.
        user_id = getArguments().getLong(USER_ID);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mActivityAdapter = new FeaturedTripModelAdapter(getActivity());
        mPullToRefreshListView.getListView().setAdapter(mActivityAdapter);
        // Only the bottom gets padding here, default_padding plus the action bar height, while the
        // top stays at 0.
        mPullToRefreshListView.getListView().setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.default_padding) + UIUtils.calculateActionBarSize(getActivity()));
        mPullToRefreshListView.setDataSourceListener(this);
        mPullToRefreshListView.getListView().setOnItemClickListener(this);
        mPullToRefreshListView.showLoadingView(true);
        // Swiping is disabled, so data arrives from the initial load or from refreshData.
        mPullToRefreshListView.getRefreshLayout().setEnabled(false);
        loadData();

    }

    @Override
    public void loadData() {
        // Every request goes out under one fixed tag, whatever user_id is.
        AppClientManager.addToRequestQueue(AppClientManager.getUserTripByUserIdGroup(user_id, new ObjectArrayRequest.ObjectArrayListener<FeaturedTripModel>() {
            @Override
            public void onResponse(List<FeaturedTripModel> response) {
                fillData(response);
                mPullToRefreshListView.loadDataComplete(false);
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<FeaturedTripModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean isLoadLocalData) {
                mPullToRefreshListView.loadDataComplete(false);
            }
        }), "get_people_text_model");
    }

    @Override
    public void loadMoreData() {

    }

    @Override
    public void refreshData() {
        loadData();
    }

    private void fillData(List<FeaturedTripModel> response) {
        // The trips are passed through as received. Sectioning and how many rows each trip shows
        // are left to the adapter.
        mActivityAdapter.setContents(response);
        mActivityAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
        SectionedBaseAdapter adapter;
        // ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are
        // present. This exact-class test unwraps that case, so the cast below reaches the
        // sectioned adapter.
        if (adapterView.getAdapter().getClass().equals(HeaderViewListAdapter.class)) {
            HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) adapterView.getAdapter();
            adapter = (SectionedBaseAdapter) wrapperAdapter.getWrappedAdapter();
        } else {
            adapter = (SectionedBaseAdapter) adapterView.getAdapter();
        }
        // These two calls convert the raw list index into a section index and a row index within
        // that section.
        int section = adapter.getSectionForPosition(rawPosition);
        int position = adapter.getPositionInSectionForPosition(rawPosition);
        // Rows whose in-section position is -1 are ignored, so a tap on them does nothing.
        if (position != -1) {
            UserActivityModel userActivityModel = mActivityAdapter.getItem(section, position);
            if (userActivityModel == null) {
                // A null item is the "show more" row: expand the whole section
                FeaturedTripModel featuredTripModel = mActivityAdapter.getSectionItem(section);
                // For example, a trip with 7 activities and a max_display_count of 3 becomes 7,
                // and the redraw lists every row of that section.
                featuredTripModel.max_display_count = featuredTripModel.activities.size();
                mActivityAdapter.notifyDataSetChanged();
            } else {
                FeaturedTripModel featuredTripModel = mActivityAdapter.getSectionItem(section);
                List<UserActivityModel> list = new ArrayList<UserActivityModel>();
                list.add(userActivityModel);
                // The title is the trip's district name followed by a fixed suffix. The list holds
                // only the tapped activity, and it is passed along with that activity's in-section
                // position.
                ActivityController.openTripDetailActivity(getActivity(), featuredTripModel.district.name + "旅行记", position, list);
            }
        }
    }
}
