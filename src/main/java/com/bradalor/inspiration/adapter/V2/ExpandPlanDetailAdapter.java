/*
 * Feeds an expandable list from a flat list of plan points, where each point is one group. Points
 * flagged as fake act as day headers: their group row shows a day title, an HTML description with
 * clickable links and wiki page entries, and they have no child. Real points show their activity
 * title, type icon, detail and price in the group row, and their single child row shows the
 * activity's photo and introduction with links to its card detail. Both row kinds reuse recycled
 * views through holders kept in the view tag, so every bind must overwrite what an earlier point
 * left behind.
 */
package com.bradalor.inspiration.adapter.V2;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.v2.plan.PlanUtils;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V2.InspirationActivity;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
import com.bradalor.inspiration.model.V2.wiki.PageObject;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.movement.TextBackgroundLinkMovementMethod;
import com.bradalor.inspiration.utils.span.ClickableURLSpan;
import com.bradalor.inspiration.view.imageview.RatioImageView;
import com.bradalor.inspiration.view.wiki.MMBreakLineViewGroup;

import java.util.List;

public class ExpandPlanDetailAdapter extends BaseExpandableListAdapter {

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Points in display order, where a group position indexes directly into this list; null or
     * empty makes the adapter report no groups.
     */
    private List<PlanPoint> mOriginItems;

    /**
     * Receives the day index when a day header is tapped. It must be set before any header is
     * clicked, since the listener calls it without a null check.
     */
    public OnSectionCallBack mOnSectionCallBack;

    public interface OnSectionCallBack {
        void onSectionClick(int section);
    }

    public ExpandPlanDetailAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the list by reference and refreshes the list view; passing null empties it.
     */
    public void setData(List<PlanPoint> response) {
        mOriginItems = response;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        return (mOriginItems == null || mOriginItems.size() == 0);
    }

    @Override
    public int getGroupCount() {
        return isEmpty() ? 0 : mOriginItems.size();
    }

    /**
     * Fake day header points get no child and every other point exactly one, the detail row built
     * in getChildView. An empty adapter reports zero for any position.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int childSize = 0;
        if (!isEmpty()) {
            PlanPoint item = getGroup(groupPosition);
            if (item.isFake == false) {
                childSize = 1;
            }
        }
        return childSize;
    }

    @Override
    public PlanPoint getGroup(int groupPosition) {
        return mOriginItems == null ? null : mOriginItems.get(groupPosition);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Reuses convertView when the list passes one back, reading its holder from the tag set at
     * inflation, and rebinds it to the point at this position.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.plan_detail_section_view, null);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        PlanPoint item = getGroup(groupPosition);
        holder.configData(item, groupPosition);
        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mOriginItems.get(groupPosition) != null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * The single child is bound to the same point as its group, so childPosition plays no part in
     * the lookup.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.destination_detail_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PlanPoint item = getGroup(groupPosition);
        holder.configData(item);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * One layout serves both day headers and point rows; dayLayout and titleLayout are toggled so
     * only one half is visible.
     */
    public class HeaderViewHolder {
        @InjectView(R.id.dayLayout)
        public View dayLayout;

        @InjectView(R.id.titleLayout)
        public View titleLayout;

        @InjectView(R.id.dayTitle)
        public TextView dayTitle;

        @InjectView(R.id.topSpaceView)
        public View topSpaceView;

        @InjectView(R.id.destination_detail)
        public TextView destinationDetail;

        @InjectView(R.id.titleView)
        public TextView titleView;

        @InjectView(R.id.detailView)
        public TextView detailView;

        @InjectView(R.id.moneyView)
        public TextView moneyView;

        @InjectView(R.id.typeImageView)
        public ImageView typeImageView;

        @InjectView(R.id.wikiPagesLayout)
        public LinearLayout wikiPagesLayout;

        public HeaderViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

        /**
         * Picks the header or point half of the row from isFake and fills it. Each branch resets
         * the views it owns, so a recycled row keeps nothing from its previous point.
         */
        public void configData(final PlanPoint item, int groupPosition) {
            if (item.isFake == true) {

                // The first group gets no spacer above it; later day headers are separated from
                // the rows before them.
                topSpaceView.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
                dayLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);

                boolean hasWikiPages = (item.wiki_pages != null && item.wiki_pages.size() > 0);
                wikiPagesLayout.setVisibility(hasWikiPages ? View.VISIBLE : View.GONE);
                // Entries are rebuilt on each bind. Without clearing, a recycled header would keep
                // the wiki entries added for an earlier day.
                wikiPagesLayout.removeAllViews();
                if(hasWikiPages){
                    for (final PageObject pageObject : item.wiki_pages){
                        // Each wiki page gets its own inflated entry labeled with the page's alias
                        // name and category icon. Tapping the entry opens the related wiki content
                        // and logs an analytics event.
                        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_wiki_page_item,null);
                        ImageView typeImageView = (ImageView)view.findViewById(R.id.typeImageView);
                        TextView wikiTitleView = (TextView)view.findViewById(R.id.wikiTitleView);
                        wikiTitleView.setText(String.format("到达%s攻略",pageObject.getAliasName()));
                        typeImageView.setImageResource(pageObject.getCategoryRes());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityController.openWikiRelatedContentActivity(mContext, pageObject, true);
                                MobclickAgentUtil.onEvent("click_wiki_page_in_official_plan");
                            }
                        });
                        wikiPagesLayout.addView(view);
                    }
                }

                dayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the point's dayIndex rather than the group position, so the
                        // callback receives the day the header represents.
                        mOnSectionCallBack.onSectionClick(item.dayIndex);
                    }
                });
                dayTitle.setText(item.fake_title);

                if (StringUtil.isNotEmpty(item.detail)) {
                    destinationDetail.setVisibility(View.VISIBLE);

                    // The detail is parsed as HTML. When the result is spannable, every link span
                    // gets a ClickableURLSpan carrying its URL and visible text, plus a
                    // link-colored span over the same range, and the text is then set again with
                    // these spans.
                    Spanned ccc = Html.fromHtml(item.detail);
                    destinationDetail.setMovementMethod(TextBackgroundLinkMovementMethod.getInstance());
                    destinationDetail.setText(ccc);
                    if(ccc instanceof Spannable){
                        int end = ccc.length();
                        Spannable sp = (Spannable) ccc;
                        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

                        for (URLSpan uri : urls) {
                            int start = sp.getSpanStart(uri);
                            int spEnd = sp.getSpanEnd(uri);
                            ClickableURLSpan myr = new ClickableURLSpan(mContext, uri.getURL(),ccc.subSequence(start,spEnd).toString());
                            sp.setSpan(myr, start, spEnd,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The color span is exclusive-inclusive, so text inserted at the
                            // link's end would also take the link color, while the clickable span
                            // does not grow.
                            sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.font_link)), start, spEnd,
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        if(Linkify.addLinks(sp, Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS)){

                        }
                        destinationDetail.setText(sp);
                    }
                }else {
                    destinationDetail.setVisibility(View.GONE);
                }

            } else {
                // Point row: shows the activity's title, type icon, detail and price. Without an
                // activity only the detail text remains, and the title, icon and price are
                // cleared.
                dayLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                InspirationActivity inspirationActivity = item.inspiration_activity;
                if (inspirationActivity != null) {
                    titleView.setText(inspirationActivity.topic);
                    typeImageView.setBackgroundResource(PlanUtils.getPointType(inspirationActivity.icon_type));
                    detailView.setText(item.detail);
                    // Cleared first so a recycled row shows no amount when this price fails
                    // StringUtil.isMoney.
                    moneyView.setText(null);
                    if (StringUtil.isMoney(item.inspiration_activity.price)) {
                        // The price is converted to a Float and truncated by intValue, so a price
                        // of 12.8 shows as ￥12.
                        moneyView.setText("￥" + (new Float(item.inspiration_activity.price).intValue()));
                    }
                } else {
                    titleView.setText(null);
                    typeImageView.setBackgroundResource(0);
                    detailView.setText(item.detail);
                    moneyView.setText(null);
                }
            }
        }
    }

    protected class ViewHolder {

        @InjectView(R.id.imageView)
        public RatioImageView imageView;

        @InjectView(R.id.wikiDetailView)
        public TextView wikiDetailView;

        @InjectView(R.id.destination_wiki_page_section_about_info)
        public LinearLayout destination_wiki_page_section_about_info;

        @InjectView(R.id.destination_wiki_page_section_about_contents)
        public MMBreakLineViewGroup destination_wiki_page_section_about_contents;

        @InjectView(R.id.goToDestination)
        public TextView goToDestination;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
            // The wiki info section is hidden once per inflated view; nothing in this adapter
            // makes it visible again.
            destination_wiki_page_section_about_info.setVisibility(View.GONE);
        }

        /**
         * Fills the row only when the point has an activity. The button label depends on whether
         * the activity has any user activities, and both the button and the image open the
         * activity's card detail with the same analytics event.
         */
        public void configData(final PlanPoint item) {
            InspirationActivity inspirationActivity = item.inspiration_activity;
            if (inspirationActivity != null) {
                goToDestination.setText(item.inspiration_activity.user_activities_count > 0 ? "查看攻略与游记" : "查看攻略");
                goToDestination.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityController.openCardDetailActivity(mContext, item.inspiration_activity.id);
                        MobclickAgentUtil.onEvent("view_inspiration_in_official_plan");
                    }
                });
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityController.openCardDetailActivity(mContext, item.inspiration_activity.id);
                        MobclickAgentUtil.onEvent("view_inspiration_in_official_plan");
                    }
                });
                wikiDetailView.setText(inspirationActivity.introduce);
                // Without a photo the bitmap is cleared, so a recycled row does not keep the
                // previous point's picture.
                if (inspirationActivity.photo != null) {
                    String image_url = inspirationActivity.photo.url;
                    ImageLoaderUtils.displayPic(image_url, imageView);
                } else {
                    imageView.setImageBitmap(null);
                }
            }
        }
    }
}
