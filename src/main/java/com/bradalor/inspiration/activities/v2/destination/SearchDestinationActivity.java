/*
 * Shows the destinations in a V1 search result for one destinationId, using a list with the
 * pull-to-refresh gesture turned off. Data arrives through loadData. refreshData and loadMoreData
 * do nothing. Tapping a destination opens its card category screen.
 */
package com.bradalor.inspiration.activities.v2.destination;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.search.SearchDestinationListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.SearchResult;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

public class SearchDestinationActivity extends BaseActivity implements PTRDataSourceListener, AdapterView.OnItemClickListener{
	
	private PullToRefreshListView mListView;
	private SearchDestinationListAdapter mAdapter;
	/**
	 * Read from the bundle in onCreate. It is the search parameter and also the whole request tag.
	 */
	private long destinationId;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_nearby_destinations);
		EventBus.getDefault().register(this);

		configToolBar();
		setTitle(getStringFromBundle("title"));
		destinationId = getLongFromBundle("destinationId");
		mListView = (PullToRefreshListView) findView(R.id.mPullToRefreshListView);
		mListView.setDataSourceListener(this);
		mAdapter = new SearchDestinationListAdapter(this, null);
		mListView.getListView().setAdapter(mAdapter);
		mListView.getListView().setOnItemClickListener(this);
		// Turns off the pull gesture, so after the initial load the list is not reloaded by
		// pulling.
		mListView.getRefreshLayout().setEnabled(false);
		mListView.getListView().setDividerHeight(0);
		mListView.showLoadingView(true);
		mListView.loadingReloadData();
	}
	
	@Override
	public void loadData() {
		ObjectRequest<SearchResult> request = AppClientManager.getV1SearchResult(destinationId, new Response.Listener<SearchResult>() {
			@Override
			public void onResponse(SearchResult response) {
				// The response's destinations replace the adapter contents. Success and failure
				// both end the loading state.
				mAdapter.setContents(response.destinations);
				mAdapter.notifyDataSetChanged();
				mListView.loadDataComplete(false);
			}
		}, new ObjectRequest.ObjectErrorListener<SearchResult>() {
			@Override
			public void onRequestError(VolleyError error, boolean fromDiskCache) {
				mListView.loadDataComplete(false);
			}
		});
		// The tag is the bare id, e.g. "42", the same form SubDestinationActivity uses for the
		// same search.
		AppClientManager.addToRequestQueue(request, String.valueOf(destinationId));
	}

	@Override
	public void loadMoreData() {
		
	}

	@Override
	public void refreshData() {
		
	}
	
	public void onEvent(BackToRootActivity event) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// No header views are added here, so position indexes the adapter directly.
		Destination destination = mAdapter.getItem(position);
		ActivityController.openCardCategoryActivity(this, destination);
	}
}
