/*
 * Lists users matching a query passed in the launching bundle as "q", one page at a time. The
 * activity stores q, uses it as the title and hosts a nested fragment. The fragment's
 * pull-to-refresh list calls loadData for the first load, for refreshes and for load-more. Each
 * request sends the activity's q with the list's current mPageIndex. Page 1 replaces the adapter
 * contents, later pages are appended, and tapping a user opens that person's profile.
 */
package com.bradalor.inspiration.activities.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.manager.ActivityController;
import com.bradalor.inspiration.adapter.UserListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class SearchUserActivity extends BaseToolBarActivity {
    private String q;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // q is stored before the fragment is added, since the fragment reads it from the activity
        // on every load.
        q = getStringFromBundle("q");

        setTitle(q);

        replaceFragment(new SearchUserFragment());
    }

    /**
     * Nested fragment: it reads the activity's q each time a page is loaded.
     */
    public static class SearchUserFragment extends BaseFragment implements PullToRefreshListView.DataSourceListener, AdapterView.OnItemClickListener {

        @Override
        public int getLayoutResId() {
            return R.layout.layout_refresh_listview;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mListView = (PullToRefreshListView) view.findViewById(R.id.mPullToRefreshListView);
            mListView.setDataSourceListener(this);
            mAdapter = new UserListAdapter(getActivity(), null);
            mListView.getListView().setAdapter(mAdapter);
            mListView.getListView().setDividerHeight(0);
            mListView.showLoadingView(true);
            // The list starts in its loading state and triggers the first reload itself.
            mListView.loadingReloadData();
            mListView.getListView().setOnItemClickListener(this);
        }

        private PullToRefreshListView mListView;
        private UserListAdapter mAdapter;
        @Override
        public void loadData() {
            // The cast means this fragment works only inside SearchUserActivity, and getActivity()
            // must not be null when a load starts.
            AppClientManager.addToRequestQueue(AppClientManager.getSearchResultOfUser(((SearchUserActivity) getActivity()).q, mListView.mPageIndex, new ObjectArrayRequest.ObjectArrayListener<UserModel>() {
                        @Override
                        public void onResponse(List<UserModel> response) {
                            // Page 1 replaces the rows and later pages append. After the first
                            // success the index becomes 2, so the next load-more asks for page 2.
                            if (mListView.mPageIndex == 1) {
                                mAdapter.setContents(response);
                            } else {
                                mAdapter.addAll(response);
                            }

                            mAdapter.notifyDataSetChanged();

                            // a full page of 50 means there may be more to load
                            mListView.loadDataComplete(null != response && response.size() == 50);
                            mListView.mPageIndex++;
                        }
                    },
                            new ObjectArrayRequest.ObjectArrayErrorListener<UserModel>() {
                                @Override
                                public void onRequestError(VolleyError error, boolean isLocal) {
                                    // A failure ends loading and leaves mPageIndex unchanged, so a
                                    // retry asks for the same page.
                                    mListView.loadDataComplete(false);
                                }
                            }),
                    "getSearchResultOfUser");
        }

        @Override
        public void loadMoreData() {
            loadData();
        }

        @Override
        public void refreshData() {
            loadData();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the profile of the clicked user by id.
            UserModel user = mAdapter.getItem(position);
            ActivityController.openPeopleActivity(getActivity(), user.id);
        }
    }
}
