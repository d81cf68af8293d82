/*
 * Lets the user search a destination's hotels and add one to chosen days of a plan.
 * getDataFromServer fills SearchListAdapter with the hotels that match the query. Tapping a row
 * opens the hotel's h5_url. Tapping its add button calls onItemViewClick, which loads the
 * destination's plan days and shows a bottom-sheet day picker. The picker and its adapter share
 * the ids set: it starts with dayId, taps add or remove days, and confirming passes it to
 * addHotel. A non-null add response posts PlanUpdateEvent and closes the activity; each of the
 * three navigation events also closes it.
 */
package com.bradalor.inspiration.activities.v2.plan;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.search.BaseSearchActivity;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.POIModel;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.event.BackToPlanMapActivity;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.model.event.GoToPlanListActivity;
import com.bradalor.inspiration.model.event.PlanUpdateEvent;
import com.bradalor.inspiration.ui.listitem.ItemViewClickImpl;
import com.bradalor.inspiration.ui.listitem.ListBaseItem4;
import com.bradalor.inspiration.utils.ActivityUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchHotelActivity extends BaseSearchActivity implements ItemViewClickImpl {

	public long destinationId;
	public long dayId;

	@InjectView(R.id.mListView)
	public ListView mListView;

	@InjectView(R.id.emptyView)
	public View emptyView;

	@InjectView(R.id.loadingView)
	public View loadingView;

	private SearchListAdapter mAdapter;

	/**
	 * Ids of the plan days chosen in the picker; the set is not cleared between picker openings,
	 * so earlier choices carry over.
	 */
	public HashSet<Long> ids;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_base_search);
		ButterKnife.inject(this);
		// Registration lets the onEvent methods below receive events posted on the default bus.
		EventBus.getDefault().register(this);
		configToolBar();
		ids = new HashSet<Long>();
		destinationId = getLongFromBundle("destinationId");
		dayId = getLongFromBundle("dayId");
		// The launching day is preselected, so confirming without any tap adds the hotel to that
		// day alone.
		ids.add(dayId);
		mAdapter = new SearchListAdapter(this, null);
		mAdapter.setItemViewClick(this);
		mListView.setAdapter(mAdapter);
		mHintSearchStr = "搜索酒店";
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

	
	/**
	 * Fetches all plan days of the destination, then opens the day picker scrolled to dayId. The
	 * loading view shown by onItemViewClick is hidden in both the success and error listeners.
	 */
	private void getCurrentPlanListData(final POIModel item){ 
		StringBuilder sb = new StringBuilder();
		sb.append(AppClientManager.BASE_V2);
		sb.append("plans/days.json?destination_id=").append(destinationId);
		JSONRequest planListRequest = AppClientManager.doBaseRequest(0, sb.toString(), null, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				try {
					List<PlanDay> list = GsonHelper.jsonArrayToTypeList(response.getJSONArray("data"), PlanDay.class);
					// If no day matches dayId, the picker opens at the first day; for days with
					// ids 5, 7, 9 and dayId 7 the index is 1.
					int scrollToIndex = 0;
					for(int i=0,count=list.size();i<count;i++){
						PlanDay planDay = list.get(i);
						// Comparing the boxed id with the primitive dayId unboxes it, so this is a
						// value comparison, and the null check prevents an unboxing exception.
						if(planDay.id!=null && planDay.id==dayId){
							scrollToIndex = i;
							break;
						}
					}
					showPlanPreView(item, list, scrollToIndex);
				} catch (JSONException e) {
				} 
				hiddenLoadingView();
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.d("error");
				hiddenLoadingView();
			}
		});
		// Adding the current time makes each preview request's tag distinct.
		AppClientManager.addToRequestQueue(planListRequest, "preview"+System.currentTimeMillis());
	} 
	
	private void showPlanPreView(final POIModel item,final List<PlanDay> planDayList,final int scrollToIndex) {
		final View contentView = getLayoutInflater().inflate(R.layout.offical_plan_bottom_sheet, null);
		// This local mListView shadows the search list field, so inside this method it refers to
		// the picker's list.
		final ListView mListView = (ListView) contentView.findViewById(R.id.listView);
		TextView titleView = (TextView) contentView.findViewById(R.id.titleView);
		titleView.setText("选择住宿时间");
		View cancelView = contentView.findViewById(R.id.cancelView);
		View confirmView = contentView.findViewById(R.id.confirmView);
		View loadingView = contentView.findViewById(R.id.loadingView);
		final PlanDayListAdapter adapter = new PlanDayListAdapter(this, planDayList);
		loadingView.setVisibility(View.GONE);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PlanDay planDay = adapter.getItem(position);
				// Toggles the tapped day in the shared set; notifyDataSetChanged then redraws
				// every check icon from that set.
				if(ids.contains(planDay.id)) {
					ids.remove(planDay.id);
				}else{
					ids.add(planDay.id);
				}
				adapter.notifyDataSetChanged();
			}
		});
		final Dialog mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
		mBottomSheetDialog.setContentView(contentView);
		mBottomSheetDialog.setCancelable(true);
		mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
		mBottomSheetDialog.show();
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBottomSheetDialog.dismiss();
			}
		});
		confirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Because ids starts with dayId, it is empty here only after the user has unticked
				// every day.
				if(ids.isEmpty()) {
					ToastUtil.show("未选择住宿时间");
				}else {
					mBottomSheetDialog.dismiss();
					addHotel(item.id);
				}
			}
		});
		// Any dismissal, whether by cancel, back press or confirm, hides the search loading view.
		mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				hiddenLoadingView();
			}
		});
		// Posting the selection defers it until the list has processed its new adapter, so the
		// scroll lands on the chosen row.
		mListView.post(new Runnable() {
			
			@Override
			public void run() {
				mListView.setSelection(scrollToIndex);
			}
		});
	}
	
	private void addHotel(final long poiId){
		showLoadingView();
		// The chosen day ids are sent as one comma-separated string, so a set holding 3 and 8
		// becomes "3,8" or "8,3", as HashSet order is not fixed.
		PlanMapUtils.addDayAttachments(TextUtils.join(",", ids), poiId, "Hotel", new OnResponseCallBack() {
			
			@Override
			public void back(JSONObject response) {
				// A null response leaves the screen open and only removes the loading view.
				if(response!=null){
					searchTextView.setFocusable(false);
					ActivityUtils.hideSoftInput(SearchHotelActivity.this, searchTextView);
					ToastUtil.show("添加成功");
					MobclickAgentUtil.onEvent("click_plan_hotel_in_plan");
					// Listeners holding this destination's plan are told to update before the
					// activity closes.
					EventBus.getDefault().post(new PlanUpdateEvent(destinationId));
					finish();
				}
				hiddenLoadingView();
			}
		});
	}
	
	@Override
	public void getDataFromServer(String queryStr) {
		super.getDataFromServer(queryStr);
		// An empty or null query clears the results and sends no request.
		if (StringUtil.isEmptyOrNull(queryStr)) {
			emptyView.setVisibility(View.GONE);
			mAdapter.setContents(null);
			mAdapter.notifyDataSetChanged();
		} else {
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			ObjectArrayRequest<POIModel> r = AppClientManager.searchPOIList(queryStr, destinationId, "HOTEL", new ObjectArrayRequest.ObjectArrayListener<POIModel>() {

						@Override
						public void onResponse(List<POIModel> response) {
							mAdapter.setContents(response);
							mAdapter.notifyDataSetChanged();
							loadingView.setVisibility(View.GONE);
							// The empty view appears only when the search returned no hotels.
							emptyView.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
						}
					}, new ObjectArrayRequest.ObjectArrayErrorListener<POIModel>() {

						@Override
						public void onRequestError(VolleyError error, boolean isCacheResponse) {
							// On error the previous results stay in the list and the empty view
							// stays hidden.
							loadingView.setVisibility(View.GONE);
						}
					});
			AppClientManager.addToRequestQueue(r, "getInspirationActivities", 1000 * 60);
		}
	}

	public void onEvent(BackToRootActivity e) {
		finish();
	}

	public void onEvent(BackToPlanMapActivity e) {
		finish();
	}
	
	public void onEvent(GoToPlanListActivity e){
		finish();
	}
 
	@Override
	public void onItemViewClick(int position) {
		hiddenKeyBoard();
		final POIModel item = mAdapter.getItem(position);
		hiddenKeyBoard();
		// The loading view stays up until the plan-days request finishes or the picker is
		// dismissed.
		showLoadingView();
		getCurrentPlanListData(item);
	}
	
	
/**
	 * 自定义适配器
	 * 
	 *
	 */
	public class SearchListAdapter extends AbstractListAdapter<POIModel> {

		private ItemViewClickImpl itemViewClick;

		public SearchListAdapter(Context context, List<POIModel> content) {
			super(context, content);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListBaseItem4 holder;
			// Each new row gets its holder stored as a tag, so recycled rows reuse the holder
			// instead of looking up their views again.
			if (convertView == null) {
				holder = ListBaseItem4.createItem(mContext);
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (ListBaseItem4) convertView.getTag();
			}
			final POIModel item = getItem(position);
			holder.titleView.setText(item.name);
			holder.detailView.setText(item.address);
			
			// Tapping the row body only opens the hotel's web page; adding goes through the add
			// button.
			holder.view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityController.openWebView(SearchHotelActivity.this, item.h5_url);
				}
			});
			
			holder.addView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This depends on setItemViewClick having been called first, which onCreate
					// does by passing the activity.
					getItemViewClick().onItemViewClick(position);
				}
			});
			return convertView;
		}

		public ItemViewClickImpl getItemViewClick() {
			return itemViewClick;
		}

		public void setItemViewClick(ItemViewClickImpl itemViewClick) {
			this.itemViewClick = itemViewClick;
		}
	}
	
	/**
	 * Renders plan days as checkable rows for the day picker, reading the activity's ids set to
	 * decide each row's check state.
	 */
	public class PlanDayListAdapter extends AbstractListAdapter<PlanDay>{
		
		public PlanDayListAdapter(Context context,
				List<PlanDay> content) {
			super(context, content);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_plan_day_check_item, null);
				holder = new ViewHolder();
				holder.dayView = (TextView) convertView.findViewById(R.id.dayView);
				holder.titleView = (TextView)convertView.findViewById(R.id.titleView);
				holder.checkView = (ImageView) convertView.findViewById(R.id.checkView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PlanDay planDay = getItem(position); 
			// a day without a saved id is a new entry that may span several days
			boolean show_new = planDay.id == null || planDay.id.intValue() == 0;
			// For a new entry at position 2 with days_count 3 this shows "Day3-5"; a saved day at
			// that position shows "Day3".
			holder.dayView.setText(show_new && planDay.days_count > 1
					? String.format("Day%d-%d", position + 1, planDay.days_count + position)
					: String.format("Day%d", position + 1));
			// The icon follows the current contents of ids, so redrawing after a toggle shows the
			// new state.
			boolean hasMarked = ids.contains(planDay.id);
			holder.checkView.setImageResource(hasMarked? R.drawable.chose_photolist_uncheck:R.drawable.chose_photolist_unchecked);
			// The day's destination names are shown joined by middle dots.
			holder.titleView.setText(TextUtils.join("·",planDay.destination_names));
			return convertView;
			
		}
		
		class ViewHolder{
			TextView dayView;
			ImageView checkView;
			TextView titleView;
		}
		
	}
}
