/*
 * Shows a paged list of search results for one destination passed in the launching intent as the
 * "destination" parcelable. The activity titles itself from that destination and hosts a nested
 * fragment built from the same extras. The fragment's PullToRefreshListView calls back into
 * loadData, which sends one search request for the page in the list's mPageIndex. Page 1 replaces
 * the adapter contents, later pages are appended, and the index advances after each successful
 * response. Tapping a row opens the card category screen for that destination, and a
 * BackToRootActivity event on the EventBus finishes the activity.
 */
package com.bradalor.inspiration.activities.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.manager.ActivityController;
import com.bradalor.inspiration.adapter.SearchDestinationAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.SearchResult;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

public class SearchDestinationActivity extends BaseToolBarActivity {
    /**
     * Used only for the title; it stays null when the extras carry no "destination".
     */
    private Destination destination;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets onEvent(BackToRootActivity) below finish this activity when that event
        // is posted.
        EventBus.getDefault().register(this);
        // getExtras() returns null for an intent with no extras, so this line needs the launcher
        // to have put at least one extra.
        destination = getIntent().getExtras().getParcelable("destination");
        if (null != destination) {
            // For a destination named "Kyoto" the title becomes "Kyoto攻略集".
            setTitle(String.format("%s攻略集", destination.name));
        }
        // The fragment receives the same extras bundle and reads the destination from it on its
        // own.
        replaceFragment(SearchDestinationFragment.newInstance(getIntent().getExtras()));
    }

    public static class SearchDestinationFragment extends BaseFragment implements
            PullToRefreshListView.DataSourceListener, AdapterView.OnItemClickListener {
        /**
         * Passing the bundle as arguments rather than through a constructor lets the framework
         * restore it when it recreates the fragment.
         */
        public static Fragment newInstance(Bundle bundle) {
            Fragment fragment = new SearchDestinationFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Stays 0 when the arguments hold no destination, in which case the query is sent as q=0.
         */
        private long destinationId;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Destination destination = getArguments().getParcelable("destination");

            if (null != destination) {
                destinationId = destination.id;
            }
        }

        @Override
        public int getLayoutResId() {
            return R.layout.layout_refresh_listview;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mListView = (PullToRefreshListView) view.findViewById(R.id.mPullToRefreshListView);
            mListView.setDataSourceListener(this);
            mAdapter = new SearchDestinationAdapter(getActivity(), null);
            mListView.getListView().setAdapter(mAdapter);
            mListView.getListView().setDividerHeight(0);
            // The list is put into its loading state before the first reload, so a spinner shows
            // until loadDataComplete is called.
            mListView.showLoadingView(true);
            mListView.loadingReloadData();
            mListView.getListView().setOnItemClickListener(this);
        }

        private PullToRefreshListView mListView;
        private SearchDestinationAdapter mAdapter;

        @Override
        public void loadData() {
            // Builds the raw query string. For example, destinationId 42 on page 2 gives
            // "search_type=destination&q=42&page=2". The numbers are not URL-encoded.
            StringBuilder builder = new StringBuilder();
            builder.append("search_type=").append("destination")
                    .append("&").append("q=")
                    .append(destinationId)
                    .append("&").append("page=")
                    .append(mListView.mPageIndex);

            AppClientManager.addToRequestQueue(AppClientManager.getSearchResult(
                    builder.toString(),
                    new Response.Listener<SearchResult>() {
                        @Override
                        public void onResponse(SearchResult response) {
                            // On a refresh the list's page index is expected back at 1, so the new
                            // page replaces the old rows; any other page is appended.
                            if (mListView.mPageIndex == 1) {
                                mAdapter.setContents(response.destinations);
                            } else {
                                mAdapter.addAll(response.destinations);
                            }

                            mAdapter.notifyDataSetChanged();

                            // a full page of 50 means there may be more to load
                            mListView.loadDataComplete(null != response && response.destinations.size() == 50);
                            // The index only advances on success: after page 1 loads, the next
                            // load-more asks for page 2, and a failed request leaves the index
                            // unchanged.
                            mListView.mPageIndex++;
                        }
                    },
                    new ObjectRequest.ObjectErrorListener<SearchResult>() {
                        @Override
                        public void onRequestError(VolleyError error, boolean isLocal) {
                            // A failure reports that there is no more data, which ends loading for
                            // this round.
                            mListView.loadDataComplete(false);
                        }
                    }), "getSearchResultOfDestination");

        }

        /**
         * Loading more and refreshing share loadData. mPageIndex picks the page that is requested
         * and whether the response replaces or extends the list.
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
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row's destination is handed to the card category screen.
            Destination destination = mAdapter.getItem(position);
            ActivityController.openCardCategoryActivity(getActivity(), destination);
        }
    }

    public void onEvent(BackToRootActivity action) {
        finish();
    }
}
