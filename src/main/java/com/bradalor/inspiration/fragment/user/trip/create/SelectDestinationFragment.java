/*
 * Lets the user search for destinations and hands the chosen one back through EventBus. A stored
 * lat_lng value from SharedSqlite is put in front of every search, and the first load after the
 * view is created searches with that value alone. Each call to query or loadData fetches one
 * complete result set through AppClientManager.queryDestination and replaces the adapter contents,
 * since loadMore and refreshData do nothing. Tapping a row posts its Destination and finishes the
 * hosting activity.
 */
package com.bradalor.inspiration.fragment.user.trip.create;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.adapter.SelectDestinationAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.LoadingMoreListFragment;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.sqlite.SharedSqlite;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SelectDestinationFragment extends LoadingMoreListFragment implements AdapterView.OnItemClickListener{

	SelectDestinationAdapter mAdapter;
	
	String q;
	String lat_lng;
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
        mAdapter = new SelectDestinationAdapter(getActivity(), null);
        getListView().setAdapter(mAdapter);
        
        // Reads the stored location and falls back to an empty string when none is saved; until
        // query runs, q equals this value.
        lat_lng = SharedSqlite.getInstance().getStringValue(SharedSqliteUtils.lat_lng, "");
        getListView().setOnItemClickListener(this);
        q = lat_lng ; 

        
        // Both views are hidden first, and the load is posted to handler_ so that it runs in a
        // later pass of the message loop, after onViewCreated has returned.
        hiddenLoadingView();
        hidenEmptyView();
        handler_.post(new Runnable() {
			
			@Override
			public void run() {
				showLoadingView();
				loadData();
			}
		});
	}
	
	@Override
	public void loadMore() {
		
	}
	@Override
	public void loadData() {
        
        ObjectArrayRequest<Destination> request = AppClientManager.queryDestination(q, new ObjectArrayRequest.ObjectArrayListener<Destination>() {
			@Override
			public void onResponse(List<Destination> contents) {
				
				mAdapter.setContents(contents);
				mAdapter.notifyDataSetChanged();
				loadDataComplete();
			}
		}, new ObjectArrayRequest.ObjectArrayErrorListener<Destination>() {

			@Override
			public void onRequestError(VolleyError error, boolean isCacheResponse) {
				loadDataComplete();
			}
		});
        
        // A 10000 ms timeout with 0 retries and a backoff multiplier of 1.0 means each search is
        // tried exactly once.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        AppClientManager.addToRequestQueue(request, "query_destination");
	}
	@Override
	public void refreshData() {
		
	}
	
	/**
	 * Builds the query from the location and the typed text: with lat_lng "L" and text "Paris", q
	 * becomes "L&Paris", and with no stored location it is just "Paris".
	 */
	public void query(String q){
		if(StringUtil.emptyOrNull(this.lat_lng)){
	    	this.q = q;
		}else{
			this.q = lat_lng+"&"+q;
		}
		showLoadingView();
	    loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Destination destination = mAdapter.getItem(position);
		// Posts the picked Destination itself as the event object, then closes the hosting
		// activity.
		EventBus.getDefault().post(destination);
		getActivity().finish();
	}
	
}
