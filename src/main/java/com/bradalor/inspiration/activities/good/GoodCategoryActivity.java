/*
 * Shows a pull-to-refresh list of good categories for one destination, using the destination id,
 * title, entry and from_day flag passed in the launching bundle. onCreate attaches a
 * GoodCategoryAdapter and starts a reload. Both loadData and refreshData send the same request. On
 * success it replaces the adapter contents; on error it only ends the refresh state.
 */
package com.bradalor.inspiration.activities.good;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.adapter.good.GoodCategoryAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.activity.BasePullToRefreshActivity;
import com.bradalor.inspiration.model.V3.GoodCategory;
import com.bradalor.inspiration.utils.DeviceInfoUtil;

import java.util.List;

public class GoodCategoryActivity extends BasePullToRefreshActivity{

	private long destinationId;
	private GoodCategoryAdapter mAdapter;
	private String title;
	private String entry;
	private boolean from_day;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		destinationId = getLongFromBundle("destinationId");
		title = getStringFromBundle("title");
		
		entry = getStringFromBundle("entry");
		from_day = getBooleanFromBundle("from_day");
		
		
		setTitle(title);
		
		
		// Clears the list's item click listener, so a tap on a row triggers no list-level click
		// handling.
		mPullToRefreshListView.getListView().setOnItemClickListener(null);
		// Converts the 13 dp gap between categories to pixels for the device's screen density.
		mPullToRefreshListView.getListView().setDividerHeight(DeviceInfoUtil.dp2px(this, 13));
		mAdapter = new GoodCategoryAdapter(this, null);
		mAdapter.setDestinationId(destinationId);
		mPullToRefreshListView.getListView().setAdapter(mAdapter);
		mPullToRefreshListView.beginReloadData();
	}

	@Override
	public void loadData() {
		getGoodCategory();
	}

	@Override
	public void refreshData() {
		// A refresh reloads the whole list; there is no paging or appending.
		loadData();
	}
	
	private void getGoodCategory(){
	   ObjectArrayRequest<GoodCategory> r = AppClientManager.getGoodCategory(destinationId, from_day, entry, new ObjectArrayRequest.ObjectArrayListener<GoodCategory>() {
			
			@Override
			public void onResponse(List<GoodCategory> response) {
				mAdapter.setContents(response);
				mAdapter.notifyDataSetChanged();
				mPullToRefreshListView.loadDataComplete(false);
			}
		}, new ObjectArrayRequest.ObjectArrayErrorListener<GoodCategory>() {
			
			@Override
			public void onRequestError(VolleyError error, boolean isCacheResponse) {
				mPullToRefreshListView.loadDataComplete(false);
			}
		});
	   // The tag includes destinationId, so requests for different destinations carry different
	   // tags.
	   AppClientManager.addToRequestQueue(r, "getGoodCategory"+destinationId);
	}
	
	
	
}
