/*
 * Searches places for a topic passed in the bundle, lists the results, and turns a tapped result
 * into a custom point for the destination. onCreate reads destinationId, dayId and topic, installs
 * an empty adapter and calls getData. fillData loads the parsed results into the adapter and shows
 * or hides the empty view. A tap calls addCustomPoint, which creates the point. When a day is set,
 * it also adds the point to that day and then posts BackToPlanMapActivity; without a day it opens
 * the plan list. EventBus events close this activity.
 */
package com.bradalor.inspiration.activities.card;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.v2.plan.OnResponseCallBack;
import com.bradalor.inspiration.activities.v2.plan.PlanMapUtils;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V2.GoogleResultItem;
import com.bradalor.inspiration.model.event.BackToPlanMapActivity;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.model.event.GoToPlanListActivity;
import com.bradalor.inspiration.model.event.UserWishListUpdate;
import com.bradalor.inspiration.ui.listitem.ListBaseItem3;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSearchCardActivity extends BaseActivity {

	@InjectView(R.id.mListView)
	public ListView mListView;
	@InjectView(R.id.emptyView)
	public View emptyView;

	@InjectView(R.id.loadingView)
	public View loadingView;

	/**
	 * A dayId above zero means a picked result is added to a specific plan day. Zero sends the
	 * user to the plan list instead.
	 */
	public long destinationId;
	public long dayId;
	private String topic;
	private GoogleSearchCardListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_base_search);
		ButterKnife.inject(this);

		EventBus.getDefault().register(this);

		configToolBar();

		destinationId = getLongFromBundle("destinationId");
		dayId = getLongFromBundle("dayId");
		topic = getStringFromBundle("topic");

		setTitle("自定义添加地点");

		// Starts with no contents; fillData supplies them when the search returns.
		mAdapter = new GoogleSearchCardListAdapter(this, null);
		mListView.setAdapter(mAdapter);

		// The empty view stays hidden until a response shows there are no results, so it never
		// appears while loading.
		emptyView.setVisibility(View.GONE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GoogleResultItem item = mAdapter.getItem(position);
				addCustomPoint(item);
			}
		});

		getData();
	}

    /**
     * Shows the loading view, sends the result's name and coordinates, then reads the new id from
     * data.id. If that parse fails, inspirationId stays 0 and is still passed on. A null response
     * leaves the loading view showing.
     */
    private void addCustomPoint(GoogleResultItem item) {
        showLoadingView();
        PlanMapUtils.addGooglePointPoint(destinationId,dayId,item.name,item.geometry.location.lat,item.geometry.location.lng,
                new OnResponseCallBack() {
                    @Override
                    public void back(JSONObject jsonObject) {
                        LogUtils.d("add addGooglePointPoint success");
                        if (jsonObject != null) {
                            long inspirationId = 0;
                            try {
                                inspirationId = jsonObject.getJSONObject("data").getLong("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // With a day set, a second request links the point to that day. The
                            // loading view hides only after that request answers.
                            if (dayId > 0) {
                                final long finalInspirationId = inspirationId;
                                PlanMapUtils.addNearByPoint(destinationId, dayId, inspirationId, new OnResponseCallBack() {
                                    @Override
                                    public void back(JSONObject jsonObject) {
                                        hiddenLoadingView();
                                        EventBus.getDefault().post(new UserWishListUpdate(finalInspirationId));
                                        EventBus.getDefault().post(new BackToPlanMapActivity());
                                    }
                                });
                            }else{
                                hiddenLoadingView();
                                EventBus.getDefault().post(new UserWishListUpdate(inspirationId));
                                // A Destination with only its id set is what this call receives
                                // here.
                                Destination d = new Destination();
                                d.id = destinationId;
                                ActivityController.openPlanListActivity(GoogleSearchCardActivity.this, d, inspirationId);
                                // Posting GoToPlanListActivity also finishes this activity through
                                // its own onEvent handler.
                                EventBus.getDefault().post(new GoToPlanListActivity());
                            }
                        }
                    }
                }
        );
    }


	private void getData() {
		String encTopic = null;
		try {
			// The topic is URL-encoded as UTF-8, so "a b" becomes "a+b" in the q parameter.
			encTopic = URLEncoder.encode(topic, "utf-8");
			JSONRequest request = AppClientManager.doBaseRequest(Request.Method.GET, AppClientManager.BASE_API + "maps/search.json?q="
					+ encTopic, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
                    fillData(response);
					// Hidden here on success; an error shows a toast and also hides the loading
					// view.
					loadingView.setVisibility(View.GONE);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtil.show(R.string.network_error);
					loadingView.setVisibility(View.GONE);
				}
			});

			// The request tag includes destinationId, for example search_google_card42.
			AppClientManager.addToRequestQueue(request, "search_google_card" + destinationId);
		} catch (UnsupportedEncodingException e1) {
			LogUtils.d("encode error");
		}
	}


	private void fillData(JSONObject response) {
		// A response without a results key leaves the list and the empty view unchanged.
		if (response.has("results")) {
			try {
				JSONArray ja = response.getJSONArray("results");
				List<GoogleResultItem> list = GsonHelper.jsonArrayToTypeList(ja, GoogleResultItem.class);
				mAdapter.setContents(list);
				mAdapter.notifyDataSetChanged();
				// The empty view shows only when the parsed list has no items.
				final boolean showEmptyView = mAdapter.getCount() == 0 ? true : false;
				emptyView.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reuses rows through a ListBaseItem3 holder kept in the view tag. Each row shows the result's
	 * name and address.
	 */
	public class GoogleSearchCardListAdapter extends AbstractListAdapter<GoogleResultItem> {

		public GoogleSearchCardListAdapter(final Context context, final List<GoogleResultItem> content) {
			super(context, content);
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ListBaseItem3 holder;
			// A new row creates its holder and stores it as the tag, so reused rows fetch it back
			// instead of building a new one.
			if (convertView == null) {
				holder = ListBaseItem3.createItem(mContext);
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (ListBaseItem3) convertView.getTag();
			}

			final GoogleResultItem item = getItem(position);
            holder.titleView.setText(item.name);
            holder.detailView.setText(item.address);

			return convertView;
		}
	}

	/**
	 * Each of the three events closes this screen. EventBus matches these handlers by the onEvent
	 * name and the event type.
	 */
	public void onEvent(BackToRootActivity ev) {
		finish();
	}

	public void onEvent(BackToPlanMapActivity ev) {
		finish();
	}

    public void onEvent(GoToPlanListActivity ev) {
        finish();
    }

}
