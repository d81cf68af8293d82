/*
 * Builds a toolbar search box and routes its queries to getDataFromServer, which is empty here, so
 * an extending activity supplies the actual request. onCreateOptionsMenu inflates the menu once,
 * styles the SearchView and installs its listeners. Typed text is debounced through mRunnable on
 * handler_ using delayedTime, while a submitted query cancels any pending run and searches at once
 * through searchDelayed. queryText is the state shared by the listeners, searchDelayed and
 * mRunnable, and autoAssociate, driven by focus, decides whether typing triggers requests at all.
 * mHintSearchStr and queryText are read while the menu is built, so they need values before
 * onCreateOptionsMenu runs.
 */
package com.bradalor.inspiration.activities.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.utils.ActivityUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.StringUtil;

import java.lang.reflect.Field;

public class BaseSearchActivity extends BaseActivity {

    public SearchView searchView;

    public TextView searchTextView;

    public String mHintSearchStr;

    public String queryText;

    /**
     * Debounce delay in milliseconds for typed text; with 300, keystrokes at 0, 100 and 250 ms
     * leave a single request firing at 550 ms.
     */
    private int delayedTime = 300;

    // 是否自动开启联想功能
    public boolean autoAssociate = false;


    public void hiddenKeyBoard() {
        ActivityUtils.hideSoftInput(this, searchTextView);
    }

    /**
     * Reads queryText when it fires instead of capturing a value, so it sends the latest text
     * stored by searchDelayed.
     */
    public Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            getDataFromServer(queryText);
        }
    };

    /**
     * Empty in this class; both the immediate and the delayed search end in this call, so
     * overriding it is how a search is actually performed.
     */
    public void getDataFromServer(String queryText) {

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Setup runs only the first time; later calls just return true and keep the existing
        // SearchView and its listeners.
        if (searchView == null) {
            getMenuInflater().inflate(R.menu.menu_search_destination, menu);

            searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            // The box takes the screen width minus one toolbar item, e.g. 1080 px minus 144 px
            // gives 936 px, and the full toolbar height.
            Toolbar.LayoutParams actionBarLayoutParams = new Toolbar.LayoutParams(
                    size.x - this.getResources().getDimensionPixelSize(R.dimen.default_toolBar_Item_size), Toolbar.LayoutParams.MATCH_PARENT);
            actionBarLayoutParams.setMargins(0, 0, 0, 0);
            searchView.setLayoutParams(actionBarLayoutParams);

            searchView.setIconified(false);
            // Returning true overrides SearchView's default close behavior, so the close control
            // neither clears nor collapses the box.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    return true;
                }
            });
            searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.divider_header_search);

            searchTextView = (TextView) searchView.findViewById(R.id.search_src_text);
            searchTextView.setHintTextColor(ContextCompat.getColor(this, R.color.search_gray));
            searchTextView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            searchView.setQueryHint(Html.fromHtml("<small>" + mHintSearchStr + "</small>"));
            searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            // Sets TextView's private cursor-drawable field by reflection; any failure is
            // swallowed and the cursor stays as the platform draws it.
            try {
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchTextView, R.drawable.text_cursor_drawable);
            } catch (Exception e) {
            }
            searchTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Typing triggers requests only while the field has focus, so text set by code
                    // after clearFocus, as below, does not start one.
                    autoAssociate = hasFocus;
                    LogUtils.d("hasFocus__" + hasFocus);
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String q) {
                    // Empty submissions are ignored; otherwise the pending debounced run is
                    // cancelled before searching with delay 0, so the same text is not fetched
                    // twice. Returning true tells SearchView the query is handled, so it launches
                    // no search intent of its own.
                    if (!StringUtil.emptyOrNull(q)) {
                        hiddenKeyBoard();
                        handler_.removeCallbacks(mRunnable);
                        searchDelayed(q, 0);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (autoAssociate) {
                        LogUtils.d("newQuery__" + newText);
                        handler_.removeCallbacks(mRunnable);
                        searchDelayed(newText, delayedTime);
                    }
                    // Returning false leaves SearchView's default handling of the change, such as
                    // showing suggestions, in place.
                    return false;
                }
            });
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchableInfo info = searchManager.getSearchableInfo(this.getComponentName());
            searchView.setSearchableInfo(info);
            hiddenKeyBoard();
            searchView.clearFocus();
            // A preset query is put in the box; with none, the keyboard is opened so the user can
            // type at once.
            if (StringUtil.isNotEmpty(queryText)) {
                searchTextView.setText(queryText);
            } else {
                ActivityUtils.showSoftInput(this, searchTextView);
            }
        }
        return true;
    }

    /**
     * A positive time defers the call through handler_, while zero or less calls getDataFromServer
     * immediately; queryText is stored first in both cases because mRunnable reads it.
     */
    public void searchDelayed(String q, int time) {
        queryText = q;
        if (time > 0) {
            handler_.postDelayed(mRunnable, time);
        } else {
            getDataFromServer(queryText);
        }
    }
}
