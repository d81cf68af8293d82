/*
 * Shows one wiki page of a destination as an expandable list of sections. onCreate reads a
 * PageObject extra for the title, destination id and page id, wires the list's group and scroll
 * listeners, then calls getData. getData fetches the destination's wiki models, setDestinationWiki
 * searches their pages for the page id, and fillIntoAdapter turns each section's description into
 * styled text before handing the children to DestinationWikiAdapter and expanding the first
 * groups. A scroll listener slides a watermark title into view when the list reaches its end, and
 * an optional menu button opens the destination's wiki contents.
 */
package com.bradalor.inspiration.activities.v2.wiki;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.wiki.DestinationWikiAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest2;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V2.wiki.PageObject;
import com.bradalor.inspiration.model.V2.wiki.WikiModel;
import com.bradalor.inspiration.model.V2.wiki.WikiPage;
import com.bradalor.inspiration.model.V2.wiki.WikiPageChild;
import com.bradalor.inspiration.model.V2.wiki.WikiSection;
import com.bradalor.inspiration.utils.MobclickAgentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class WikiRelatedContentActivity extends BaseActivity {

    @InjectView(android.R.id.list)
    ExpandableListView mListView;
    @InjectView(R.id.destination_wiki_search_watermark)
    TextView mWatermark;
    @InjectView(R.id.destination_wiki_search_loading)
    View mLoadingView;
    DestinationWikiAdapter mAdapter;
    /**
     * Taken from pageObject in onCreate and used as the request parameter and queue tag; null when
     * the extra is absent.
     */
    Long mDestinationId;
    PageObject pageObject;
    /**
     * Read from the intent; decides whether onCreateOptionsMenu adds the contents button.
     */
    boolean showMenu;
    /**
     * Id of the page or child page whose content setDestinationWiki looks for.
     */
    Long mPageID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_destination_wiki_search);
        ButterKnife.inject(this);
        configToolBar();

        if (isContainsKey("pageObject")) {
            pageObject = (PageObject) getIntent().getExtras().getParcelable("pageObject");
        }
        showMenu = getBooleanFromBundle("showMenu");
        if (pageObject != null) {
            this.setTitle(pageObject.getTitle());
            mDestinationId = pageObject.getDestinationId();
            mPageID = pageObject.getId();
            mWatermark.setText(pageObject.getTitle());
        }
        // The adapter starts with no content and is filled once the request returns.
        mAdapter = new DestinationWikiAdapter(this, null);
        mListView.setAdapter(mAdapter);
        mListView.setGroupIndicator(null);
        // Both heights are read inside post() because views have no size until laid out; the
        // scroll listener relies on them.
        mWatermark.post(new Runnable() {
            @Override
            public void run() {
                watermarkHeight = mWatermark.getHeight();
            }
        });
        mListView.post(new Runnable() {
            @Override
            public void run() {
                listViewHeight = mListView.getHeight();
            }
        });
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Clicking a collapsed group expands it without animation and consumes the click;
                // on an expanded group it returns false so the list's default handling collapses
                // it.
                boolean returnValue = false;
                if (!mListView.isGroupExpanded(groupPosition)) {
                    mListView.expandGroup(groupPosition, false);
                    returnValue = true;
                }
                return returnValue;
            }
        });
        mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Converts the group index to a flat position, then to an index among the visible
                // child views; if the header is off screen getChildAt returns null and nothing
                // changes.
                int position = mListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
                int childPosition = position - mListView.getFirstVisiblePosition();
                View view = mListView.getChildAt(childPosition);
                if (view != null && view.getTag() instanceof DestinationWikiAdapter.HeaderViewHolder) {
                    ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).title.setSelected(false);
                    ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).indicator.setRotation(0);
                }
            }
        });
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int position = mListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
                int childPosition = position - mListView.getFirstVisiblePosition();
                View view = mListView.getChildAt(childPosition);
                // An expanded header is marked selected, its divider hidden and its indicator
                // rotated 180 degrees; collapsing reverses the selection and rotation but leaves
                // the divider hidden.
                if (view != null && view.getTag() instanceof DestinationWikiAdapter.HeaderViewHolder) {
                    ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).title.setSelected(true);
                    ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).divider.setVisibility(View.GONE);
                    ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).indicator.setRotation(180);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The watermark moves only when the last row is visible; its offset follows that
                // row's top. Example: watermarkHeight 100, listViewHeight 1000, last row top 950
                // gives 100 - 50 = 50, so half the watermark is shifted; top 850 gives -50,
                // clamped to 0. Otherwise it is shifted down by its full height.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount && visibleItemCount == view.getChildCount()) {
                    View v = view.getChildAt(visibleItemCount - 1);
                    int top = v == null ? 0 : v.getTop();
                    int tranY = watermarkHeight - (listViewHeight - top);
                    tranY = Math.min(watermarkHeight, Math.max(0, tranY));
                    mWatermark.setTranslationY(tranY);
                } else {
                    mWatermark.setTranslationY(watermarkHeight);
                }
            }
        });
        getData();
    }

    /**
     * Returns true when the views or adapter are not yet set, or when no group is expanded.
     */
    public boolean isAllCollapsed() {
        if (mListView == null || mAdapter == null) {
            return true;
        }

        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            if (mListView.isGroupExpanded(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collapses every group; the collapse listener resets each visible header's selection and
     * indicator.
     */
    void onFloatClick() {
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.collapseGroup(i);
        }
    }

    /**
     * Sections are rewritten in place by changeUserLink before the adapter receives them; null
     * content skips that step and is still passed to the adapter.
     */
    private void fillIntoAdapter(List<WikiPageChild> content) {
        if (content != null) {
            for (WikiPageChild child : content) {
                changeUserLink(child.getSections());
            }
        }
        mAdapter.setWikiPage(content);
        mAdapter.notifyDataSetChanged();

        // Expansion is posted so it runs after the list has laid out the new data; exactly three
        // groups expand the first two, any other count expands only the first.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                listViewHeight = mListView.getHeight();


                if (mAdapter.getGroupCount() == 3) {
                    mListView.expandGroup(0);
                    mListView.expandGroup(1);
                } else {
                    mListView.expandGroup(0);
                }
            }
        });
        if (mAdapter.getGroupCount() <= 1) {
            mListView.setEmptyView(null);
        } else {
            mListView.setEmptyView(null);
        }
    }

    private void changeUserLink(List<WikiSection> data) {
        for (WikiSection item : data) {
            String desc = item.getDescription();
            if (desc == null) {
                continue;
            }
            desc = desc.trim();
            Map<String, String> userIds = item.getDescriptionUserIds();
            if (userIds == null) {
                Spanned spanned = Html.fromHtml(desc.replaceAll("\n", "<br>"));
                item.setDescriptionSpanned(spanned);
                continue;
            }
            if (desc.length() > 0) {
                for (String key : userIds.keySet()) {
                    String value = "@" + userIds.get(key);
                    // quoteReplacement keeps any $ or backslash in the mapped value literal in the
                    // replacement text.
                    desc = desc.replaceAll("@" + key + "\\s", "<a href=\"userhomeurl\">" + Matcher.quoteReplacement(value) + ":</a> ");
                }
                Spanned spanned = Html.fromHtml(desc.replaceAll("#[^#\\n]+#", "<b>$0</b>").replaceAll("\\n", "<br>").replace("#", ""));
                item.setDescriptionSpanned(spanned);
            }
        }
    }

    int watermarkHeight;
    int listViewHeight;

    void getData() {
        ObjectArrayRequest2<WikiModel> request = AppClientManager.getDestinationWiki(mDestinationId, new ObjectArrayRequest2.ObjectArrayListener<WikiModel>() {
            @Override
            public void onResponse(List<WikiModel> response) {
                setDestinationWiki(response);
                mLoadingView.setVisibility(View.GONE);
            }
        }, new ObjectArrayRequest2.ObjectArrayErrorListener<WikiModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean isFromCache) {
                mLoadingView.setVisibility(View.GONE);
            }
        });

        // The request is tagged with the destination id; the loading view is shown after queueing
        // and hidden by either the response or the error callback.
        AppClientManager.addToRequestQueue(request, "get_wiki" + mDestinationId);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Flattens the pages of all models, skipping null models and null page lists, and returns with
     * the adapter untouched when none remain. The first page whose id equals mPageID supplies all
     * its children; otherwise the first child with that id is shown alone. Example: page 5 with
     * children 8 and 9 and mPageID 9 yields the one-element list [child 9]. The search stops at
     * the first match.
     */
    private void setDestinationWiki(List<WikiModel> items) {
        ArrayList<WikiPage> mPages = new ArrayList<WikiPage>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                WikiModel wikiModel = items.get(i);
                if (wikiModel != null && wikiModel.getPages() != null) {
                    mPages.addAll(wikiModel.getPages());
                }
            }
        }
        if (mPages.size() == 0) {
            return;
        }
        for (WikiPage page : mPages) {
            boolean hasFound = false;
            if (page.getId() == mPageID.longValue()) {
                fillIntoAdapter(page.getChildren());
                hasFound = true;
            } else {
                ArrayList<WikiPageChild> childs = page.getChildren();
                if (childs != null && childs.size() > 0) {
                    ArrayList<WikiPageChild> foundDataArrayList = new ArrayList<WikiPageChild>();
                    for (WikiPageChild child : childs) {
                        if (child.getId() == mPageID.longValue()) {
                            foundDataArrayList.add(child);
                            fillIntoAdapter(foundDataArrayList);
                            hasFound = true;
                            break;
                        }
                    }
                }
            }
            if (hasFound) {
                return;
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (showMenu) {
            // Adds an untitled item in group 10 with id and order 100, always shown in the action
            // bar, whose action view is the contents button.
            menu.add(10, 100, 100, null)
                    .setActionView(getMenuButton())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private TextView menuButton;

    /**
     * Inflated once and reused whenever the menu is rebuilt; a click opens the wiki for
     * pageObject's wiki destination and logs an analytics event, and does nothing when pageObject
     * is null.
     */
    private TextView getMenuButton() {
        if (menuButton == null) {
            menuButton = (TextView) getLayoutInflater().inflate(R.layout.menu_textview, null);
            menuButton.setText("目录");
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageObject != null) {
                        ActivityController.openWikiActivity(WikiRelatedContentActivity.this, pageObject.getWikiDestination());
                        MobclickAgentUtil.onEvent("wiki_right_bar_categore");
                    }
                }
            });
        }
        return menuButton;
    }
}
