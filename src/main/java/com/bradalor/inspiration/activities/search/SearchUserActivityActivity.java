/*
 * Shows search results for user activities in a pull-to-refresh list, one page at a time. The
 * activity takes its title from the "q" extra and hands its whole extras bundle to the nested
 * fragment. The fragment reads the same "q" as the query and asks the request queue for the
 * current page. On success it fills the adapter and advances the page index. On destroy it
 * unregisters the adapter from EventBus.
 */
package com.bradalor.inspiration.activities.search;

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
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SearchUserActivityActivity extends BaseToolBarActivity {


    private String q;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is the same "q" value that the fragment uses as its search query.
        String title = getStringFromBundle("q");
        setTitle(title);

        // All extras become the fragment's arguments, which is how the fragment receives "q".
        replaceFragment(SearchUserActivityFragment.newInstantiate(getIntent().getExtras()));
    }

    public static class SearchUserActivityFragment extends BaseFragment implements PullToRefreshListView.DataSourceListener {

        private String q;

        @Override
        public int getLayoutResId() {
            return R.layout.layout_refresh_listview;
        }


        private PullToRefreshListView mListView;
        private UserActivityAdapter mAdapter;

        public static Fragment newInstantiate(Bundle b) {
            Fragment f = new SearchUserActivityFragment();
            f.setArguments(b);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // This is read in onCreate, before onViewCreated starts the first load, so loadData
            // already has its query.
            q = getStringFromBundle("q");
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            mListView = (PullToRefreshListView) view.findViewById(R.id.mPullToRefreshListView);
            mListView.setDataSourceListener(this);

            // The adapter starts with no contents; the first response fills it through
            // setContents.
            mAdapter = new UserActivityAdapter(getActivity(), null);
            mListView.getListView().setAdapter(mAdapter);

            // The list is already wired to this fragment as its data source, so the reload it
            // starts goes through loadData.
            mListView.loadingReloadData();
            mListView.showLoadingView(true);
        }

        @Override
        public void loadData() {
            ObjectArrayRequest.ObjectArrayListener<UserActivityModel> mListener = new ObjectArrayRequest.ObjectArrayListener<UserActivityModel>() {

                @Override
                public void onResponse(List<UserActivityModel> response) {

                    mAdapter.getStatuses(response);

                    // Page 1 replaces the contents and later pages append. For example, the first
                    // success runs with mPageIndex 1 and calls setContents; the index then becomes
                    // 2, so the next load appends.
                    if (mListView.mPageIndex == 1) {
                        mAdapter.setContents(response);
                    } else {
                        mAdapter.addAll(response);
                    }

                    mAdapter.notifyDataSetChanged();
                    // a full page of 50 items means more data may follow
                    mListView.loadDataComplete(response == null ? false : response.size() == 50 ? true : false);

                    // The index only advances on success, so after a failed request the next load
                    // asks for the same page again. A null response reports that no more data
                    // follows.
                    mListView.mPageIndex++;
                }
            };

            ObjectArrayRequest.ObjectArrayErrorListener<UserActivityModel> mErrorListener = new ObjectArrayRequest.ObjectArrayErrorListener<UserActivityModel>() {
                @Override
                public void onRequestError(VolleyError error, boolean cacheDelivered) {
                    // On error, loading ends with no more data reported and the page index is left
                    // unchanged.
                    mListView.loadDataComplete(false);
                }
            };

            // The request carries the query and the current page index, and is queued under the
            // tag "getSearchResultOfUserActivity".
            AppClientManager.addToRequestQueue(AppClientManager.getSearchResultOfUserActivity(q, mListView.mPageIndex, mListener, mErrorListener), "getSearchResultOfUserActivity");
        }

        /**
         * Loading more and refreshing share one loader; which page is fetched depends only on the
         * list's mPageIndex.
         */
        @Override
        public void loadMoreData() {
            loadData();
        }

        @Override
        public void refreshData() {
            loadData();
        }

        @Override
        public void onDestroy() {
            // The adapter is null if the view was never created, and isRegistered keeps an adapter
            // that never registered from being unregistered.
            if (mAdapter != null && EventBus.getDefault().isRegistered(mAdapter)) {
                EventBus.getDefault().unregister(mAdapter);
            }
            super.onDestroy();
        }
    }
}
