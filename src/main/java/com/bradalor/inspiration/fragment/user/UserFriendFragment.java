/*
 * Shows a paged list of the followers of the user whose id comes in the fragment arguments,
 * fetched through AppClientManager.getPeopleFollowers. onCreate reads the arguments and registers
 * with EventBus. onViewCreated binds a UserListAdapter and calls firstLoad. loadData then asks for
 * the page held in the inherited mPageIndex; a reply replaces the list on page 1 and is appended
 * otherwise. A UserProfileUpdate event calls firstLoad again, and tapping a row opens that user's
 * profile.
 */
package com.bradalor.inspiration.fragment.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.UserListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.RefreshFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.event.UserProfileUpdate;

import de.greenrobot.event.EventBus;

import java.util.List;

public class UserFriendFragment extends RefreshFragment implements AdapterView.OnItemClickListener{
	

	
	UserListAdapter mAdapter;

	boolean otherUser;
	long userId = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		otherUser = getBooleanFromBundle("otherUser");
		userId = getLongFromBundle("userId");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAdapter = new UserListAdapter(getActivity(), null);
		getListView().setAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
		getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
		getListView().setDivider(null);
		
		
		firstLoad();
	}
	
	@Override
	public void loadData() {
		// The request is queued under the tag "getMyFollowings", and it asks for whatever page
		// mPageIndex holds at the moment loadData runs.
		AppClientManager.addToRequestQueue(AppClientManager.getPeopleFollowers(userId,mPageIndex, new ObjectArrayRequest.ObjectArrayListener<UserModel>() {
			
			@Override
			public void onResponse(List<UserModel> users) {
				
				if(mPageIndex ==1){
					mAdapter.setContents(users);
				}else{
					mAdapter.addAll(users);
				}
				mAdapter.notifyDataSetChanged();
				// Only a full page counts as a sign of more data: with a page size of 20, a reply
				// of 20 users keeps paging on, while 19 users, an empty list or null stop it.
				hasMoreData = (users != null && users.size() == DEFAULT_LOAD_ITEM_COUNT);
				loadDataComplete(hasMoreData);
				// The index moves on only after a successful reply; the error path leaves it
				// unchanged, so the next load asks for the same page again.
				mPageIndex ++;
			}
		}, new ObjectArrayRequest.ObjectArrayErrorListener<UserModel>() {

			@Override
			public void onRequestError(VolleyError error, boolean isCacheResponse) {
				loadDataComplete(false);
			}
		}), "getMyFollowings");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserModel user = mAdapter.getItem(position);
		// position is used directly as the adapter index, with no header offset subtracted.
		ActivityController.openPeopleActivity(getActivity(), user.id);
	}
	
	
	/**
	 * EventBus delivers events to public methods named onEvent by their parameter type, so any
	 * UserProfileUpdate posted on the default bus reloads this list.
	 */
	public void onEvent(UserProfileUpdate event){
		firstLoad();
	}
	
}
