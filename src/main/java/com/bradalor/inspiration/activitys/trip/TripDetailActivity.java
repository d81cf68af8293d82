/*
 * Shows trips in a list: either a single trip fetched by id, or a list of trips passed in the
 * intent. onCreate reads the title, id, list and index into fields, reversing the list and
 * mirroring the index to match. The nested fragment then reads those fields from its activity. A
 * positive userActivityId starts a network load whose result replaces the list with that one trip;
 * otherwise the passed list is shown and scrolled to the index.
 */
package com.bradalor.inspiration.activitys.trip;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.UserActivityAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.base.fragment.LoadingMoreListFragment;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TripDetailActivity extends BaseToolBarActivity {

    public final static String USERACTIVITYS = "useractivitys";
    public static final String SELECTINDEX = "select_index";

    private String title;
    private long userActivityId;
    private int select_index;
    // 用户的所有旅途
    private List<UserActivityModel> userActivityModels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = getStringFromBundle("title");
        setTitle(StringUtil.emptyOrNull(title) ? "氢游记" : title);// 标题
        userActivityId = getLongFromBundle("userActivityId");
        select_index = getIntFromBundle(SELECTINDEX);
        if (isContainsKey(USERACTIVITYS)) {
            userActivityModels = getIntent().getExtras().getParcelableArrayList(USERACTIVITYS);
            if (userActivityModels != null && userActivityModels.size() > 1) {
                // Reversing moves every trip, so the index is mirrored to keep pointing at the
                // same one: with 5 trips and index 1 it becomes 5 - 1 - 1 = 3. A list of one trip
                // is left as it is.
                Collections.reverse(userActivityModels);// 反转list
                select_index = userActivityModels.size() - select_index - 1;
            }
        }

        // Created only after the fields above are set, because the fragment reads them once its
        // view exists.
        replaceFragment(new TripDetailFragment());
    }

    /**
     * A nested fragment that reads the hosting activity's fields (list, index, id) through
     * getActivity().
     */
    public static class TripDetailFragment extends LoadingMoreListFragment {

        private UserActivityAdapter mAdapter;
        TextView menuButton;

        @Override
        public void onViewCreated(View convertView, Bundle savedInstanceState) {
            super.onViewCreated(convertView, savedInstanceState);
            final TripDetailActivity activity = (TripDetailActivity) getActivity();

            mAdapter = new UserActivityAdapter(activity, activity.userActivityModels);
            mAdapter.from_where = 4;
            mAdapter.setNeedDisplayInspirationView(false);
            mAdapter.setEditable(false);
            getListView().setAdapter(mAdapter);
            // The scroll-to-top menu item is offered only when a list was passed and the mirrored
            // index is not already 0.
            if (activity.userActivityModels != null && activity.select_index != 0) {
                setHasOptionsMenu(true);
            }
            mAdapter.notifyDataSetChanged();

            if (activity.userActivityId > 0) {
                loadData();
            } else {
                loadDataComplete(false);
                // Posted so the selection is applied after the list view has taken in the
                // adapter's data.
                getListView().post(new Runnable() {
                    @Override
                    public void run() {
                        getListView().setSelection(activity.select_index);
                    }
                });
            }
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // The action view is built once and reused if the menu is created again; a click
            // scrolls the list to position 0.
            if (menuButton == null) {
                menuButton = (TextView) getActivity().getLayoutInflater().inflate( R.layout.menu_textview, null);
                menuButton.setText("从头看");
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getListView().setSelection(0);
                    }
                });
            }
            // Added with item id 100, always shown, with the text view as its action view.
            menu.add(Menu.NONE, 100, 1, "从头看").setActionView(menuButton).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void loadData() {
            showLoadingView();
            // Fetches the trip by the activity's userActivityId under the request tag
            // "getUserActivity"; a null response and an error both end loading and leave the
            // adapter unchanged.
            AppClientManager.addToRequestQueue(AppClientManager.getUserActivity(((TripDetailActivity) getActivity()).userActivityId, new Response.Listener<UserActivityModel>() {
                @Override
                public void onResponse(UserActivityModel response) {
                    if (response != null) {
                        fillData(response);
                    } else {
                        loadDataComplete(false);
                    }
                }
            }, new ObjectRequest.ObjectErrorListener<UserActivityModel>() {
                @Override
                public void onRequestError(VolleyError error, boolean isCache) {
                    loadDataComplete(false);
                }
            }), "getUserActivity");
        }

        private void fillData(UserActivityModel response) {
            List<UserActivityModel> data = new ArrayList<UserActivityModel>();
            data.add(response);
            // The adapter now holds only the fetched trip, which replaces any list passed through
            // the intent.
            mAdapter.setContents(data);
            loadDataComplete(false);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void loadMore() {

        }

        @Override
        public void refreshData() {
        }
    }
}
