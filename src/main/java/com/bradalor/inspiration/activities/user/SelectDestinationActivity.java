/*
 * Hosts SelectDestinationFragment under a toolbar SearchView and forwards search text to it.
 * Typing restarts a 1200 ms timer, so a query runs only after a pause, while submitting cancels
 * the timer and queries at once. The special query "version" shows the build channel and version
 * name in a toast instead of searching. Other text is URL-encoded as a name parameter.
 */
package com.bradalor.inspiration.activities.user;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.activity.BaseToolBarActivity;
import com.bradalor.inspiration.fragment.user.trip.create.SelectDestinationFragment;
import com.bradalor.inspiration.utils.ActivityUtils;
import com.bradalor.inspiration.utils.ChannelUtil;
import com.bradalor.inspiration.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SelectDestinationActivity extends BaseToolBarActivity {

    /**
     * Kept in a field because every query is forwarded to this fragment.
     */
    SelectDestinationFragment mSelectDestinationFragment;
    private TextView search_src_text;
    /**
     * Latest text from the search box, written by the TextWatcher. Both the delayed runnable and
     * submit read it, so each uses the newest input.
     */
    private String q;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectDestinationFragment = new SelectDestinationFragment();
        replaceFragment(mSelectDestinationFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_destination, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);
        // The search view spans the screen width minus one toolbar item, leaving room for the
        // navigation icon.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(p.x - getResources().getDimensionPixelSize(R.dimen.default_toolBar_Item_size), Toolbar.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        searchView.setLayoutParams(layoutParams);
        searchView.setIconified(false);
        // Returning true consumes the close action, so the SearchView stays expanded instead of
        // collapsing.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return true;
            }
        });
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.divider_header_search);
        search_src_text = (TextView) searchView.findViewById(R.id.search_src_text);
        search_src_text.setHintTextColor(getResources().getColor(R.color.white));
        search_src_text.setTextColor(getResources().getColor(android.R.color.white));
        searchView.setQueryHint(Html.fromHtml("<small>" + getString(R.string.search_hint) + "</small>"));
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String q) {
                // Cancels any pending delayed query so the same text is not searched twice. The
                // query uses the q field rather than the listener's parameter.
                handler_.removeCallbacks(mRunnable);
                query(SelectDestinationActivity.this.q);
                hiddenKeyBoard();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        search_src_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                q = s.toString();
                // Each non-empty change restarts the 1200 ms countdown. For example, typing "ab"
                // quickly produces one query for "ab", 1200 ms after the "b".
                if(q.length() > 0) {
                    handler_.removeCallbacks(mRunnable);
                    handler_.postDelayed(mRunnable, 1200);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Assumes current activity is the searchable activity
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo  = searchManager.getSearchableInfo(getComponentName());

        searchView.setSearchableInfo(searchableInfo);

        return true;
    }

    /**
     * Reads q when it runs, not when it was posted, so it always searches the current text.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            query(q);
        }
    };

    private void query(String q) {
        // The comparison ignores case, so "VERSION" also shows the toast.
        if(q.equalsIgnoreCase("version")) {
            ToastUtil.show(ChannelUtil.getChannel(this) + "__" + ChannelUtil.getVersionName(this));
        }else{
            try {
                // URLEncoder uses form encoding, so "san jose" becomes "name=san+jose".
                mSelectDestinationFragment.query(String.format("name=%s", URLEncoder.encode(q, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void hiddenKeyBoard() {
        ActivityUtils.hideSoftInput(this, search_src_text);
    }
}
