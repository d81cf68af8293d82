/*
 * Shows users matching a search query: the activity takes the query from its extras as its title
 * and hosts a fragment that fetches result pages into a pull-to-refresh list. The list's
 * data-source callbacks (load, load more, refresh) all run the same request. The list's page index
 * decides whether a response replaces or extends the adapter's rows. Tapping a row opens the
 * people screen for that user's id.
 */
package com.bradalor.inspiration.activities.search.v1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.UserListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class SearchUserActivity extends BaseToolBarActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String q = getStringFromBundle("q");
        setTitle(q);

        // The whole extras bundle becomes the fragment's arguments, so the fragment reads the same
        // "q" key again instead of receiving it from the activity.
        replaceFragment(SearchUserFragment.newInstance(getIntent().getExtras()));
    }

    public static class SearchUserFragment extends BaseFragment implements PTRDataSourceListener, AdapterView.OnItemClickListener {

        private PullToRefreshListView mListView;
        private UserListAdapter mAdapter;
        private String q;

        public static Fragment newInstance(Bundle bundle) {
            SearchUserFragment searchUserFragment = new SearchUserFragment();
            searchUserFragment.setArguments(bundle);
            return searchUserFragment;
        }

        @Override
        public int getLayoutResId() {
            return R.layout.layout_refresh_listview;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The query must be set here, before onViewCreated starts the first load, because
            // loadData sends it with every page request.
            q = getStringFromBundle("q");
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            mListView = (PullToRefreshListView)view.findViewById(R.id.mPullToRefreshListView);
            mListView.setDataSourceListener(this);

            // The adapter starts with no contents; rows arrive only through loadData.
            mAdapter = new UserListAdapter(getActivity(), null);
            mListView.getListView().setAdapter(mAdapter);
            mListView.getListView().setDividerHeight(0);
            mListView.showLoadingView(true);

            mListView.loadingReloadData();
            mListView.getListView().setOnItemClickListener(this);
        }

        @Override
        public void loadData() {
            ObjectArrayRequest<UserModel> request = AppClientManager.getSearchResultOfUser(q, mListView.mPageIndex, new ObjectArrayRequest.ObjectArrayListener<UserModel>() {
                @Override
                public void onResponse(List<UserModel> objects) {
                    // Page 1 replaces the adapter's rows so a first load or reset does not stack
                    // on old results; any later page is appended.
                    if(mListView.mPageIndex == 1){
                        mAdapter.setContents(objects);
                    } else{
                        mAdapter.addAll(objects);
                    }
                    mAdapter.notifyDataSetChanged();
                    // a full page of 50 means more may follow
                    mListView.loadDataComplete(objects != null && objects.size() == PullToRefreshListView.DEFAULT_LOAD_ITEM_COUNT);
                    // The page index advances only on success; the error path leaves it alone, so
                    // the next attempt asks for the same page again.
                    mListView.mPageIndex++;
                }
            }, new ObjectArrayRequest.ObjectArrayErrorListener<UserModel>() {
                @Override
                public void onRequestError(VolleyError volleyError, boolean isCacheResponse) {
                    mListView.loadDataComplete(false);
                }
            });

            AppClientManager.addToRequestQueue(request, "getSearchResultOfUser");
        }

        @Override
        public void loadMoreData() {
            // Load-more and refresh share one path; which page comes back depends only on
            // mPageIndex at the moment of the call.
            loadData();
        }

        @Override
        public void refreshData() {
            loadData();
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            UserModel model = mAdapter.getItem(i);
            // The tapped position is read straight from the adapter and that model's user id is
            // handed on.
            ActivityController.openPeopleActivity(getActivity(), model.id);
        }
    }

}
