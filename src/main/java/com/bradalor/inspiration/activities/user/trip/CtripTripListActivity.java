/*
 * Lists the signed-in user's travel notes and opens one to select its images. The activity hosts
 * TripListFragment with its intent extras and registers itself on EventBus. When CYJNoteSelected
 * arrives, which the detail screen posts after a confirmed selection, the activity finishes. The
 * fragment reads current_count and max_count, requests the list with a POST keyed by the logged-in
 * user id, and fills the adapter from the response's "TravelList". A click opens the detail
 * activity with the clicked note's travelId and both counts.
 */
package com.bradalor.inspiration.activities.user.trip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.CtripTripListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.CtripTripModel;
import com.bradalor.inspiration.model.event.CYJNoteSelected;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

import ctrip.business.login.CTLoginManager;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：
 * 获取携程游记列表
 */

public class CtripTripListActivity extends BaseToolBarActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的携程游记");
        // Registration comes before the fragment is attached, so a selection event is received for
        // as long as this activity lives.
        EventBus.getDefault().register(this);
        replaceFragment(TripListFragment.newInstance(getIntent().getExtras()));
    }

    /**
     * EventBus calls this handler by its onEvent name for each posted CYJNoteSelected.
     */
    public void onEvent(CYJNoteSelected event) {
        finish();
    }

    public static class TripListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
        private PullToRefreshListView mPullToRefreshListView;
        CtripTripListAdapter mAdapter;
        /**
         * Both counts come from the arguments and are passed unchanged to the detail screen on
         * each click.
         */
        private int current_count;
        private int max_count;

        public static Fragment newInstance(Bundle bundle) {
            Fragment fragment = new TripListFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            current_count = getIntFromBundle("current_count");
            max_count = getIntFromBundle("max_count");
        }

        public int getLayoutResId() {
            return R.layout.fragment_trip_list;
        }

        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            mAdapter = new CtripTripListAdapter(getActivity(), null);
            mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.mPullToRefreshListView);
            // Pull-to-refresh is disabled; the list is fetched once when the view is created.
            mPullToRefreshListView.getRefreshLayout().setEnabled(false);
            mPullToRefreshListView.showLoadingView(true);
            mPullToRefreshListView.getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height)); // 添加一个divider
            mPullToRefreshListView.getListView().setAdapter(mAdapter);
            mPullToRefreshListView.getListView().setOnItemClickListener(this);
            getMyTrips();
        }

        /**
         * The body is {UId, head}. The head fields match those the detail screen sends, and "auth"
         * is included only when a non-empty authentication string exists.
         */
        private void getMyTrips() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("UId", CTLoginManager.getInstance().getUserID());

                JSONObject head = new JSONObject();
                head.put("syscode", "09");
                head.put("lang", "01");
                if (CTLoginManager.getInstance().getUserInfoModel() != null && StringUtil.isNotEmpty(CTLoginManager.getInstance().getUserInfoModel().authentication)) {
                    head.put("auth", CTLoginManager.getInstance().getUserInfoModel().authentication);
                }
                head.put("cid", "YOUR_CTRIP_CID");
                head.put("ctok", "YOUR_CTRIP_CTOK");
                head.put("cver", "1.0");
                head.put("sid", "YOUR_CTRIP_SID");
                jsonObject.put("head", head);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // Parse failures and network errors only end the loading view here; unlike the detail
            // screen, no toast is shown.
            AppClientManager.addToRequestQueue(AppClientManager.doBaseRequest(Request.Method.POST, "https://m.ctrip.com/restapi/soa2/10129/json/GetTravelInfoListForHB", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // If "TravelList" is absent, the JSONException is caught and
                        // loading is completed in the catch block.
                        JSONArray jsonArray = jsonObject.getJSONArray("TravelList");
                        List<CtripTripModel> mList = GsonHelper.jsonArrayToTypeList(jsonArray, CtripTripModel.class);
                        // setContents replaces the adapter's data with the parsed models before
                        // the list is redrawn.
                        mAdapter.setContents(mList);
                        mAdapter.notifyDataSetChanged();
                        mPullToRefreshListView.loadDataComplete(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mPullToRefreshListView.loadDataComplete(false);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mPullToRefreshListView.loadDataComplete(false);
                }
            }), "get_ctrip_trip_list");
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The detail activity hands these extras to its fragment as arguments.
            Intent intent = new Intent(getActivity(), CtripTripDetailActivity.class);
            Bundle bundle = new Bundle();
            // The key "tripId" must match what the detail fragment reads with getLongFromBundle.
            bundle.putLong("tripId", mAdapter.getItem(position).travelId);
            // The counts travel on unchanged, so the detail grid's adapter gets the same limits
            // this screen was opened with.
            bundle.putInt("current_count", current_count);
            bundle.putInt("max_count", max_count);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }
}
