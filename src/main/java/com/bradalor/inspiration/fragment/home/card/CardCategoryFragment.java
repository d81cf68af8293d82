/*
 * Lists the inspiration categories for a destination and opens the card list for the category the
 * user taps. onCreate reads the destination and day ids from the arguments. onCreateView lets the
 * base class build the layout named by getLayoutResId and injects the list view. onViewCreated
 * wires the adapter and listeners and then starts the first load. loadData requests the categories
 * for district_id and hands them to the adapter. refreshData reuses loadData, and loadMoreData
 * does nothing, so there is no paging.
 */
package com.bradalor.inspiration.fragment.home.card;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.DestinationCategoryAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.destination.InspirationCategory;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class CardCategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener, PTRDataSourceListener {

    @InjectView(R.id.mPullToRefreshListView)
    public PullToRefreshListView mPullToRefreshListView;

    public long dayId;
    public long district_id;

    private DestinationCategoryAdapter mAdapter;

    /**
     * Arguments must carry "destinationId" and "dayId", since onCreate reads them from this
     * bundle.
     */
    public static Fragment newInstance(Bundle bundle) {
        CardCategoryFragment fragment = new CardCategoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The category request is keyed by district_id, which is filled from the "destinationId"
        // argument.
        district_id = getLongFromBundle("destinationId");
        dayId = getLongFromBundle("dayId");

    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_card_category;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Injection must happen here, before onViewCreated dereferences mPullToRefreshListView.
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts with no contents until the first response arrives.
        mAdapter = new DestinationCategoryAdapter(getActivity(), null);
        mPullToRefreshListView.getListView().setAdapter(mAdapter);
        int padding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        // The top padding is half the default. For example, a 16px default gives 16, 8, 16, 16 for
        // left, top, right and bottom.
        mPullToRefreshListView.getListView().setPadding(padding, padding / 2, padding, padding);
        mPullToRefreshListView.getListView().setOnItemClickListener(this);
        mPullToRefreshListView.getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));


        mPullToRefreshListView.setDataSourceListener(this);

        // The loading view is shown first, then the reload starts through the list view, which
        // calls back into this fragment as its data source.
        mPullToRefreshListView.showLoadingView(true);
        mPullToRefreshListView.loadingReloadData();
    }

    @Override
    public void loadData() {
        AppClientManager.addToRequestQueue(AppClientManager.getActivitiesCollections(district_id, new ObjectArrayRequest.ObjectArrayListener<InspirationCategory>() {
            @Override
            public void onResponse(List<InspirationCategory> response) {
                mAdapter.setContents(response);
                mAdapter.notifyDataSetChanged();
                // Completion is reported only after the adapter has been updated.
                mPullToRefreshListView.loadDataComplete(false);
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<InspirationCategory>() {
            @Override
            public void onRequestError(VolleyError error, boolean isCache) {
                // A failed request ends the loading state and leaves the previously shown
                // categories in place.
                mPullToRefreshListView.loadDataComplete(false);

            }
        }), "getActivitiesCollections");
    }

    @Override
    public void loadMoreData() {

    }

    @Override
    public void refreshData() {
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InspirationCategory category = mAdapter.getItem(position);

        // getItem can return null, and in that case a tap does nothing.
        if (category != null) {
            // dayId is passed along so the opened card list works with the same day this fragment
            // was given.
            ActivityController.openCardListActivity(getActivity(), category, dayId);

            // The analytics event is logged only when a category was actually opened.
            MobclickAgentUtil.onEvent("click_collection");
        }
    }
}
