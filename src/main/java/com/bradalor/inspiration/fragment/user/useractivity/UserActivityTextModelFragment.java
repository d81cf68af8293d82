/*
 * Shows the logged-in user's trips as sections, with each trip's activities as its rows, and opens
 * a trip detail screen for a tapped activity. loadData requests the trips, and fillData hands
 * them, or an empty list for null, to FeaturedTripModelAdapter. onItemClick maps the list's flat
 * position to a section and an in-section position through SectionedBaseAdapter, unwrapping
 * HeaderViewListAdapter first when the list has wrapped the adapter. TripListUpdate and TripDelete
 * events, received through the EventBus registration in onCreate, reload the list.
 */
package com.bradalor.inspiration.fragment.user.useractivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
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
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.model.V1.FeaturedTripModel;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.event.TripDelete;
import com.bradalor.inspiration.model.event.TripListUpdate;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.view.PinnedHeaderListView.SectionedBaseAdapter;
import com.bradalor.inspiration.view.UIUtils;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserActivityTextModelFragment extends StickyListFragment implements PTRDataSourceListener, AdapterView.OnItemClickListener {


    /**
     * Serves as the list's adapter and is also used in onItemClick for section and item lookups.
     */
    FeaturedTripModelAdapter mActivityAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If registration throws, the stack trace is printed and the fragment runs without
        // receiving events.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivityAdapter = new FeaturedTripModelAdapter(getActivity());

        mPullToRefreshListView.getListView().setAdapter(mActivityAdapter);
        // There is no top padding, and the bottom padding adds the action bar height to the
        // default padding.
        mPullToRefreshListView.getListView().setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.default_padding) + UIUtils.calculateActionBarSize(getActivity()));
        mPullToRefreshListView.getListView().setDividerHeight(0);

        mPullToRefreshListView.setDataSourceListener(this);
        mPullToRefreshListView.getListView().setOnItemClickListener(this);
        mPullToRefreshListView.showLoadingView(true);
        mPullToRefreshListView.getRefreshLayout().setEnabled(false);
        // Lets the list pass its scrolling to a nested-scrolling parent.
        ViewCompat.setNestedScrollingEnabled(mPullToRefreshListView.getListView(), true);
        mPullToRefreshListView.showEmptyView(false);

        loadData();
    }


    @Override
    public void loadData() {
        // The same login gate applies, with no request made when logged out.
        if (UserManager.getInstance().isLogined()) {
            AppClientManager.addToRequestQueue(AppClientManager.getUserSelfTrips(new ObjectArrayRequest.ObjectArrayListener<FeaturedTripModel>() {
                @Override
                public void onResponse(List<FeaturedTripModel> response) {
                    fillData(response);
                    mPullToRefreshListView.loadDataComplete(false);
                }
            }, new ObjectArrayRequest.ObjectArrayErrorListener<FeaturedTripModel>() {
                @Override
                public void onRequestError(VolleyError error, boolean isFromCache) {
                    mPullToRefreshListView.loadDataComplete(false);
                }
            }), "get_my_trip_menu");
        }
    }

    @Override
    public void loadMoreData() {

    }

    @Override
    public void refreshData() {
        loadData();
    }

    /**
     * configData always receives a non-null list, so a null response shows an empty list.
     */
    private void fillData(List<FeaturedTripModel> response) {
        List<FeaturedTripModel> passData;
        if (response == null) {
            passData = new ArrayList<>();
        } else {
            passData = response;
        }
        mActivityAdapter.configData(passData);
        mActivityAdapter.notifyDataSetChanged();
    }

    public void onEvent(TripListUpdate event) {
        loadData();
    }

    public void onEvent(TripDelete event) {
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
        SectionedBaseAdapter adapter;
        // The check uses an exact class match, so any other adapter type goes straight to the
        // direct cast below.
        if (adapterView.getAdapter().getClass().equals(HeaderViewListAdapter.class)) {
            HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) adapterView.getAdapter();
            adapter = (SectionedBaseAdapter) wrapperAdapter.getWrappedAdapter();

        } else {
            adapter = (SectionedBaseAdapter) adapterView.getAdapter();
        }
        int section = adapter.getSectionForPosition(rawPosition);
        int position = adapter.getPositionInSectionForPosition(rawPosition);

        // A position of -1 is ignored, so that click does nothing.
        if (position != -1) {
            UserActivityModel userActivityModel = mActivityAdapter.getItem(section, position);
            // A null item at a valid position raises the trip's max_display_count to its activity
            // count and redraws. For example, a trip with 8 activities gets max_display_count 8.
            if (userActivityModel == null) {
                FeaturedTripModel featuredTripModel = mActivityAdapter.getSectionItem(section);
                featuredTripModel.max_display_count = featuredTripModel.activities.size();
                mActivityAdapter.notifyDataSetChanged();


            } else {
                FeaturedTripModel featuredTripModel = mActivityAdapter.getSectionItem(section);
                List<UserActivityModel> list = new ArrayList<UserActivityModel>();
                list.add(userActivityModel);
                // The detail screen gets a title made from the district name plus a fixed suffix,
                // index 0, and a list holding only the tapped activity.
                ActivityController.openTripDetailActivity(getActivity(), featuredTripModel.district.name + "旅行记", 0, list);

                // Records an analytics event for opening an activity from this list.
                MobclickAgentUtil.onEvent("click_activity_from_mylist", "menu");
            }
        }


    }
}
