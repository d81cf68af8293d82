/*
 * Shows the wiki destinations handed in through the arguments and opens the one the user taps.
 * onCreateView builds the adapter straight from the argument list, and onItemClick looks up the
 * tapped row in that adapter by its position.
 */
package com.bradalor.inspiration.fragment.wiki;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.WikiListAdapter;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V2.wiki.WikiDestination;

import java.util.List;

/**
 * Lists the wiki destinations passed under "wiki_destinations". Tapping one opens its wiki.
 */
public class WikiListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private WikiListAdapter mAdapter;

    /**
     * The bundle is expected to carry a parcelable ArrayList of WikiDestination under
     * "wiki_destinations".
     */
    public static WikiListFragment newInstance(Bundle bundle) {
        WikiListFragment fragment = new WikiListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wiki_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        // A missing argument gives an empty list.
        List<WikiDestination> destinations = getArguments() != null ? getArguments().<WikiDestination>getParcelableArrayList("wiki_destinations") : null;
        mAdapter = new WikiListAdapter(getActivity(), destinations);
        // No header view is added to this ListView, so a click position matches the index in the
        // adapter's list.
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The destination comes from the adapter rather than the arguments, so it is whatever the
        // adapter holds at that position.
        ActivityController.openWikiActivity(getActivity(), mAdapter.getItem(position));
    }
}
