/*
 * Lists user activities that match a search query, following the same pattern as the user search:
 * the activity titles itself with the "q" extra and hosts a fragment whose pull-to-refresh list
 * pages through results. Each response first goes to the adapter's status fetch, then replaces or
 * extends its rows depending on the page index. The adapter may be subscribed to the default
 * EventBus, so the fragment unregisters it when destroyed.
 */
package com.bradalor.inspiration.activities.search.v1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.UserActivityAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SearchUserActivityActivity extends BaseToolBarActivity {
    private String q;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String q = getStringFromBundle("q");
        setTitle(q);

        // The extras are handed over whole; the fragment rereads "q" from its own arguments.
        replaceFragment(SearchUserActivityFragment.newInstantiate(getIntent().getExtras()));

    }

    public static class SearchUserActivityFragment extends BaseFragment implements PTRDataSourceListener {

        private UserActivityAdapter mAdapter;

        private String q;

        private PullToRefreshListView mListView;

        public static Fragment newInstantiate(Bundle bundle) {
            SearchUserActivityFragment fragment = new SearchUserActivityFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.layout_refresh_listview;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read before the view exists, so the first request already carries the query.
            q = getStringFromBundle("q");
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mListView = (PullToRefreshListView)view.findViewById(R.id.mPullToRefreshListView);
            mListView.setDataSourceListener(this);
            // Starts empty; rows arrive through loadData.
            mAdapter = new UserActivityAdapter(getActivity(), null);

            mListView.getListView().setAdapter(mAdapter);

            mListView.loadingReloadData();
            mListView.showLoadingView(true);
        }

        @Override
        public void loadData() {
            ObjectArrayRequest request = AppClientManager.getSearchResultOfUserActivity(q, mListView.mPageIndex, new ObjectArrayRequest.ObjectArrayListener<UserActivityModel>() {
                @Override
                public void onResponse(List<UserActivityModel> objects) {
                    // Statuses are requested for this response's models only, before they are
                    // merged into the adapter.
                    mAdapter.getStatuses(objects);

                    // Page 1 resets the list to this response; any later page is appended.
                    if (mListView.mPageIndex == 1) {
                        mAdapter.setContents(objects);
                    } else {
                        mAdapter.addAll(objects);
                    }

                    mAdapter.notifyDataSetChanged();

                    // a full page of 50 means more may follow
                    mListView.loadDataComplete(objects != null && objects.size() == PullToRefreshListView.DEFAULT_LOAD_ITEM_COUNT);
                    // Advanced only after a successful response, so a failed page is requested
                    // again on the next load.
                    mListView.mPageIndex++;
                }
            }, new ObjectArrayRequest.ObjectArrayErrorListener<UserActivityModel>() {
                @Override
                public void onRequestError(VolleyError volleyError, boolean isCacheResponse) {
                    mListView.loadDataComplete(false);
                }
            });

            AppClientManager.addToRequestQueue(request, "getSearchResultOfUserActivity");
        }

        @Override
        public void loadMoreData() {
            // Scrolling for more and pulling to refresh both reuse loadData, differing only in the
            // current page index.
            loadData();
        }

        @Override
        public void refreshData() {
            loadData();
        }

        @Override
        public void onDestroy() {
            // The null check covers a fragment destroyed before onViewCreated created the adapter,
            // and the isRegistered check means unregister is called only for an adapter that
            // actually subscribed.
            if (mAdapter != null && EventBus.getDefault().isRegistered(mAdapter)) {
                EventBus.getDefault().unregister(mAdapter);
            }
            super.onDestroy();
        }
    }
}
