/*
 * Runs the full search screen: a toolbar SearchView, one list that shows either saved history or
 * server suggestions, and a scrolling result area filled section by section. Text typed while the
 * box has focus is debounced for 300 ms into queryHint; a submit, a list click or a "q" extra sets
 * queryText, rebuilds requestParam through generateParams and calls loadData. A result marked as
 * hitted opens a destination screen instead and is saved to the Realm-backed history, which
 * addToHistory caps at five entries and loadLocalHistoryData reads back newest first. The activity
 * is registered on EventBus and finishes when a BackToRootActivity event arrives.
 */
package com.bradalor.inspiration.activities.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.search.ui.ClassicsPlanLayout;
import com.bradalor.inspiration.activities.search.ui.CustomPlanLayout;
import com.bradalor.inspiration.activities.search.ui.DestinationLayout;
import com.bradalor.inspiration.activities.search.ui.TicketLayout;
import com.bradalor.inspiration.activities.search.ui.UserLayout;
import com.bradalor.inspiration.activities.search.ui.WikiLayout;
import com.bradalor.inspiration.adapter.DestinationHintListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest2;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.SearchResult;
import com.bradalor.inspiration.model.V2.search.SearchSection;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.model.realm.RealmDestinationObject;
import com.bradalor.inspiration.ui.SingleUserActivityView;
import com.bradalor.inspiration.utils.ActivityUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.RealmHelper;
import com.bradalor.inspiration.utils.StringUtil;

import de.greenrobot.event.EventBus;

import io.realm.RealmResults;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    private NestedScrollView nestedScrollView;
    public View loadingView;
    public View emptyView;
    private ListView historyListView;
    private DestinationHintListAdapter mHistoryAdapter;

    private WikiLayout wikiLayout;
    private TicketLayout ticketLayout;
    private DestinationLayout destinationLayout;
    private ClassicsPlanLayout classicsPlanLayout;
    private CustomPlanLayout customPlanLayout;
    private SingleUserActivityView tripLayout;
    private UserLayout userLayout;

    /**
     * Current search text, shared by the query listeners, the hint runnable, generateParams and
     * the user and trip fill methods; each search path sets it before generateParams.
     */
    private String queryText;
    /**
     * Query string for the result request, built only by generateParams, e.g. "q=new+york";
     * loadData sends whatever was built last.
     */
    private String requestParam;
    private TextView searchTextView;
    private SearchView searchView;

    // 是否自动开启联想功能
    private boolean autoAssociate = false;

    /**
     * Set when a hitted result opened a destination screen, so onRestart reloads a history that
     * now holds that destination.
     */
    private boolean needDisplayHistory;

    // 延迟请求联想提示
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            queryHint(queryText);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.new_search_layout);
        configToolBar();
        initViews();
        setTitle(null);
        // The query may arrive as the "q" extra; requestParam has to be built before loadData
        // below sends it.
        queryText = getStringFromBundle("q");
        generateParams();

        // With no preset query the saved history is shown as the starting list.
        if (StringUtil.emptyOrNull(queryText)) {
            loadLocalHistoryData();
        }
        // resetUi works on the layouts created in initViews, so it must stay after that call.
        resetUi();
        if (StringUtil.isNotEmpty(queryText)) {
            loadData();
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        if (needDisplayHistory) {
            loadLocalHistoryData();
            // Cleared after one reload so history is not re-read on every later return.
            needDisplayHistory = false;
        }
    }

    void initViews() {
        nestedScrollView = (NestedScrollView) findView(R.id.resultLayout);
        loadingView = findView(R.id.loadingView);
        emptyView = findView(R.id.emptyView);
        emptyView.setVisibility(View.GONE);

        // Each result section is wrapped in its own layout object; resetUi and the fill methods
        // work through these wrappers.
        wikiLayout = new WikiLayout(findViewById(R.id.wikLayout));
        ticketLayout = new TicketLayout(findViewById(R.id.ticketLayout));
        destinationLayout = new DestinationLayout(findViewById(R.id.destinationLayout));
        classicsPlanLayout = new ClassicsPlanLayout(findViewById(R.id.classicsPlanLayout));
        customPlanLayout = new CustomPlanLayout(findViewById(R.id.cardLayout));
        tripLayout = new SingleUserActivityView(findViewById(R.id.tripLayout));
        userLayout = new UserLayout(findViewById(R.id.userLayout));

        // One adapter serves both history and server hints; its isHistory flag tells which is
        // loaded, and the click handler reads that flag.
        mHistoryAdapter = new DestinationHintListAdapter(this, null);
        historyListView = (ListView) findView(R.id.popupListView);
        historyListView.setAdapter(mHistoryAdapter);
        historyListView.setVisibility(View.GONE);

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Destination destination = mHistoryAdapter.getItem(position);
                // 如果执行点击查询某一项,则不显示提示
                searchView.clearFocus();
                // History rows carry their text in name and hint rows in q, so the flag picks the
                // field used for both the query and the box.
                queryText = mHistoryAdapter.isHistory ? destination.name : destination.q;
                searchTextView.setText(mHistoryAdapter.isHistory ? destination.name : destination.q);

                // A clicked hint is saved to history with its id and its q copied into name; a
                // clicked history row is not saved again here.
                if (!mHistoryAdapter.isHistory) {
                    Destination cacheDestination = new Destination();
                    cacheDestination.id = destination.id;
                    cacheDestination.name = destination.q;
                    addToHistory(cacheDestination);
                }
                // Rebuilds the request from the new queryText before loadData sends it.
                generateParams();
                loadData();
                MobclickAgentUtil.onEvent(mHistoryAdapter.isHistory ? "clicked_search_history" : "clicked_search_hint");
            }
        });
    }

    private void generateParams() {
        String encodeQueryText = null;
        // URL-encodes the text as UTF-8, so "new york" becomes "new+york"; if the encoding were
        // unsupported the raw text is used.
        if (!StringUtil.emptyOrNull(queryText)) {
            try {
                encodeQueryText = URLEncoder.encode(queryText, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodeQueryText = queryText;
            }
        }
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("q=").append(encodeQueryText);
        requestParam = paramsBuilder.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Built only once; later calls return true without inflating the menu again.
        if (searchView == null) {
            getMenuInflater().inflate(R.menu.menu_search_destination, menu);

            searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            // Width is the screen width minus one toolbar item, e.g. 1080 px minus 144 px gives
            // 936 px.
            Toolbar.LayoutParams actionBarLayoutParams = new Toolbar.LayoutParams(
                    size.x - this.getResources().getDimensionPixelSize(R.dimen.default_toolBar_Item_size), Toolbar.LayoutParams.MATCH_PARENT);
            actionBarLayoutParams.setMargins(0, 0, 0, 0);
            searchView.setLayoutParams(actionBarLayoutParams);

            searchView.setIconified(false);
            // Returning true overrides the default close behavior, so the box is neither cleared
            // nor collapsed.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    return true;
                }
            });
            searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.divider_header_search);

            searchTextView = (TextView) searchView.findViewById(R.id.search_src_text);
            searchTextView.setHintTextColor(getResources().getColor(R.color.search_gray));
            searchTextView.setTextColor(getResources().getColor(android.R.color.white));
            searchView.setQueryHint(Html.fromHtml("<small>" + getString(R.string.search_go) + "</small>"));
            searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            // Sets TextView's private cursor-drawable field by reflection; a failure is swallowed
            // and the cursor stays as drawn by the platform.
            try {
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchTextView, R.drawable.text_cursor_drawable);
            } catch (Exception e) {
            }
            searchTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Hints are requested only while the field has focus, so text set by code
                    // after clearFocus does not fetch them.
                    autoAssociate = hasFocus;
                    LogUtils.d("hasFocus__" + hasFocus);
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String q) {

                    // The text is stored before the empty check, so even an empty submit
                    // overwrites queryText.
                    queryText = q;
                    if (!StringUtil.emptyOrNull(queryText)) {
                        hiddenKeyBoard();
                        generateParams();
                        // Cancelling the pending hint run keeps a late hint response from
                        // reopening and refilling the list over the results.
                        handler_.removeCallbacks(mRunnable);
                        Destination destination = new Destination();
                        destination.name = q;
                        addToHistory(destination);
                        loadData();
                    }
                    // Returning true tells SearchView the query is handled, so it launches no
                    // search intent.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Clearing the box hides the list right away, whatever the focus.
                    if (StringUtil.emptyOrNull(newText)) {
                        hiddenSuggestionView();
                        return false;
                    }
                    // Each change cancels the pending run and reschedules it 300 ms later, so
                    // typing "par" quickly sends a single hint request for "par".
                    if (autoAssociate) {
                        LogUtils.d("newQuery__" + newText);
                        queryText = newText;
                        if (queryText.length() > 0) {
                            handler_.removeCallbacks(mRunnable);
                            handler_.postDelayed(mRunnable, 300);
                        }
                    }
                    return false;
                }
            });
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchableInfo info = searchManager.getSearchableInfo(this.getComponentName());
            searchView.setSearchableInfo(info);
            hiddenKeyBoard();
            searchView.clearFocus();
            // A preset query is put in the box; with none, the keyboard opens for typing.
            if (StringUtil.isNotEmpty(queryText)) {
                searchTextView.setText(queryText);
            } else {
                ActivityUtils.showSoftInput(this, searchTextView);
            }
        }
        return true;
    }

    public void addToHistory(Destination destination) {
        // Nothing is stored for a null destination or an empty name.
        if (destination != null && !StringUtil.isEmptyOrNull(destination.name)) {
            // Rows with the same name are deleted first, so searching a name again moves it to the
            // top instead of duplicating it.
            RealmResults<RealmDestinationObject> removeList = RealmHelper.getInstance().getRealm().where(RealmDestinationObject.class).equalTo("name", destination.name).findAll();
            RealmHelper.getInstance().getRealm().beginTransaction();
            removeList.clear();
            RealmHelper.getInstance().getRealm().commitTransaction();

            // Sorted by updateTime descending, so the last row is the oldest; with five rows
            // stored and a new name, the oldest is dropped and the new one added, leaving five.
            RealmResults<RealmDestinationObject> result = RealmHelper.getInstance().getRealm().where(RealmDestinationObject.class).findAll();
            result.sort("updateTime", false);
            if (result.size() >= 5) {
                RealmHelper.getInstance().getRealm().beginTransaction();
                result.removeLast();
                RealmHelper.getInstance().getRealm().commitTransaction();
            }
            RealmDestinationObject realmDestinationObject = new RealmDestinationObject();
            realmDestinationObject.setId(destination.id);
            realmDestinationObject.setName(destination.name);
            // The current time is the sort key that puts this entry first in history.
            realmDestinationObject.setUpdateTime(System.currentTimeMillis());
            // Realm accepts writes only inside a transaction, so each change here is wrapped in
            // begin and commit.
            RealmHelper.getInstance().getRealm().beginTransaction();
            RealmHelper.getInstance().getRealm().copyToRealmOrUpdate(realmDestinationObject);
            RealmHelper.getInstance().getRealm().commitTransaction();
        }
    }


    private void loadLocalHistoryData() {
        RealmResults<RealmDestinationObject> result = RealmHelper.getInstance().getRealm().where(RealmDestinationObject.class).findAll();
        // Newest first, the same order addToHistory uses when it drops the oldest.
        result.sort("updateTime", false);
        int count = result.size();
        // Copies id and name into plain Destination objects for the adapter.
        List<Destination> list = new ArrayList<Destination>();
        for (int i = 0; i < count; i++) {
            RealmDestinationObject realmDestinationObject = result.get(i);
            Destination destination = new Destination();
            destination.id = realmDestinationObject.getId();
            destination.name = realmDestinationObject.getName();
            list.add(destination);
        }
        mHistoryAdapter.setContents(list);
        // Marks the list as history so a click reads name rather than q.
        mHistoryAdapter.isHistory = true;
        mHistoryAdapter.notifyDataSetChanged();
        historyListView.setVisibility(View.VISIBLE);
        // History needs no request, so the loading view is hidden.
        loadingView.setVisibility(View.GONE);
        LogUtils.d("loadLocalHistoryData");
    }


    private void hiddenKeyBoard() {
        ActivityUtils.hideSoftInput(this, searchTextView);
    }


    public void queryHint(String q) {
        // The list is shown before the response arrives, still holding its previous contents.
        historyListView.setVisibility(View.VISIBLE);
        String encodeQ;
        try {
            encodeQ = URLEncoder.encode(q, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodeQ = q;
        }
        // The hint request adds search_type=hint to the encoded text; a response replaces the list
        // and switches it to hint mode, and an error leaves it unchanged.
        AppClientManager.addToRequestQueue(AppClientManager.getSearchHintResult("search_type=hint&q=" + encodeQ, new ObjectArrayRequest2.ObjectArrayListener<Destination>() {

            @Override
            public void onResponse(List<Destination> response) {
                mHistoryAdapter.setContents(response);
                mHistoryAdapter.isHistory = false;
                mHistoryAdapter.notifyDataSetChanged();
            }
        }, new ObjectArrayRequest2.ObjectArrayErrorListener<Destination>() {
            @Override
            public void onRequestError(VolleyError error, boolean isFromCache) {

            }
        }), "getSearchHintResult");
    }

    public void loadData() {

        loadingView.setVisibility(View.VISIBLE);
        // Clears every section before the request so old results do not stay on screen beside new
        // ones.
        resetUi();
        // Posted so the scroll to the top runs later on the UI thread, after the current view
        // changes.
        nestedScrollView.post(new Runnable() {
            @Override
            public void run() {
                nestedScrollView.fullScroll(View.FOCUS_UP);
            }
        });
        ObjectRequest request = AppClientManager.getSearchResult(requestParam, new Response.Listener<SearchResult>() {

            @Override
            public void onResponse(SearchResult response) {
                // A hit needs destination and parent both present; it opens that destination's
                // screen, records it in history, flags needDisplayHistory for onRestart and posts
                // its home destination on EventBus.
                if (response.hitted != null && response.hitted.destination != null && response.hitted.parent != null) {
                    Destination destination = response.hitted.destination;
                    ActivityController.openHomeDestinationDetailActivity(SearchActivity.this, destination.id);
                    addToHistory(destination);
                    needDisplayHistory = true;
                    EventBus.getDefault().post(destination.getHomeDestination());
                    MobclickAgentUtil.onEvent("search_text", "hitted");
                } else {
                    // Otherwise the list is hidden and the sections are drawn.
                    historyListView.setVisibility(View.GONE);
                    fillData(response);
                    MobclickAgentUtil.onEvent("search_text", "custom");
                }
                loadingView.setVisibility(View.GONE);
            }
        }, new ObjectRequest.ObjectErrorListener<SearchResult>() {
            @Override
            public void onRequestError(VolleyError error, boolean isFromCache) {
                loadingView.setVisibility(View.GONE);
                // A failure that came from cache only hides loading; the empty view appears only
                // for a failure not served from cache.
                if (!isFromCache) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });

        AppClientManager.addToRequestQueue(request, "getSearchResult");
    }


    private void fillData(SearchResult response) {
        // A null response or no sections shows the empty view and leaves the result area as it
        // was.
        if (response == null || response.sections == null || response.sections.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        resetUi();
        // Each section is routed by its type name, compared ignoring case, and types not listed
        // are skipped; SearchActivityCollectionDestinationEntity and ActivityCollection both go to
        // customPlanLayout through different calls.
        for (SearchSection section : response.sections) {
            if (section.type.equalsIgnoreCase("SearchWikiEntity")) {
                fillWiki(response, section);
            } else if (section.type.equalsIgnoreCase("Destination")) {
                fillDestination(response, section);
            } else if (section.type.equalsIgnoreCase("SearchActivityCollectionDestinationEntity")) {
                fillCustomPlan(response, section);
            } else if (section.type.equalsIgnoreCase("UserActivity")) {
                fillUserActivity(response, section);
            } else if (section.type.equalsIgnoreCase("User")) {
                fillUser(response, section);
            } else if (section.type.equalsIgnoreCase("Plan")) {
                fillClassicsPlan(response, section);
            } else if (section.type.equalsIgnoreCase("ActivityCollection")) {
                fillActivityCollection(response, section);
            }
        }
    }

    /**
     * Empties each section wrapper; the trip view is hidden rather than cleared.
     */
    private void resetUi() {
        wikiLayout.clearModels();
        ticketLayout.clearModels();
        destinationLayout.clearModels();
        classicsPlanLayout.clearModels();
        customPlanLayout.clearModels();
        tripLayout.hidden();
        userLayout.clearModels();
    }

    /**
     * Each fill method skips a section without models, leaving that wrapper as resetUi left it.
     */
    private void fillActivityCollection(SearchResult response, SearchSection section) {
        if (section == null || section.models == null) {
            return;
        }
        customPlanLayout.configActivityCollection(response, section);
    }

    private void fillClassicsPlan(SearchResult response, SearchSection section) {
        if (section == null || section.models == null) {
            return;
        }
        classicsPlanLayout.configData(response, section);
    }

    private void fillCustomPlan(SearchResult response, SearchSection section) {
        if (section == null || section.models == null) {
            return;
        }
        customPlanLayout.configData(response, section);
    }

    /**
     * User and trip sections also receive queryText, the text that was searched.
     */
    private void fillUser(SearchResult response, SearchSection section) {
        if (section == null || section.models == null) {
            return;
        }
        userLayout.configData(response, section, queryText);
    }

    private void fillUserActivity(SearchResult response, SearchSection section) {
        if (section == null || section.models == null) {
            return;
        }
        tripLayout.configData(response, section, queryText);
    }

    private void fillDestination(SearchResult response, SearchSection section) {
        if (section == null || section.models == null) {
            return;
        }
        destinationLayout.configData(response, section);
    }

    private void fillWiki(SearchResult response, SearchSection section) {
        if (section == null || section.models == null) {
            return;
        }
        wikiLayout.configData(response, section);
    }


    /**
     * Hides the shared list whether it holds history or hints.
     */
    public void hiddenSuggestionView() {
        historyListView.setVisibility(View.GONE);
        LogUtils.d("hiddenSuggestionView");
    }

    /**
     * EventBus delivers BackToRootActivity here by parameter type through the registration in
     * onCreate, and the screen finishes.
     */
    public void onEvent(BackToRootActivity event) {
        finish();
    }
}
