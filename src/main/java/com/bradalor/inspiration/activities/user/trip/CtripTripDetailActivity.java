/*
 * Shows the images of one travel note in a three-column grid and lets the user pick some of them
 * to hand back to an earlier screen. The activity only hosts TripDetailFragment and passes its
 * intent extras on as the fragment's arguments. The fragment reads current_count, max_count and
 * tripId in onCreate, copies the two counts onto the adapter in onViewCreated, then posts a JSON
 * request built from tripId and a header block. The response's image list fills the adapter. The
 * confirm menu item broadcasts the adapter's photo list and a selection event over EventBus, then
 * closes the activity.
 */
package com.bradalor.inspiration.activities.user.trip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.CtripTripDetailAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.CtripImage;
import com.bradalor.inspiration.model.event.CTripNoteEvent;
import com.bradalor.inspiration.model.event.CYJNoteSelected;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshGridView;

import ctrip.business.login.CTLoginManager;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：
 * 携程游记详情
 */

public class CtripTripDetailActivity extends BaseToolBarActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("携程游记");
        // The extras hold tripId, current_count and max_count, as put by the list screen's item
        // click.
        replaceFragment(TripDetailFragment.newInstance(getIntent().getExtras()));
    }

    public static class TripDetailFragment extends BaseFragment {
        private PullToRefreshGridView mPullToRefreshListView;
        private CtripTripDetailAdapter mAdapter;
        /**
         * current_count and max_count are only forwarded to the adapter's fields of the same
         * names; this fragment does not read them otherwise.
         */
        private int current_count;
        private int max_count;
        /**
         * Sent as "TravelId" in the request body.
         */
        private long tripId;

        public static Fragment newInstance(Bundle bundle) {
            Fragment fragment = new TripDetailFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read here, before onViewCreated, because onViewCreated copies these values onto the
            // adapter.
            current_count = getIntFromBundle("current_count");
            max_count = getIntFromBundle("max_count");
            tripId = getLongFromBundle("tripId");
        }

        @Override
        public int getLayoutResId() {
            return R.layout.fragment_ctrip_trip_detail;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The adapter starts with null contents; setContents fills it once the response
            // arrives.
            mAdapter = new CtripTripDetailAdapter(getActivity(), null);
            mPullToRefreshListView = (PullToRefreshGridView) view.findViewById(R.id.mPullToRefreshListView);
            mPullToRefreshListView.getGridView().setAdapter(mAdapter);
            // Swipe refresh is turned off because the images load once; the loading view stays up
            // until loadDataComplete is called.
            mPullToRefreshListView.getSwipLayout().setEnabled(false);
            mPullToRefreshListView.showLoadingView(true);
            mPullToRefreshListView.getGridView().setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.default_padding));
            int magin = getResources().getDimensionPixelSize(R.dimen.default_small_padding);
            mPullToRefreshListView.getGridView().setNumColumns(3);
            mPullToRefreshListView.getGridView().setHorizontalSpacing(magin);
            mPullToRefreshListView.getGridView().setVerticalSpacing(magin);
            // Both counts are set before getTripDetail runs, so they are in place when the first
            // items are bound.
            mAdapter.current_count = current_count;
            mAdapter.max_count = max_count;
            // Without this, onCreateOptionsMenu is never called and the confirm item would not
            // appear.
            setHasOptionsMenu(true);
            getTripDetail();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_sure_select, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == R.id.upload) {
                // ids on the adapter holds the current selection; with nothing selected the screen
                // stays open and only shows a toast.
                if (mAdapter.ids.size() == 0) {
                    ToastUtil.show("未选择游记内容");
                } else {
                    // CTripNoteEvent carries the photo list first. CYJNoteSelected then makes the
                    // listening list activity finish, so both screens close together with this
                    // one.
                    EventBus.getDefault().post(new CTripNoteEvent(mAdapter.getPhotoList()));
                    EventBus.getDefault().post(new CYJNoteSelected());
                    getActivity().finish();
                }

            }
            // Every item, including upload, is still passed to the superclass.
            return super.onOptionsItemSelected(item);
        }

        /**
         * Builds a body of the form {TravelId, head{syscode, lang, auth?, cid, ctok, cver, sid}}.
         * "auth" is added only when user info exists and its authentication string is non-empty. A
         * JSONException is only printed, and the request is still sent with whatever fields were
         * put.
         */
        private void getTripDetail() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("TravelId", tripId);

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

            // POST with a JSON body, queued under the same tag that the list screen uses for its
            // request.
            AppClientManager.addToRequestQueue(AppClientManager.doBaseRequest(Request.Method.POST, "https://m.ctrip.com/restapi/soa2/10129/json/GetTravelImageInfoListForHB", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    LogUtils.d(jsonObject.toString());
                    try {
                        // If "TravelImageList" is absent, the JSONException is caught below and
                        // the loading state is ended there.
                        JSONArray jsonArray = jsonObject.getJSONArray("TravelImageList");
                        List<CtripImage> mList = GsonHelper.jsonArrayToTypeList(jsonArray, CtripImage.class);
                        // setContents replaces the adapter's data, and notifyDataSetChanged
                        // redraws the grid.
                        mAdapter.setContents(mList);
                        mAdapter.notifyDataSetChanged();
                        // Each of the three outcomes (success, parse failure, network error) ends
                        // the loading view with loadDataComplete(false).
                        mPullToRefreshListView.loadDataComplete(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mPullToRefreshListView.loadDataComplete(false);
                        ToastUtil.show("加载失败");
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network or server error ends loading and shows the same failure toast as a
                    // parse error.
                    mPullToRefreshListView.loadDataComplete(false);
                    ToastUtil.show("加载失败");
                }
            }), "get_ctrip_trip_list");
        }
    }
}
