/*
 * Shows a pull-to-refresh list of plan destinations fetched from the server, with a placeholder
 * view when the result is empty. onViewCreated configures the list, adapter and click handlers,
 * then starts the first load. loadData queues a request whose success callback hands the list to
 * fillData, which swaps the adapter contents and toggles the placeholder. Pull-to-refresh and
 * three EventBus event types all reuse loadData, and lifted or cancelled scroll gestures are
 * re-posted on the default bus as ScrollState events.
 */
package com.bradalor.inspiration.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.manager.ActivityController;
import com.bradalor.inspiration.adapter.plan.PlanDestinationAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V2.PlanDestination;
import com.bradalor.inspiration.model.event.HomePlanUpdate;
import com.bradalor.inspiration.model.event.LoginStateChanged;
import com.bradalor.inspiration.model.event.UserWishListUpdate;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HomePlanDestinationFragment extends BaseFragment implements PullToRefreshObservableListView.DataSourceListener {

    private PullToRefreshObservableListView pullToRefreshListView;
    private PlanDestinationAdapter mAdapter;

    private View emptyView;
    private View albumView;

    @Override
    public int getLayoutResId() {
        return R.layout.home_plan_destinations_act;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering on the default bus is what makes the three onEvent methods at the end of the
        // class receive posted events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing the fragment as well as the context gives the adapter a reference back to this
        // fragment.
        mAdapter = new PlanDestinationAdapter(getContext(), this);
        pullToRefreshListView = (PullToRefreshObservableListView) view.findViewById(R.id.mPullToRefreshListView);
        pullToRefreshListView.setDataSourceListener(this);
        // The loading indicator stays up until one of the loadData callbacks calls
        // loadDataComplete.
        pullToRefreshListView.showLoadingView(true);
        pullToRefreshListView.getRefreshLayout().setEnabled(true);
        pullToRefreshListView.getListView().setAdapter(mAdapter);
        pullToRefreshListView.getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_small_padding));

        emptyView = view.findViewById(R.id.wishEmptyView);
        pullToRefreshListView.getListView().setPadding(0, getResources().getDimensionPixelSize(R.dimen.default_padding), 0, 0);
        pullToRefreshListView.getListView().setClipToPadding(false);
        // The list's own empty view is cleared and the widget's empty view hidden, so emptyView is
        // the only placeholder; it starts hidden and only fillData or checkDataEmpty make it
        // visible.
        pullToRefreshListView.getListView().setEmptyView(null);
        pullToRefreshListView.showEmptyView(false);
        emptyView.setVisibility(View.GONE);

        // albumView sits inside emptyView, so it can only be seen and tapped while the placeholder
        // is showing.
        albumView = emptyView.findViewById(R.id.albumView);

        // The image and albumView open the same album and log the same analytics event.
        emptyView.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityController.openAlbumActivity(getActivity(), 37L);
                MobclickAgentUtil.onEvent("click_guide_placeholder");

            }
        });

        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityController.openAlbumActivity(getActivity(), 37L);
                MobclickAgentUtil.onEvent("click_guide_placeholder");
            }
        });

        Activity parentActivity = getActivity();
        // The activity's layout must contain R.id.root as a ViewGroup, or the cast or lookup fails
        // here.
        pullToRefreshListView.getListView().setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.root));

        pullToRefreshListView.getListView().setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                // Only non-null scroll states are posted, so ScrollState subscribers never receive
                // null.
                if (scrollState != null) {
                    EventBus.getDefault().post(scrollState);
                }
            }
        });

        pullToRefreshListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with no item or no destination are ignored and log nothing.
                PlanDestination item = (PlanDestination) mAdapter.getItem(position);
                if (item != null && item.destination != null) {
                    ActivityController.openPlanListActivity(getActivity(), item.destination, true);
                    MobclickAgentUtil.onEvent("view_plan", "home_list");
                }
            }
        });
        loadData();
    }

    @Override
    public void loadData() {
        // Both callbacks call loadDataComplete, so the loading or refresh indicator stops on
        // success and on failure; on error the current contents and placeholder are left as they
        // were.
        AppClientManager.addToRequestQueue(AppClientManager.getPlanDestinations(new ObjectArrayRequest.ObjectArrayListener<PlanDestination>() {
            @Override
            public void onResponse(List<PlanDestination> response) {
                pullToRefreshListView.loadDataComplete(false);
                fillData(response);
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<PlanDestination>() {
            @Override
            public void onRequestError(VolleyError error, boolean cacheDelivered) {
                pullToRefreshListView.loadDataComplete(false);
            }
        }), "getPlanDestinations");
    }

    /**
     * Only acts when the adapter is null or empty, showing the placeholder and resetting contents
     * to null; with any items present it changes nothing, so it never hides the placeholder.
     */
    public void checkDataEmpty() {
        if (mAdapter.getContents() == null || mAdapter.getContents().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            mAdapter.setContents(null);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null response and an empty list are handled alike, e.g. 0 items leaves the adapter null
     * with the placeholder visible, while 3 items fill the adapter and hide the placeholder.
     */
    private void fillData(List<PlanDestination> data) {
        if (data == null || data.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            mAdapter.setContents(null);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setContents(data);
            mAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * There is no paging, so reaching the end of the list triggers nothing.
     */
    @Override
    public void loadMoreData() {

    }

    @Override
    public void refreshData() {
        // A pull-to-refresh re-runs the same full request as the first load.
        loadData();
    }

    /**
     * Each event handler ignores its payload and reloads the whole list from the server.
     */
    public void onEvent(UserWishListUpdate o) {
        loadData();
    }

    public void onEvent(LoginStateChanged o) {
        loadData();
    }

    public void onEvent(HomePlanUpdate o) {
        loadData();
    }
}
