/*
 * Shows the signed-in user's wish list in a pull-to-refresh list and keeps it current as login
 * state and wishes change. onCreate subscribes the fragment to EventBus. onViewCreated builds the
 * adapter and calls updateView, which either starts a reload or clears the list, depending on
 * login. The list view drives loading through the PTRDataSourceListener callbacks, and refreshData
 * reuses loadData. Each load result fills the adapter, ends the list's loading state and decides
 * whether the shared emptyView is shown.
 */
package com.bradalor.inspiration.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.UserWishListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.model.V1.WishObject;
import com.bradalor.inspiration.model.event.LoginStateChanged;
import com.bradalor.inspiration.model.event.UserWishListUpdate;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HomeWishFragment extends BaseFragment implements PTRDataSourceListener {


    private PullToRefreshListView mPullToRefreshListView;
    private UserWishListAdapter mAdapter;

    public View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_wish_view, container, false);

        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.mPullToRefreshListView);
        emptyView = rootView.findViewById(R.id.wishEmptyView);

        // The list's own empty-view handling is switched off, so emptyView is shown or hidden only
        // by this fragment's load and login logic.
        mPullToRefreshListView.getListView().setEmptyView(null);

        // Both empty indicators start hidden, so nothing claims the list is empty before the first
        // load or login check has run.
        emptyView.setVisibility(View.GONE);
        mPullToRefreshListView.showEmptyView(false);

        // Pull-to-refresh is allowed only when logged in. It is set here and again in updateView.
        mPullToRefreshListView.getRefreshLayout().setEnabled(UserManager.getInstance().isLogined());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is created only here, so updateView, loadData and the event handlers depend
        // on the view having been created first.
        mAdapter = new UserWishListAdapter(getActivity());

        mPullToRefreshListView.getListView().setAdapter(mAdapter);
        // Left, right and bottom get the default padding, while the top padding is zero.
        mPullToRefreshListView.getListView().setPadding(getResources().getDimensionPixelSize(R.dimen.default_padding), 0, getResources().getDimensionPixelSize(R.dimen.default_padding)
                , getResources().getDimensionPixelSize(R.dimen.default_padding));

        // The data source is attached before updateView, so the list view already has this
        // fragment to call when the reload starts.
        mPullToRefreshListView.setDataSourceListener(this);

        updateView();
    }

    /**
     * When logged in, this starts a reload through the list view. When logged out, it clears the
     * list, shows the empty view and sends no request.
     */
    private void updateView() {
        mPullToRefreshListView.getRefreshLayout().setEnabled(UserManager.getInstance().isLogined());
        if (UserManager.getInstance().isLogined()) {
            mPullToRefreshListView.beginReloadData();
        } else {
            mAdapter.setContents(null);
            mAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadData() {
        // Only page 1 is ever requested, because loadMoreData does nothing. The string is the tag
        // the request is queued under.
        AppClientManager.addToRequestQueue(AppClientManager.getUserWishTrip(1, new ObjectArrayRequest.ObjectArrayListener<WishObject>() {
            @Override
            public void onResponse(List<WishObject> response) {
                mAdapter.setContents(response);
                mAdapter.notifyDataSetChanged();
                mPullToRefreshListView.loadDataComplete(false);

                // Both a null response and an empty list count as no content. For example, 0
                // wishes gives hasContent false, and emptyView becomes VISIBLE.
                boolean hasContent = response != null && response.size() > 0;

                emptyView.setVisibility(hasContent ? View.GONE : View.VISIBLE);

            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<WishObject>() {
            @Override
            public void onRequestError(VolleyError error, boolean isCache) {
                // On failure the loading state ends and the empty view is shown, while the adapter
                // keeps whatever contents it had before.
                mPullToRefreshListView.loadDataComplete(false);

                emptyView.setVisibility(View.VISIBLE);

            }
        }), "getHomeUserWishTrip");
    }

    @Override
    public void loadMoreData() {

    }

    @Override
    public void refreshData() {
        loadData();
    }

    /**
     * EventBus delivers each event to the onEvent method whose parameter type matches it. A login
     * or logout re-runs updateView, so the refresh gesture and the list follow the new state.
     */
    public void onEvent(LoginStateChanged success) {
        updateView();
    }


    /**
     * This calls loadData directly and skips the login check that updateView applies.
     */
    public void onEvent(UserWishListUpdate event) {
        loadData();
    }


}
