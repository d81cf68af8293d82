/*
 * Lists wiki entries for a destination passed in the arguments under "wiki_destination". onCreate
 * takes the destination id, and onViewCreated adds a history header and requests the wiki list for
 * that id. The adapter is attached to the list only when the response arrives, and the loading
 * view is hidden on success or error. The header shows stored last-read text for the destination,
 * is refreshed on every onResume, and opens the wiki detail at the stored page index.
 */
package com.bradalor.inspiration.fragment.home.card;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.wiki.DestinationWikiListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest2;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.SharedPreferencesManager;
import com.bradalor.inspiration.model.V2.wiki.WikiDestination;
import com.bradalor.inspiration.model.V2.wiki.WikiModel;
import com.bradalor.inspiration.utils.sharedpreferences.SharedPrefHelper;

import java.util.List;

public class WikiCategoryFragment extends BaseFragment{
    private ListView mListView;
    private DestinationWikiListAdapter mAdapter;
    private WikiDestination destination;
    private long destinationId;
    private TextView headerTextView;
    private SharedPrefHelper mPref;
    private View empty;
    private View loading;

    public static Fragment newInstance(Bundle b){
        WikiCategoryFragment fragment =  new WikiCategoryFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_destination_wiki;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences mSp  = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mPref = new SharedPrefHelper(getResources(), mSp);

        // Without the argument, destination stays null and destinationId stays 0, and the request
        // is made for id 0.
        if(isContainsKey("wiki_destination")){
            destination = getArguments().getParcelable("wiki_destination");
        }
        if (destination != null){
            destinationId = destination.id;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.destination_wiki_list);
        empty = view.findViewById(android.R.id.empty);
        loading = view.findViewById(R.id.loading_layout);

        View headerView = getActivity().getLayoutInflater().inflate(R.layout.wiki_history_text, null);
        headerTextView = (TextView) headerView.findViewById(R.id.texthistory);
        headerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail at the page index saved for this destination id.
                ActivityController.openWikiDetailActivity(getActivity(), destination, SharedPreferencesManager.getInstance().getWikiPageIndexByID(destinationId));
            }
        });
        // Created now but attached to the list only in updateData, after the header has already
        // been added.
        mAdapter = new DestinationWikiListAdapter(this, null, destination);
        mListView.addHeaderView(headerView);
        getData();
    }

    private void getData() {
        ObjectArrayRequest2<WikiModel> request = AppClientManager.getDestinationWiki(destinationId,
                new ObjectArrayRequest2.ObjectArrayListener<WikiModel>() {
                    @Override
                    public void onResponse(List<WikiModel> feedingModels) {
                        updateData(feedingModels);
                    }
                }, new ObjectArrayRequest2.ObjectArrayErrorListener<WikiModel>() {
                    @Override
                    public void onRequestError(VolleyError error, boolean isCacheResponse) {
                        mListView.setEmptyView(empty);
                        loading.setVisibility(View.GONE);
                    }
                }
        );

        // The request tag is built from the destination object's string form.
        AppClientManager.addToRequestQueue(request, "get_wiki" + destination);
    }

    /**
     * Attaches the adapter on the first response. The empty view is set only when no items came
     * back.
     */
    void updateData(List<WikiModel> mWikiModel) {
        mAdapter.setDestinationWiki(mWikiModel);
        mListView.setAdapter(mAdapter);
        if (mAdapter.getCount() == 0)
            mListView.setEmptyView(empty);
        mAdapter.notifyDataSetChanged();
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so that returning from the detail screen shows the latest history
        // text.
        updateHistoryTitle();
    }

    /**
     * 更新历史标题
     */
    private void updateHistoryTitle() {
        // A null history string hides the header. headerTextView is null until onViewCreated has
        // run.
        String historyString = SharedPreferencesManager.getInstance().getWikiHistoryTextID(destinationId);
        if (headerTextView != null) {
            if(historyString != null){
                headerTextView.setText(String.format(getString(R.string.wiki_history_text), historyString));
                headerTextView.setVisibility(View.VISIBLE);
            }else{
                headerTextView.setVisibility(View.GONE);
            }
        }
    }
}
