/*
 * Shows activity categories in a grid under a pull-to-refresh layout. A pull calls onRefresh,
 * which sets a busy flag and queues a category request. Both the success and error callbacks go
 * through loadDataComplete, which hides the spinner and clears the flag so that the next pull can
 * start a new request. On success the adapter's contents are replaced with the response and the
 * grid is redrawn.
 */
package com.bradalor.inspiration.fragment.home.trip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.InspirationAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.Category;
import com.bradalor.inspiration.view.CustomRefreshLayout;

import java.util.List;

public class InspirationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    CustomRefreshLayout mRefreshLayout;
    GridView mGridView;
    private InspirationAdapter mAdapter;
    /**
     * This is true from the start of a request until its success or error callback runs. It stops
     * onRefresh from queueing a second request while one is in flight.
     */
    private boolean refreshing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_inspiration_view, container, false);
        mRefreshLayout = (CustomRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mGridView = (GridView) rootView.findViewById(R.id.mGridView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts with no contents. Nothing in this class loads data until onRefresh
        // runs.
        mAdapter = new InspirationAdapter(getActivity(), null);
        mRefreshLayout.setOnRefreshListener(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        if (!isRefreshing()) {
            setRefreshing(true);
            loadData();
        }
    }

    public void loadData() {
        // The request is queued under the tag "getActivitiesCategory". Its two callbacks are the
        // only places that end the refresh state.
        AppClientManager.addToRequestQueue(AppClientManager.getActivitiesCategory(new ObjectArrayRequest.ObjectArrayListener<Category>() {
            @Override
            public void onResponse(List<Category> response) {
                // The spinner and busy flag are reset first. The whole list is then replaced, not
                // appended to.
                loadDataComplete();
                mAdapter.setContents(response);
                mAdapter.notifyDataSetChanged();
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<Category>() {
            @Override
            public void onRequestError(VolleyError error, boolean cacheDelivered) {
                loadDataComplete();
            }
        }), "getActivitiesCategory");
    }

    public void loadDataComplete() {
        mRefreshLayout.setRefreshing(false);
        // This clears the guard flag that onRefresh checks, separately from the layout's own
        // spinner state.
        setRefreshing(false);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Category item = mAdapter.getItem(position);
    }
}
