/*
 * Shows the user's planned destinations as a single list without paging, with a tip header the
 * user can dismiss and a placeholder for the empty state. onViewCreated wires up the
 * pull-to-refresh list, the header, the padding and the click handlers, then calls loadData. Every
 * response goes through fillData, which either fills the adapter or reveals the placeholder. The
 * fragment registers with EventBus in onCreate, and wish-list, login-state and home-plan events
 * each trigger a fresh load, while the end of each scroll gesture is posted on the bus as a
 * ScrollState.
 */
package com.bradalor.inspiration.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.plan.PlanDestinationAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.event.HomePlanUpdate;
import com.bradalor.inspiration.model.event.LoginStateChanged;
import com.bradalor.inspiration.model.event.UserWishListUpdate;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HomePlanFragment extends BaseFragment implements PTRDataSourceListener {

    private PullToRefreshObservableListView pullToRefreshListView;
    private PlanDestinationAdapter mAdapter;
    private View albumView;
    private View emptyView;

    @Override
    public int getLayoutResId() {
        return com.bradalor.inspiration.R.layout.home_plan_destinations_act;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new PlanDestinationAdapter(getContext(), this);

        pullToRefreshListView = (PullToRefreshObservableListView) view.findViewById(R.id.mPullToRefreshListView);
        pullToRefreshListView.setDataSourceListener(this);
        pullToRefreshListView.showLoadingView(true);
        pullToRefreshListView.getRefreshLayout().setEnabled(true);

        pullToRefreshListView.getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_small_padding));

        // The layout's own placeholder replaces the list's built-in empty view, which is cleared
        // here so that only fillData and checkDataEmpty decide when it shows.
        emptyView = view.findViewById(R.id.wishEmptyView);
        pullToRefreshListView.getListView().setClipToPadding(false);
        pullToRefreshListView.getListView().setEmptyView(null);
        pullToRefreshListView.showEmptyView(false);
        emptyView.setVisibility(View.GONE);
        albumView = emptyView.findViewById(R.id.albumView);
        emptyView.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same album as the tip header and albumView handlers, and logs the tap
                // as a placeholder click.
                ActivityController.openAlbumActivity(getActivity(), 37L);

                MobclickAgentUtil.onEvent("click_guide_placeholder");
            }
        });

        // The top padding depends on the tip header: it is 0 while the header is shown and one
        // padding without it, and the bottom is always five times padding, so 16px gives 0/80 or
        // 16/80.
        final int padding = getResources().getDimensionPixelSize(R.dimen.default_padding);

        // 增加tip
        boolean showTipHeader = getSharedPrefHelper().getBoolean(R.string.show_home_plan_list_header_tip, true);

        // The preference defaults to true, so the header appears until the user has dismissed it
        // once.
        if (showTipHeader) {
            View tipHeaderView = getActivity().getLayoutInflater().inflate(R.layout.base_tip_view, null);

            tipHeaderView.setVisibility(View.VISIBLE);

            TextView textInfo = (TextView) tipHeaderView.findViewById(R.id.textInfo);
            TextView knowText = (TextView) tipHeaderView.findViewById(R.id.knowText);

            textInfo.setText(R.string.home_plan_list_header_tip);

            // The link label is drawn underlined through Html.fromHtml.
            knowText.setText(Html.fromHtml("<u>点击查看</u>"));

            final View tipLayout = tipHeaderView.findViewById(R.id.tipLayout);

            // Dismissing hides the tip layout but leaves the header row in the list. It stores
            // false so that later views skip the header, opens the album, and restores the top
            // padding that the header no longer provides.
            tipHeaderView.findViewById(R.id.knowItView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipLayout.setVisibility(View.GONE);
                    getSharedPrefHelper().applyBoolean(R.string.show_home_plan_list_header_tip, false);

                    ActivityController.openAlbumActivity(getActivity(), 37L);
                    pullToRefreshListView.getListView().setPadding(0, padding, 0, padding * 5);

                    MobclickAgentUtil.onEvent("click_guide_barbutton");
                }
            });

            // The header is added before setAdapter, which ListView requires on platforms before
            // Android 4.4.
            pullToRefreshListView.getListView().addHeaderView(tipHeaderView);
            pullToRefreshListView.getListView().setPadding(0, 0, 0, padding * 5);
        } else {
            pullToRefreshListView.getListView().setPadding(0, padding, 0, padding * 5);
        }

        pullToRefreshListView.getListView().setAdapter(mAdapter);

        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityController.openAlbumActivity(getActivity(), 37L);
                MobclickAgentUtil.onEvent("click_guide_placeholder");
            }
        });

        Activity parentActivity = getActivity();
        // Hands the activity's root view to the observable list as the view group for touch
        // interception.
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
                // Only non-null end-of-gesture states are posted on EventBus for subscribers.
                if (scrollState != null) {
                    EventBus.getDefault().post(scrollState);
                }
            }
        });

        pullToRefreshListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Click positions include header rows, so the header count is subtracted; with the
                // tip header shown, row 1 maps to plan 0.
                PlanDay plan = mAdapter.getItem(position - pullToRefreshListView.getListView().getHeaderViewsCount());

                // Plans without a destination are not opened.
                if (plan != null && plan.destination != null) {
                    ActivityController.openPlanListActivity(getActivity(), plan.destination,true);
                    MobclickAgentUtil.onEvent("view_plan", "home_list");
                }
            }
        });

        loadData();
    }

    @Override
    public void loadData() {
        ObjectArrayRequest<PlanDay> objectArrayRequest = AppClientManager.getPlanDestinations(new ObjectArrayRequest.ObjectArrayListener<PlanDay>() {
            @Override
            public void onResponse(List<PlanDay> planDays) {
                // The list never pages, so both success and failure report that no more data
                // follows.
                pullToRefreshListView.loadDataComplete(false);
                fillData(planDays);
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<PlanDay>() {
            @Override
            public void onRequestError(VolleyError error, boolean cacheDelivered) {
                pullToRefreshListView.loadDataComplete(false);
            }
        });
        AppClientManager.addToRequestQueue(objectArrayRequest, "getPlanDestinations");
    }

    /**
     * Left empty because loadData always reports that no further pages exist.
     */
    @Override
    public void loadMoreData() {

    }

    @Override
    public void refreshData() {
        loadData();
    }

    /**
     * Acts only when the adapter holds no plans; when plans are present the placeholder stays as
     * it is.
     */
    public void checkDataEmpty() {
        if (mAdapter.getContents() == null || mAdapter.getContents().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            mAdapter.setContents((List<PlanDay>) null);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void fillData(List<PlanDay> planDays) {
        // A null or empty response clears the adapter and shows the placeholder; otherwise the
        // placeholder is hidden after the new plans are bound.
        if (planDays == null || planDays.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            mAdapter.setContents((List<PlanDay>) null);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setContents(planDays);
            mAdapter.notifyDataSetChanged();

            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * EventBus delivers events to these onEvent methods by parameter type, and each of the three
     * reloads the whole list.
     */
    public void onEvent(UserWishListUpdate update) {
        loadData();
    }

    public void onEvent(LoginStateChanged update) {
        loadData();
    }

    public void onEvent(HomePlanUpdate update) {
        loadData();
    }

}
