/*
 * Searches inspiration activities by text within one destination and opens the chosen result.
 * getDataFromServer, which overrides the BaseSearchActivity method, takes the query: an empty
 * query clears the list, and any other query requests results and then appends the typed text as
 * an extra entry that holds only a topic. Clicking an entry opens the card detail when the entry
 * has a positive id, and otherwise opens the Google card detail. Both paths pass on the
 * destination and day ids read in onCreate. Three navigation events posted on EventBus close the
 * screen.
 */
package com.bradalor.inspiration.activities.card;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.search.BaseSearchActivity;
import com.bradalor.inspiration.adapter.SearchCardListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V2.InspirationActivity;
import com.bradalor.inspiration.model.event.BackToPlanMapActivity;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.model.event.GoToPlanListActivity;
import com.bradalor.inspiration.utils.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchCardActivity extends BaseSearchActivity {
    @InjectView(R.id.mListView)
    public ListView mListView;
    @InjectView(R.id.emptyView)
    public View emptyView;
    @InjectView(R.id.loadingView)
    public View loadingView;

    private SearchCardListAdapter mAdapter;

    /**
     * Both values are read from the launching bundle. dayId goes to both detail screens, and
     * destinationId limits the search and goes to the Google detail screen.
     */
    public long dayId;
    public long destinationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_base_search);
        ButterKnife.inject(this);
        EventBus.getDefault().register(this);
        configToolBar();
        destinationId = getLongFromBundle("destinationId");
        dayId = getLongFromBundle("dayId");
        mAdapter = new SearchCardListAdapter(this, null);
        mListView.setAdapter(mAdapter);
        mHintSearchStr = "搜索旅行地";
        // Both views start hidden, so neither the spinner nor the empty message shows before the
        // first query.
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hiddenKeyBoard();
                InspirationActivity item = mAdapter.getItem(position);
                // Entries with a positive id open their card detail. The query entry appended in
                // getDataFromServer is built without setting an id, and it and any result without
                // a positive id open the Google detail using the topic text.
                if (item.id > 0) {
                    hiddenKeyBoard();
                    ActivityController.openCardDetailActivity(SearchCardActivity.this, item.id, dayId);
                } else {
                    ActivityController.openGoogleCardDetailActivity(SearchCardActivity.this, destinationId, dayId, item.topic);
                }
            }
        });
    }

    @Override
    public void getDataFromServer(final String queryText) {
        super.getDataFromServer(queryText);
        // An empty or null query sends no request; it hides the empty view and clears the list.
        if (StringUtil.isEmptyOrNull(queryText)) {
            emptyView.setVisibility(View.GONE);
            mAdapter.setContents(null);
            mAdapter.notifyDataSetChanged();
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("q=");
            // The query text goes in URL-encoded. For "tokyo" and destination 12 this gives
            // q=tokyo&destination_id=12.
            sb.append(Uri.encode(queryText));
            sb.append("&destination_id=").append(destinationId);
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            AppClientManager.addToRequestQueue(AppClientManager.getInspirationActivities(sb.toString(), new ObjectArrayRequest.ObjectArrayListener<InspirationActivity>() {
                @Override
                public void onResponse(List<InspirationActivity> response) {
                    // A null response is replaced with an empty list so the query entry can still
                    // be added to it.
                    if (response == null) {
                        response = new ArrayList<>();
                    }
                    // The typed text becomes the last row, which is the row the click handler
                    // sends to the Google detail screen.
                    if(StringUtil.isNotEmpty(queryText)){
                        InspirationActivity inspiration = new InspirationActivity();
                        inspiration.topic = queryText;
                        response.add(inspiration);
                    }
                    mAdapter.setContents(response);
                    mAdapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                    // The empty view shows only when the adapter reports no rows after the update.
                    emptyView.setVisibility(mAdapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
                }

            }, new ObjectArrayRequest.ObjectArrayErrorListener<InspirationActivity>() {

                // On error the loading view is hidden and the list keeps its previous
                // contents.
                @Override
                public void onRequestError(VolleyError error, boolean isCacheResponse) {
                    loadingView.setVisibility(View.GONE);
                }
            }), "getInspirationActivities");
        }
    }

    /**
     * Each of these three event handlers ends this screen.
     */
    public void onEvent(BackToRootActivity event) {
        finish();
    }

    public void onEvent(BackToPlanMapActivity event) {
        finish();
    }

    public void onEvent(GoToPlanListActivity event) {
        finish();
    }
}
