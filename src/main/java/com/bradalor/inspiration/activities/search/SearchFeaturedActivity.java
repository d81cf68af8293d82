/*
 * Search landing screen: a toolbar SearchView drives delayed destination-hint lookups, and a
 * fragment shows recent search history, recommended users and featured content. While the text
 * field has focus, each edit stores the text in q and reposts mRunnable 1200 ms later, which calls
 * the fragment's queryHint to fill a popup list of hints. Submitting, clearing or closing the
 * search cancels any pending runnable. Submitting, picking a hint or tapping a history tag opens
 * the search results activity. History is read from Realm when the view is created and again on
 * each HistoryEvent, while featured data is requested once per view.
 */
package com.bradalor.inspiration.activities.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.adapter.DestinationHintListAdapter;
import com.bradalor.inspiration.adapter.HUserListAdapter;
import com.bradalor.inspiration.adapter.SearchFeaturedAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest2;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.SearchFeatured;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.event.BackToRootActivity;
import com.bradalor.inspiration.model.event.HistoryEvent;
import com.bradalor.inspiration.model.realm.RealmDestinationObject;
import com.bradalor.inspiration.utils.ActivityUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.RealmHelper;
import com.bradalor.inspiration.utils.StringUtil;

import de.greenrobot.event.EventBus;

import io.realm.RealmResults;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchFeaturedActivity extends BaseToolBarActivity {
    /**
     * Kept so the query listener and mRunnable can call into the fragment; each call is guarded by
     * isAdded() so nothing runs before the fragment is attached or after it is removed.
     */
    private SearchFeaturedFragment mSearchFeaturedFragment;
    private SearchView searchView;
    private TextView search_src_text;
    /**
     * The latest text typed while focused; mRunnable reads it when it fires, so only the text
     * present at the end of the delay is queried.
     */
    private String q;
    /**
     * Mirrors the text field's focus. Text set while unfocused, such as a hint name written back
     * after a pick, therefore does not start a new lookup.
     */
    private boolean autoAssociate = false;
    /**
     * Posted on the inherited handler_ and removed again on close, submit or empty text, so at
     * most one lookup is pending.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != mSearchFeaturedFragment && mSearchFeaturedFragment.isAdded()) {
                mSearchFeaturedFragment.queryHint(q);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mSearchFeaturedFragment = new SearchFeaturedFragment();
        replaceFragment(mSearchFeaturedFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_destination, menu);

        // Setup runs only on the first call. Later calls inflate the menu again but keep the first
        // searchView and its listeners.
        if (null == searchView) {
            searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
            Point p = new Point();
            getWindowManager().getDefaultDisplay().getSize(p);
            // The SearchView fills the screen width minus one toolbar item. For example, a 1080 px
            // wide screen with a 168 px item size gives 912 px.
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(p.x - getResources().getDimensionPixelSize(R.dimen.default_toolBar_Item_size), Toolbar.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);
            searchView.setLayoutParams(layoutParams);
            // Not iconified, so the field opens expanded instead of as a search icon.
            searchView.setIconified(false);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    handler_.removeCallbacks(mRunnable);
                    hiddenKeyBoard();
                    // Returning true tells SearchView the close was handled, so its default
                    // clear-and-collapse is skipped.
                    return true;
                }
            });
            searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.divider_header_search);
            search_src_text = (TextView) searchView.findViewById(R.id.search_src_text);
            search_src_text.setHintTextColor(getResources().getColor(R.color.search_gray));
            search_src_text.setTextColor(getResources().getColor(android.R.color.white));
            // Wrapping the hint in <small> through Html.fromHtml draws it smaller than the typed
            // text.
            searchView.setQueryHint(Html.fromHtml("<small>" + getString(R.string.search_go)
                    + "</small>"));
            searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            search_src_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    autoAssociate = hasFocus;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String q) {
                    // Blank submissions are ignored, but true is still returned so SearchView does
                    // not carry out its default submit action.
                    if (!StringUtil.emptyOrNull(q)) {
                        handler_.removeCallbacks(mRunnable);
                        // An id of 0L marks a free-text search with no destination chosen; hint
                        // and history picks pass the real destination id.
                        ActivityController.openSearchActivity(
                                SearchFeaturedActivity.this, q, 0L);
                        hiddenKeyBoard();
                        MobclickAgentUtil.onEvent("search_full_text");
                        if (null != mSearchFeaturedFragment && mSearchFeaturedFragment.isAdded()) {
                            mSearchFeaturedFragment.hiddenSuggestionView();
                        }
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Clearing the text hides the hint popup and drops any pending lookup.
                    if (StringUtil.emptyOrNull(newText)) {
                        if (null != mSearchFeaturedFragment && mSearchFeaturedFragment.isAdded()) {
                            handler_.removeCallbacks(mRunnable);
                            mSearchFeaturedFragment.hiddenSuggestionView();
                        }
                    } else {
                        if (autoAssociate) {
                            q = newText;
                            if (q.length() > 0) {
                                // debounce hint queries while the user is typing
                                handler_.removeCallbacks(mRunnable);
                                handler_.postDelayed(mRunnable, 1200);
                            }
                        }
                    }
                    // Returning false leaves the change to SearchView's default handling as well.
                    return false;
                }
            });
            // The searchable configuration for this component is looked up through the system
            // SearchManager and attached to the view.
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
            searchView.setSearchableInfo(info);
            // Focus is cleared and the soft keyboard hidden so the keyboard does not pop up as
            // soon as the screen opens.
            searchView.clearFocus();
            ActivityUtils.hideSoftInput(this, search_src_text);
        }
        return true;
    }

    private void hiddenKeyBoard() {
        ActivityUtils.hideSoftInput(SearchFeaturedActivity.this, search_src_text);
    }

    /**
     * Static nested fragment: it reaches the activity's searchView and search_src_text through
     * getActivity().
     */
    public static class SearchFeaturedFragment extends BaseFragment implements it.sephiroth.android.library.widget.AdapterView.OnItemClickListener {
        @Override
        public int getLayoutResId() {
            return R.layout.layout_search_featured_act;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registration makes onEvent(HistoryEvent) refresh the history tags while this
            // fragment is alive.
            EventBus.getDefault().register(this);
        }

        public ListView mListView;
        private SearchFeaturedAdapter mAdapter;

        public View loadingView;

        private HUserListAdapter mUserAdapter;
        private HListView userListView;
        private ListView popupListView;
        private View mHeaderView, mHistoryHeaderView, mHistoryContentView;
        private DestinationHintListAdapter mDestinationHintListAdapter;

        private LinearLayout destinationLayout;

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setTitle(null);
            mListView = (ListView) view.findViewById(R.id.mListView);
            loadingView = view.findViewById(R.id.loadingView);
            // Both headers are added before setAdapter. The history header is added first, so it
            // sits above the recommended users.
            mHistoryHeaderView = getActivity().getLayoutInflater().inflate(R.layout.layout_search_history_header, null);
            destinationLayout = (LinearLayout) mHistoryHeaderView.findViewById(R.id.destinationLayout);
            mHistoryContentView = mHistoryHeaderView.findViewById(R.id.content);
            mListView.addHeaderView(mHistoryHeaderView);
            mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.layout_search_header_act, null);
            userListView = (HListView) mHeaderView.findViewById(R.id.userListview);
            mUserAdapter = new HUserListAdapter(getActivity(), null);
            userListView.setAdapter(mUserAdapter);
            mListView.addHeaderView(mHeaderView);
            mAdapter = new SearchFeaturedAdapter(getActivity(), null);
            mListView.setAdapter(mAdapter);
            // The horizontal user list uses the HListView library's own OnItemClickListener, which
            // this fragment implements. The popup below uses android.widget's listener type
            // instead.
            userListView.setOnItemClickListener(this);
            mDestinationHintListAdapter = new DestinationHintListAdapter(getActivity(), null);
            popupListView = (ListView) view.findViewById(R.id.popupListView);
            popupListView.setAdapter(mDestinationHintListAdapter);
            popupListView.setVisibility(View.GONE);
            // Popup rows come from the hint adapter. A pick opens results for that destination's
            // name and id.
            popupListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    Destination destination = mDestinationHintListAdapter.getItem(position);
                    ActivityController.openSearchActivity(getActivity(), destination.name, destination.id);
                    ((SearchFeaturedActivity) getActivity()).searchView.clearFocus();
                    ((SearchFeaturedActivity) getActivity()).search_src_text.setText(destination.name);
                    hiddenSuggestionView();
                    MobclickAgentUtil.onEvent("clicked_search_hint");
                }
            });
            // History is read synchronously from Realm, and then the featured request is queued.
            getHistoryData();
            getData();
        }

        public void hiddenSuggestionView() {
            popupListView.setVisibility(View.GONE);
        }

        private void getHistoryData() {
            boolean hasHistory = false;
            // Relies on destinationLayout holding at least three TextView children, one per
            // history slot.
            RealmResults<RealmDestinationObject> destinationdHistory = RealmHelper.getInstance().getRealm().where(RealmDestinationObject.class).findAll();
            // Sorts newest first by updateTime. At most the first three entries are shown.
            destinationdHistory.sort("updateTime", false);
            int destinationSize = destinationdHistory.size();
            if (destinationSize > 0) {
                hasHistory = true;
                // At most three tags are filled. With five entries the three newest are shown;
                // with two entries the third slot stays hidden.
                destinationSize = destinationSize > 3 ? 3 : destinationSize;
                // All three slots are hidden first so that names from an earlier, longer history
                // do not linger.
                for (int i = 0; i < 3; i++) {
                    TextView tagView = (TextView) destinationLayout.getChildAt(i);
                    tagView.setVisibility(View.GONE);
                }
                for (int i = 0; i < destinationSize; i++) {
                    final TextView tagView = (TextView) destinationLayout.getChildAt(i);
                    final RealmDestinationObject des = destinationdHistory.get(i);
                    tagView.setText(des.getName());
                    tagView.setVisibility(View.VISIBLE);
                    // Each listener captures its own entry, so a tag opens the search for the name
                    // and id it displays.
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityController.openSearchActivity(getActivity(), des.getName(), des.getId());
                            MobclickAgentUtil.onEvent("clicked_history");
                        }
                    });
                }
            }
            // With no history at all, the slot loop is skipped and only the content area is
            // hidden.
            showHistoryView(hasHistory);
        }

        private void showHistoryView(boolean isShow) {
            mHistoryContentView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        private void getData() {
            // Any hint popup left open is hidden before the featured content loads.
            hiddenSuggestionView();
            ObjectRequest<SearchFeatured> considerStrategyRequest = AppClientManager.getSearchFeatured(new Response.Listener<SearchFeatured>() {
                @Override
                public void onResponse(SearchFeatured response) {
                    // The single featured response is wrapped in a one-element list, so the main
                    // adapter shows it as one row. Its users feed the horizontal list.
                    List<SearchFeatured> featureds = new ArrayList<SearchFeatured>();
                    featureds.add(response);
                    mAdapter.setContents(featureds);
                    mUserAdapter.setContents(response.users);
                    mUserAdapter.notifyDataSetChanged();
                    mAdapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                }
            },
                    new ObjectRequest.ObjectErrorListener<SearchFeatured>() {
                        @Override
                        public void onRequestError(VolleyError error, boolean isLocal) {
                            // The loading view is hidden on failure as well as on success, so the
                            // screen never stays stuck on it.
                            loadingView.setVisibility(View.GONE);
                        }
                    });
            AppClientManager.addToRequestQueue(considerStrategyRequest);
        }

        public void queryHint(String q) {
            // The popup is shown before the response arrives; the response handler then decides
            // whether it stays.
            popupListView.setVisibility(View.VISIBLE);
            String encodedQuery = q;
            try {
                // For example, "new york" becomes "new+york". If encoding throws, the raw text is
                // sent instead.
                encodedQuery = URLEncoder.encode(q, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            AppClientManager.addToRequestQueue(AppClientManager.getSearchHintResult(
                    "search_type=hint&q=" + encodedQuery,
                    new ObjectArrayRequest2.ObjectArrayListener<Destination>() {
                        @Override
                        public void onResponse(List<Destination> response) {
                            mDestinationHintListAdapter.setContents(response);
                            mDestinationHintListAdapter.notifyDataSetChanged();
                            // The popup stays visible only when the response contains at least one
                            // hint.
                            if (mDestinationHintListAdapter.getCount() > 0) {
                                popupListView.setVisibility(View.VISIBLE);
                            } else {
                                popupListView.setVisibility(View.GONE);
                            }
                        }
                    },
                    new ObjectArrayRequest2.ObjectArrayErrorListener<Destination>() {
                        @Override
                        public void onRequestError(VolleyError error, boolean isLocal) {
                            // Only non-local errors hide the popup; when isLocal is true, whatever
                            // it currently shows is left in place.
                            if (!isLocal) {
                                popupListView.setVisibility(View.GONE);
                            }
                        }
                    }), "getSearchHintResult");
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the profile of the recommended user at the clicked position.
            UserModel user = mUserAdapter.getItem(position);
            ActivityController.openPeopleActivity(getActivity(), user.id);
            MobclickAgentUtil.onEvent("clicked_recommend_users");
        }

        public void onEvent(HistoryEvent history) {
            // Re-reads history from Realm, so the tags reflect searches saved since the view was
            // created.
            getHistoryData();
        }
    }

    public void onEvent(BackToRootActivity action) {
        finish();
    }
}
