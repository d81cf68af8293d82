/*
 * Shows one or more trip records in an expandable list. The activity takes its title from the
 * "title" extra, or a fixed default when that is empty. It listens on the default EventBus for
 * BackToRootActivity so it can close itself, and it hosts a fragment. The fragment shows any
 * records passed in the extras at once and, given a positive userActivityId, fetches that record
 * and replaces the list with it; paging and refresh do nothing.
 */
package com.bradalor.inspiration.activities.trip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.adapter.UserActivityAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.base.fragment.LoadingMoreListFragment;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.utils.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TripDetailActivity extends BaseToolBarActivity {

    public static final String USERACTIVITYS = "useractivitys";
    public static final String SELECTINDEX = "select_index";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here is what lets onEvent below receive BackToRootActivity and finish this
        // screen.
        EventBus.getDefault().register(this);
        String title = getStringFromBundle("title");
        if (StringUtil.emptyOrNull(title)) {
            title = "氢游记";
        }
        setTitle(title);
        replaceFragment(TripDetailFragment.newInstance(getIntent().getExtras()));
    }

    public void onEvent(BackToRootActivity event) {
        finish();
    }

    public static class TripDetailFragment extends LoadingMoreListFragment {
        private UserActivityAdapter mAdapter;
        private long userActivityId;
        /**
         * Records handed in by the caller; stays null when the arguments lack the USERACTIVITYS
         * key.
         */
        private List<UserActivityModel> userActivityModels;

        public static Fragment newInstance(Bundle bundle) {
            Fragment fragment = new TripDetailFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            userActivityId = getLongFromBundle("userActivityId");
            if (isContainsKey(USERACTIVITYS)) {
                userActivityModels = getArguments().getParcelableArrayList(USERACTIVITYS);
            }
        }

        @Override
        public void onViewCreated(View convertView, Bundle savedInstanceState) {
            super.onViewCreated(convertView, savedInstanceState);
            mAdapter = new UserActivityAdapter(getActivity(), userActivityModels);
            // Rows start expanded only when exactly one record was passed; a null or multi-record
            // list starts collapsed.
            mAdapter.setExpandAll((userActivityModels != null && userActivityModels.size() == 1 ? true : false));
            mAdapter.setNeedDisplayInspirationView(true);

            getListView().setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            // A non-positive id means there is nothing to fetch, so loading ends with no further
            // pages and any passed-in records stay as shown.
            if (userActivityId > 0) {
                loadData();
            } else {
                loadDataComplete(false);
            }
        }

        @Override
        public void loadMore() {

        }

        @Override
        public void loadData() {
            showLoadingView();
            ObjectRequest request = AppClientManager.getUserActivity(userActivityId, new Response.Listener<UserActivityModel>() {
                @Override
                public void onResponse(UserActivityModel userActivityModel) {
                    if (userActivityModel != null) {
                        fillData(userActivityModel);
                    } else {
                        // A null body ends loading without replacing what the adapter already
                        // shows.
                        loadDataComplete(false);
                    }
                }
            }, new ObjectRequest.ObjectErrorListener<UserActivityModel>() {

                @Override
                public void onRequestError(VolleyError volleyError, boolean hasGotCacheData) {
                    loadDataComplete(false);
                }
            });

            AppClientManager.addToRequestQueue(request, "getUserActivity");
        }

        /**
         * Replaces whatever was shown with the single fetched record; since the count is then 1,
         * setExpandAll turns expansion on. Statuses are requested only after the row is in place.
         */
        private void fillData(UserActivityModel userActivityModel) {
            List<UserActivityModel> models = new ArrayList<>();
            models.add(userActivityModel);
            mAdapter.setContents(models);
            loadDataComplete(false);
            mAdapter.setExpandAll(mAdapter.getCount() == 1);
            mAdapter.notifyDataSetChanged();
            mAdapter.getStatuses(models);
        }


        @Override
        public void refreshData() {

        }

        @Override
        public void onDestroy() {
            if (EventBus.getDefault().isRegistered(mAdapter)) {
                EventBus.getDefault().unregister(mAdapter);
            }
            super.onDestroy();
        }
    }

}
