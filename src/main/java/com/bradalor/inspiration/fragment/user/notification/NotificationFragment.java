/*
 * Shows one kind of notification (comments, likes, follows, system notices or favorites) as a
 * paged list, with the kind chosen by the int passed to newInstance. onViewCreated turns that kind
 * into an endpoint path held in load_params. loadData sends that path and the current page to
 * AppClientManager.getUserNotification, and NotificationListAdapter replaces its rows on page 1
 * and appends them later. onItemClick opens a screen that depends on the same kind and, for system
 * notices, on target_type. A MessageCommentSuccess event on EventBus calls firstLoad again.
 */
package com.bradalor.inspiration.fragment.user.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.comment.SendCommentActivity;
import com.bradalor.inspiration.adapter.NotificationListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.RefreshFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.NotificationModel;
import com.bradalor.inspiration.model.event.MessageCommentSuccess;
import com.bradalor.inspiration.utils.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NotificationFragment extends RefreshFragment  implements AdapterView.OnItemClickListener{

	/**
	 * Argument key under which newInstance stores the kind; the five LOAD_TYPE_ values below are
	 * the only ones onViewCreated maps to a path.
	 */
	public static final String LOAD_TYPE = "LOAD_TYPE";
	public static final int LOAD_TYPE_COMMENT = 1;
	public static final int LOAD_TYPE_LIKE = 2;
	public static final int LOAD_TYPE_FOLLOWS = 3; 
	public static final int LOAD_TYPE_SYSTEM = 4; 
	public static final int LOAD_TYPE_FAV = 5; 
	
	NotificationListAdapter mAdapter;
	
	private int load_type;
	private String load_params;
	
	/**
	 * Puts the kind into the arguments bundle, because onViewCreated reads it from there with
	 * getArguments().
	 */
	public static NotificationFragment newInstance(int type){
		NotificationFragment notificationFragment = new NotificationFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(LOAD_TYPE, type);
		notificationFragment.setArguments(bundle);
		return notificationFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		load_type = getArguments().getInt(LOAD_TYPE);
		// A kind outside 1 to 5 matches no case and leaves load_params null, and that null is then
		// passed to the request unchanged.
		switch (load_type) {
		case LOAD_TYPE_COMMENT:
			load_params = "/i/notifications/comments.json";
			break;
		case LOAD_TYPE_LIKE:
			load_params = "/i/notifications/likes.json";
			break;
		case LOAD_TYPE_FOLLOWS:
			load_params = "/i/notifications/follows.json";
			break;
		case LOAD_TYPE_SYSTEM:
			load_params = "/i/notifications/systems.json";
			break;
		case LOAD_TYPE_FAV:
			load_params = "/i/notifications/favorites.json";
			break;
		}
		mAdapter = new NotificationListAdapter(getActivity(), null);
		mAdapter.load_type = load_type;
		getListView().setAdapter(mAdapter);
		getListView().setDividerHeight(getActivity().getResources().getDimensionPixelSize(R.dimen.divider_height));
		getListView().setOnItemClickListener(this);
		
		firstLoad();
	}

	@Override
	public void loadData() {
		AppClientManager.addToRequestQueue(AppClientManager.getUserNotification(load_params,mPageIndex, new ObjectArrayRequest.ObjectArrayListener<NotificationModel>() {
			
			@Override
			public void onResponse(List<NotificationModel> notifications) {
				
				if(mPageIndex == 1){
					mAdapter.setContents(notifications);
				}else{
					mAdapter.addAll(notifications);
				}
				mAdapter.notifyDataSetChanged();
				// A reply counts as having more data only when it is exactly a full page; a
				// shorter list, an empty list or null ends paging.
				hasMoreData = (notifications != null && notifications.size() == DEFAULT_LOAD_ITEM_COUNT);
				loadDataComplete(hasMoreData);
				// The page index advances only on success, so after an error the next load
				// requests the same page again.
				mPageIndex ++;
			}
		}, new ObjectArrayRequest.ObjectArrayErrorListener<NotificationModel>() {

			@Override
			public void onRequestError(VolleyError error, boolean isCacheResponse) {
				loadDataComplete(false);
			}
		}), "getUserComment");
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Click positions count list header views, so they are subtracted to get the adapter
		// index: with one header, a tap at position 3 reads item 2.
		int index = position - getListView().getHeaderViewsCount();
		NotificationModel notification = mAdapter.getItem(index);
		switch (load_type) {
		case LOAD_TYPE_COMMENT:
			// Comment notices open SendCommentActivity with the whole NotificationModel as a
			// parcelable extra under the key "NotificationModel".
			Intent intent = new Intent(getActivity(), SendCommentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("NotificationModel", notification);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case LOAD_TYPE_LIKE:
			// target_id is a string and must hold a decimal long here and in the other cases that
			// parse it; otherwise Long.parseLong throws NumberFormatException.
			ActivityController.openTripDetailActivity(getActivity(), Long.parseLong(notification.target_id));
			break;
		case LOAD_TYPE_FOLLOWS:
			ActivityController.openPeopleActivity(getActivity(), Long.parseLong(notification.target_id));
			break;
		case LOAD_TYPE_SYSTEM:
			// A system notice with an empty or null target_id opens nothing. Otherwise
			// target_type, compared ignoring case, picks the screen, and "User" or any type not
			// listed below does nothing.
			if(!StringUtil.emptyOrNull(notification.target_id)){
				
				if("UserActivity".equalsIgnoreCase(notification.target_type)){
					ActivityController.openTripDetailActivity(getActivity(), Long.parseLong(notification.target_id));
				}else if("InspirationActivity".equalsIgnoreCase(notification.target_type)){
					ActivityController.openCardDetailActivity(getActivity(), Long.parseLong(notification.target_id));
				}else if("User".equalsIgnoreCase(notification.target_type)){
				}else if("URL".equalsIgnoreCase(notification.target_type)){
					// For URL targets, target_id is passed on as text instead of being parsed as a
					// number.
					ActivityController.openWebView(getActivity(), notification.target_id);
				}else if("ActivityCategory".equalsIgnoreCase(notification.target_type)){
					// Only a category_type of "activity" passes the notice title and false; any
					// other or empty category_type passes an empty title and true.
					if(StringUtil.isNotEmpty(notification.category_type) && "activity".equalsIgnoreCase(notification.category_type)){
						ActivityController.openTripListActivityByCategoryId(getActivity(), Long.parseLong(notification.target_id), notification.target_title, false);
					}else{
						ActivityController.openTripListActivityByCategoryId(getActivity(), Long.parseLong(notification.target_id), "", true);
					}
				}else if("Album".equalsIgnoreCase(notification.target_type)){
					ActivityController.openAlbumActivity(getActivity(), Long.parseLong(notification.target_id));
				}
			}
			break;
		case LOAD_TYPE_FAV:
			ActivityController.openTripDetailActivity(getActivity(), Long.parseLong(notification.target_id));
			break;
		}
	}
	
	/**
	 * Reloads the list whenever any MessageCommentSuccess is posted on the default EventBus.
	 */
	public void onEvent(MessageCommentSuccess event){
		firstLoad();
	}
}
