/*
 * Lists the destinations from the V1 search result for destinationId, building on
 * BasePullToRefreshActivity, which supplies mPullToRefreshListView. Tapping a destination opens
 * its card category with the dayId from the starting bundle. The screen finishes on either a
 * BackToRootActivity or a BackToPlanMapActivity event.
 */
package com.bradalor.inspiration.activities.v2.destination;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.adapter.search.SearchDestinationListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.activity.BasePullToRefreshActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.SearchResult;
import com.bradalor.inspiration.model.event.BackToPlanMapActivity;
import com.bradalor.inspiration.model.event.BackToRootActivity;

import de.greenrobot.event.EventBus;

public class SubDestinationActivity extends BasePullToRefreshActivity {
	
	private SearchDestinationListAdapter mAdapter;
	private long destinationId;
	/**
	 * Read from the bundle and used only to pass on to openCardCategoryActivity with the tapped
	 * destination.
	 */
	private long dayId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setTitle(getStringFromBundle("title"));
		dayId = getLongFromBundle("dayId");
		destinationId = getLongFromBundle("destinationId");
		mAdapter = new SearchDestinationListAdapter(this, null);
		// The adapter is attached before loadingReloadData, so the response has a list to fill.
		mPullToRefreshListView.getListView().setAdapter(mAdapter);
		mPullToRefreshListView.loadingReloadData();
	}

	@Override
	public void loadData() {
		ObjectRequest<SearchResult> request = AppClientManager.getV1SearchResult(destinationId, new Response.Listener<SearchResult>() {
			@Override
			public void onResponse(SearchResult response) {
				// The response's destinations replace the adapter contents. Success and error both
				// end the load with loadDataComplete(false).
				mAdapter.setContents(response.destinations);
				mAdapter.notifyDataSetChanged();
				mPullToRefreshListView.loadDataComplete(false);
			}
		}, new ObjectRequest.ObjectErrorListener<SearchResult>() {
			@Override
			public void onRequestError(VolleyError error, boolean fromDiskCache) {
				mPullToRefreshListView.loadDataComplete(false);
			}
		});
		// Tagged with just the id, the same tag SearchDestinationActivity gives this search.
		AppClientManager.addToRequestQueue(request, String.valueOf(destinationId));
	}

	@Override
	public void loadMoreData() {
		
	}

	/**
	 * Sends nothing, and neither does loadMoreData, so only loadData fetches results.
	 */
	@Override
	public void refreshData() {
		
	}

	@Override
	public void onEvent(BackToRootActivity event) {
		finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Position is used without a header offset, since this class adds no headers.
		Destination destination = mAdapter.getItem(position);
		ActivityController.openCardCategoryActivity(this, destination.name, destination.id, dayId);
	}
	
	/**
	 * A second EventBus handler: a BackToPlanMapActivity event closes this screen too.
	 */
	public void onEvent(BackToPlanMapActivity event) {
		finish();
	}
}
