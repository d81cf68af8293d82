/*
 * Shows a destination's wiki page children in an expandable list, turns URLs and user mentions in
 * section descriptions into HTML spans, and slides a watermark text into view as the list reaches
 * its end. onCreate reads the children, title and watermark from the arguments. onViewCreated
 * binds the views, and init converts the descriptions, sets the adapter and attaches the
 * listeners. Group expand and collapse update the visible header's holder and invalidate the
 * host's options menu. onFloatClick collapses every group while handlerGestures is false, which
 * mutes the collapse listener's per-group work. isAllCollapsed lets a caller check whether no
 * group is open.
 */
package com.bradalor.inspiration.fragment.wiki;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.wiki.DestinationWikiAdapter;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.model.V2.wiki.WikiPageChild;
import com.bradalor.inspiration.model.V2.wiki.WikiSection;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DestinationWikiDetailFragment extends BaseFragment {

    /**
     * The bundle must carry the keys read in onCreate, because getArguments() is dereferenced
     * there without a check.
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new DestinationWikiDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    public ArrayList<WikiPageChild> wikiPageChildren;

    public TextView mWatermark;
    public ExpandableListView mListView;
    public DestinationWikiAdapter mAdapter;
    public String title, waterMark;
    /**
     * Both heights are set in runnables posted after layout and stay 0 until then, so early scroll
     * callbacks see 0.
     */
    public int watermarkHeight, listViewHeight;

    /**
     * Set to false only for the length of onFloatClick, so programmatic collapses skip the header
     * update, menu invalidation and analytics in the collapse listener.
     */
    public boolean handlerGestures = true;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_destination_wiki_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wikiPageChildren = getArguments().getParcelableArrayList("wiki_page_children");
        title = getStringFromBundle("title");
        waterMark = getStringFromBundle("waterMark");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWatermark = (TextView) view.findViewById(R.id.destination_wiki_detail_watermark);
        mListView = (ExpandableListView) view.findViewById(R.id.destination_wiki_detail_list);
        init();
    }


    private void init() {
        // The adapter must exist before fillIntoAdapter, which writes the converted content into
        // it.
        mAdapter = new DestinationWikiAdapter(getActivity(), null);
        fillIntoAdapter(wikiPageChildren);
        mListView.setAdapter(mAdapter);
        mListView.setGroupIndicator(null);
        mWatermark.setText(waterMark);
        // Posting defers the reads until after layout, when getHeight returns a measured value.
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
                // With exactly three groups, the first two start expanded. With any other count,
                // only the first does.
                if (mAdapter.getGroupCount() == 3) {
                    mListView.expandGroup(0);
                    mListView.expandGroup(1);
                } else {
                    mListView.expandGroup(0);
                }


            }
        });

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returns true, consuming the click, only when it expanded the group itself,
                // without animation. For an already expanded group it returns false, so
                // ExpandableListView's default handling collapses it.
                boolean isExpanded = false;
                if (!mListView.isGroupExpanded(groupPosition)) {
                    MobclickAgent.onEvent(getActivity(), "tips_detail_expand");
                    mListView.expandGroup(groupPosition, false);
                    invalidateOptionsMenu();
                    isExpanded = true;
                }
                return isExpanded;
            }
        });
        mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                if (handlerGestures) {
                    // Flat position minus the first visible position gives the child index on
                    // screen. For example, flat 12 with first visible 10 gives child 2. A header
                    // that is off screen yields null and is skipped.
                    int position = mListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition))
                            - mListView.getFirstVisiblePosition();
                    View view = mListView.getChildAt(position);
                    if (view != null && view.getTag() instanceof DestinationWikiAdapter.HeaderViewHolder) {
                        ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).title.setSelected(false);
                        ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).indicator.setRotation(0.f);
                    }
                    invalidateOptionsMenu();
                    MobclickAgent.onEvent(getActivity(), "tips_detail_collapse");
                }
            }
        });
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                int position = mListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition))
                        - mListView.getFirstVisiblePosition();
                View view = mListView.getChildAt(position);

                if (view != null && view.getTag() instanceof DestinationWikiAdapter.HeaderViewHolder) {
                    ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).title.setSelected(true);
                    ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).divider.setVisibility(View.GONE);
                    ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).indicator.setRotation(180.f);
                }
                invalidateOptionsMenu();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The watermark moves only when the last item is visible and every visible item is
                // laid out as a child. Otherwise it is pushed down by its full height.
                if (firstVisibleItem + visibleItemCount == totalItemCount && visibleItemCount == view.getChildCount()) {
                    View lastView = view.getChildAt(visibleItemCount - 1);
                    int y = lastView.getTop();
                    // Example: a watermark of height 60, a list of height 800 and a last row top
                    // of 780 give 60 - 20 = 40. A top of 700 gives -40, which is clamped to 0, so
                    // the watermark is fully shown.
                    int tranY = watermarkHeight - (listViewHeight - y);
                    tranY = Math.min(watermarkHeight, Math.max(0, tranY));
                    mWatermark.setTranslationY(tranY);
                } else {
                    mWatermark.setTranslationY(watermarkHeight);
                }

            }
        });
    }


    private void invalidateOptionsMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Returns true when the adapter has no groups.
     */
    public boolean isAllCollapsed() {
        boolean isAllCollapsed = true;
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            if (mListView.isGroupExpanded(i)) {
                isAllCollapsed = false;
                break;
            }
        }
        return isAllCollapsed;
    }

    public void onFloatClick() {
        handlerGestures = false;
        boolean hasExpand = false;
        // Collapses every open group, and the analytics event fires once only if at least one
        // group was open.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            if (mListView.isGroupExpanded(i)) {
                mListView.collapseGroup(i);
                hasExpand = true;
            }
        }
        if (hasExpand) {
            MobclickAgent.onEvent(getActivity(), "tips_detail_gestures_collapse");
        }
        handlerGestures = true;
    }


    /**
     * A null content list skips link conversion but is still passed to the adapter.
     */
    private void fillIntoAdapter(List<WikiPageChild> content) {
        if (content != null) {
            for (WikiPageChild child : content) {
                changeUserLink(child.getSections());
            }
        }
        mAdapter.setWikiPage(content);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * A section with a null description gets no spanned text set. A section with an empty
     * description and a user id map also gets none.
     */
    private void changeUserLink(List<WikiSection> data) {
        for (WikiSection item : data) {
            String desc = item.getDescription();
            if (desc != null) {
                desc = desc.trim().replaceAll("([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)]+)", "<a href=\"" + "$0" + "\">" + "$0" + "</a>");

                Map<String, String> userIds = item.getDescriptionUserIds();
                if (userIds == null) {
                    Spanned spanned = Html.fromHtml(desc.replaceAll("\n", "<br>"));
                    item.setDescriptionSpanned(spanned);
                } else {

                    if (desc != null && desc.length() > 0) {
                        for (String key : userIds.keySet()) {
                            String value = "@" + userIds.get(key);

                            // user ids and names are literal text, not regex syntax
                            desc = desc.replaceAll("@" + Pattern.quote(key) + "\\s", Matcher.quoteReplacement("<a href=\"" + "http://travelnotes.example/users/" + key + "\">" + value + "</a> "));
                        }
                        // First each #topic# that does not cross a newline is wrapped in bold,
                        // then newlines become <br>, then any remaining # signs are removed. For
                        // example, "#Beach# day" becomes bold "Beach" followed by " day".
                        Spanned spanned = Html.fromHtml(desc.replaceAll("#[^#\\n]+#", "<b>" + "$0" + "</b>").replaceAll("\\n", "<br>").replace("#", ""));
                        item.setDescriptionSpanned(spanned);
                    }
                }
            }

        }
    }
}
