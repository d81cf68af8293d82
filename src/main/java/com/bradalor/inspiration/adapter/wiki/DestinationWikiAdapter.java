/*
 * Backs an expandable list of wiki pages in which each group is a page header and each child is
 * one section of that page. One extra group is always added after the last page; it is a plain
 * spacer view whose height comes from a dimension resource. getChildView fills a recycled section
 * row with a title, photos, author, description, linked places and related pages, and shows or
 * hides blocks to match. Each section's places go into one of two place containers, depending on
 * how many there are. Clicks on a title, a photo, a place, a related page or a link in the
 * description open other screens through ActivityController. ClickableUrlSpan is the span that
 * handles taps on links in the description text.
 */
package com.bradalor.inspiration.adapter.wiki;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V2.wiki.Attraction;
import com.bradalor.inspiration.model.V2.wiki.Hotel;
import com.bradalor.inspiration.model.V2.wiki.PageObject;
import com.bradalor.inspiration.model.V2.wiki.WikiPageChild;
import com.bradalor.inspiration.model.V2.wiki.WikiPhoto;
import com.bradalor.inspiration.model.V2.wiki.WikiSection;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.movement.WikiBackgroundLinkMovementMethod;
import com.bradalor.inspiration.view.wiki.BreakLineViewGroup;
import com.bradalor.inspiration.view.wiki.MMBreakLineViewGroup;
import com.ta.utdid2.android.utils.StringUtils;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DestinationWikiAdapter extends  BaseExpandableListAdapter {


    protected final static String TAG = DestinationWikiAdapter.class.getSimpleName();


    /**
     * context
     */
    private Activity mContext;
    private LayoutInflater mInflater;

    /**
     * list datas
     */
    private List<WikiPageChild> mOriginItems;

    /**
     * Caches one section row's views. places and infoLayout hold a single place, places2 and
     * infoLayout2 hold two or more, and aboutContent holds the related page labels.
     */
    protected class ViewHolder{
        TextView title;
        TextView desc;
        HListView photoList;
        TextView user;
        TextView userAt;
        BreakLineViewGroup places;
        BreakLineViewGroup places2;
        View infoLayout;
        View aboutInfoLayout;
        MMBreakLineViewGroup aboutContent;
        View infoLayout2;

    }

    // opens the POI map for a section title that has attractions or hotels
    private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the WikiSection that getChildView stored on the title, and the map opens
            // only if that section has an attraction or a hotel.
            WikiSection item = (WikiSection) v.getTag();
            if (item != null) {
                boolean hasAttraction = item.getAttractions() != null && item.getAttractions().size() > 0;
                boolean hasHotel = item.getHotels() != null && item.getHotels().size() > 0;

                if (hasAttraction || hasHotel) {
                    ActivityController.openWikiMapActivity(mContext, item);
                    MobclickAgentUtil.onEvent("wiki_click_poi_map");
                }
            }
        }
    };

    public DestinationWikiAdapter(Activity context, List<WikiPageChild> items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mOriginItems = new ArrayList<WikiPageChild>();

        setWikiPage(items);
    }

    /**
     * Copies the given items into the adapter's own list, and null leaves that list empty.
     * Observers are not notified here, so a caller that swaps data on a list already on screen
     * must call notifyDataSetChanged itself.
     */
    public void  setWikiPage(List<WikiPageChild> items){
        mOriginItems.clear();
        if(items != null){
            mOriginItems.addAll(items);
        }
    }

    /**
     * Looks only at the real pages, so it returns true with no pages even though getGroupCount
     * still reports the spacer group.
     */
    @Override
    public boolean isEmpty() {
        return mOriginItems.size() == 0;
    }

    /**
     * With 3 pages this returns 4, and group 3 is the spacer. Every method below treats the last
     * index as the spacer, so it must never be used to index mOriginItems.
     */
    @Override
    public int getGroupCount() {
        //加上fake view
        return mOriginItems.size() + 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // The spacer group has no children, and a page whose sections are null also reports 0.
        return groupPosition != (getGroupCount() - 1) ? //不是最后一个
                mOriginItems.get(groupPosition).getSections() != null ? mOriginItems.get(groupPosition).getSections().size() : 0 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The spacer group returns a new empty Object, and getGroupView never reads it for that
        // type.
        return groupPosition == (getGroupCount() - 1) ?//是否最后一个
                new Object() : mOriginItems.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is just the position, so hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * These two values must stay within 0 to getGroupTypeCount() - 1, so the list keeps a separate
     * pool of recycled views for each group type.
     */
    static final int GROUP_TYPE_NORMAL = 0;
    static final int GROUP_TYPE_FAKE = 1;

    @Override
    public int getGroupType(int groupPosition) {
        return groupPosition == (getGroupCount() - 1) ? GROUP_TYPE_FAKE : GROUP_TYPE_NORMAL;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new spacer view is built on every call, and the recycled view passed in is ignored.
        // Its tag is a String and not a HeaderViewHolder, so it must never reach the cast below.
        // The separate group type keeps it out of the header branch.
        if (getGroupType(groupPosition) == GROUP_TYPE_FAKE) {
            convertView = new View(mContext);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.default_tips_watermark_height)));
            convertView.setTag("This is the fake view, use to show watermark. Fuck the PM....");
        } else {
            // Only page groups get here, so this cast to WikiPageChild holds.
            final WikiPageChild item = (WikiPageChild)getGroup(groupPosition);

            HeaderViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_destination_page_header, null);
                holder = new HeaderViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.destination_wiki_page_title);
                holder.divider = convertView.findViewById(R.id.destination_wiki_page_title_divider);
                holder.indicator = convertView.findViewById(R.id.destination_wiki_page_title_indicator);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            // When the group is expanded the title is marked selected and the divider is hidden.
            holder.title.setSelected(isExpanded);
            holder.title.setText(item.getTitle());
            holder.divider.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            final View indicator = holder.indicator;
                // Posted so that the indicator has been measured before its centre is used as the
                // pivot. It is rotated 180 degrees when expanded and 0 degrees when collapsed.
                holder.indicator.post(new Runnable() {
                    @Override
                    public void run() {
                        indicator.setPivotX(1.0f * indicator.getWidth() / 2);
                        indicator.setPivotY(1.0f * indicator.getHeight() / 2);
                        indicator.setRotation(isExpanded ? 180 : 0);
                    }
                });
        }
        return convertView;
    }

    public class HeaderViewHolder {
        public TextView title;
        public View divider;
        public View indicator;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the page has no sections. getChildrenCount returns 0 in that case, so
        // the list does not ask for those children.
        return mOriginItems.get(groupPosition).getSections() != null ? mOriginItems.get(groupPosition).getSections().get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since each one is only the position within its group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent and false gives the row its layout params from the XML
            // without attaching it.
            convertView = mInflater.inflate(R.layout.layout_destination_page_item, parent,false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.destination_wiki_page_section_title);
            holder.desc = (TextView) convertView.findViewById(R.id.destination_wiki_page_section_desc);
            holder.photoList = (HListView) convertView.findViewById(R.id.destination_wiki_page_section_list);
            holder.user = (TextView) convertView.findViewById(R.id.destination_wiki_page_section_user);
            holder.userAt = (TextView) convertView.findViewById(R.id.destination_wiki_page_section_user_at);
            holder.places = (BreakLineViewGroup) convertView.findViewById(R.id.destination_wiki_page_section_places);
            holder.infoLayout = convertView.findViewById(R.id.destination_wiki_page_section_info);
            holder.aboutInfoLayout = convertView.findViewById(R.id.destination_wiki_page_section_about_info);
            holder.aboutContent = (MMBreakLineViewGroup) convertView.findViewById(R.id.destination_wiki_page_section_about_contents);
            holder.places2 = (BreakLineViewGroup) convertView.findViewById(R.id.destination_wiki_page_section_places2);
            holder.infoLayout2 = convertView.findViewById(R.id.destination_wiki_page_section_info2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final WikiSection item = (WikiSection) getChild(groupPosition, childPosition);

        // The view may be recycled from another section, so any listener left from that earlier
        // binding is removed first. It is set again below only when this section has places.
        holder.title.setOnClickListener(null);
        // A section has places if it has one or more attractions or one or more hotels. Null lists
        // count as having none.
        boolean hasAttraction = item.getAttractions() != null && item.getAttractions().size() > 0;
        boolean hasHotel = item.getHotels() != null && item.getHotels().size() > 0;
        if (!TextUtils.isEmpty(item.getTitle())) {

            if (item.getUser() != null) {
                // When the section has an author, its title is formatted through the
                // traveller_says string.
                holder.title.setText(mContext.getString(R.string.traveller_says, item.getTitle()));
            } else {
                holder.title.setText(item.getTitle());
            }

            // A map icon is shown at the end of the title only when the title also opens the map
            // on click.
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, hasAttraction | hasHotel ? R.drawable.selector_poi_gotomap_icon : 0, 0);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setTag(item);
            if (hasAttraction || hasHotel) {
                holder.title.setOnClickListener(onClickListener);
            }
        } else {
            holder.title.setVisibility(View.GONE);
            holder.title.setOnClickListener(null);
        }

        if (item.getPhotos() != null && item.getPhotos().size() > 0) {
            holder.photoList.setVisibility(View.VISIBLE);

            // A new photo adapter is built on each bind, and the click listener below reads photos
            // from that adapter.
            final WikiHPhotoListAdapter adapter = new WikiHPhotoListAdapter(mContext,item.getPhotos(),
                    mContext.getResources().getDimensionPixelSize(R.dimen.photo_hlist_height));
            holder.photoList.setAdapter(adapter);
            holder.photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                    // Checks the index against the adapter's count, then copies the photos into an
                    // ArrayList before opening the image viewer at that index.
                    if (index >= 0 && index < adapter.getCount()) {
                        ArrayList<WikiPhoto> photos = new ArrayList<WikiPhoto>();
                        photos.addAll(adapter.getContents());
                        //显示图片浏览器
                        ActivityController.openWikiImageViewActivity(mContext, photos, index);
                    }
                }
            });
        } else {
            holder.photoList.setVisibility(View.GONE);
            holder.photoList.setOnItemClickListener(null);
        }
        if (item.getUser() != null) {
            holder.user.setVisibility(View.VISIBLE);
            holder.user.setText(item.getUser().name);
        } else {
            holder.user.setVisibility(View.GONE);
            holder.user.setOnClickListener(null);
        }
        // The views are removed with removeAllViewsInLayout, which does not trigger a layout pass.
        // The explicit requestLayout calls further down are what bring about the relayout.
        holder.places.removeAllViewsInLayout();
        holder.places2.removeAllViewsInLayout();
        // The attraction count is added to the hotel count. For example, 1 attraction and 2 hotels
        // give 3, so the places2 branch below is taken.
        int totalPlaceItemCount = 0;
        if (hasAttraction) {
            totalPlaceItemCount = item.getAttractions().size();
        }
        if (hasHotel) {
            totalPlaceItemCount += item.getHotels().size();
        }
        if(totalPlaceItemCount > 0){
            // With two or more places they go into places2, and places becomes INVISIBLE, which
            // still keeps its space. With one place, places shows it and places2 is removed from
            // the layout.
            if(totalPlaceItemCount>=2){
                createPlaces(holder.places2, item, hasAttraction, hasHotel);
                holder.places.setVisibility(View.INVISIBLE);
                holder.places2.setVisibility(View.VISIBLE);
            }else{
                createPlaces(holder.places, item, hasAttraction, hasHotel);
                holder.places.setVisibility(View.VISIBLE);
                holder.places2.setVisibility(View.GONE);
            }
        }else{
            holder.places.setVisibility(View.INVISIBLE);
            holder.places2.setVisibility(View.GONE);
        }

        holder.places.requestLayout();
        holder.places2.requestLayout();

        // Any related page labels from a view's earlier binding are cleared before this section's
        // labels are added.
        holder.aboutContent.removeAllViews();
        boolean hasAboutInfo = item.getmPages() != null && item.getmPages().size() > 0;
        if(hasAboutInfo ){
            // The labels area gets height 0 and weight 1, so it takes up the remaining space in
            // its LinearLayout parent.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0);
            lp.weight=1;
            holder.aboutContent.setLayoutParams(lp);

            int totalCount = item.getmPages().size();
            for(int i = 0 ; i < totalCount ; i++){
                // One label is inflated for each related page. Each label opens that page and
                // records an event.
                View p = mInflater.inflate(R.layout.layout_wiki_aboutcontent_item, null);
                TextView textView = (TextView)p.findViewById(R.id.wiki_about_content_item);
                final PageObject pageObject = item.getmPages().get(i);
                textView.setText(pageObject.getTitle());
                textView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityController.openWikiRelatedContentActivity(mContext, pageObject, false);
                        MobclickAgentUtil.onEvent("wiki_releated_page");
                    }
                });
                // Appended at the end, so the labels keep their order. createPlaces does the same.
                holder.aboutContent.addViewInLayout(p,holder.aboutContent.getChildCount(),
                        new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            holder.aboutContent.requestLayout();
        }

        // The author's "at" marker shows only when there is an author and the single-place
        // container has children. With two or more places that container stays empty, so the
        // marker is hidden.
        if(item.getUser() != null && holder.places.getChildCount() > 0 ){
            holder.userAt.setVisibility(View.VISIBLE);
        }else{
            holder.userAt.setVisibility(View.GONE);
        }

        // The movement method is set on every bind, even when the description is hidden, so taps
        // on spans in the text reach their click handlers.
        holder.desc.setMovementMethod(WikiBackgroundLinkMovementMethod.getInstance());
        if (!TextUtils.isEmpty(item.getDescriptionSpanned())) {
             //handle the url to colorful span;

            if(item.getDescriptionSpanned() instanceof Spannable){
                int end = item.getDescriptionSpanned().length();
                Spannable sp = (Spannable)item.getDescriptionSpanned();
                URLSpan[] spans = sp.getSpans(0, end, URLSpan.class);
                for (URLSpan uri :spans) {
                    int start = sp.getSpanStart(uri);
                    int spanEnd = sp.getSpanEnd(uri);
                    sp.setSpan(new ClickableUrlSpan(mContext, uri.getURL(),
                                    item.getDescriptionSpanned().subSequence(start,spanEnd).toString()), start, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.font_link)), start, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                int mAutoLinkMask = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES;
                if(Linkify.addLinks(sp, mAutoLinkMask)){

                }
                holder.desc.setText(sp);
            }else{
                // Non-Spannable descriptions are shown as they are, with none of the link handling
                // above.
                holder.desc.setText(item.getDescriptionSpanned());
            }
            holder.desc.setVisibility(View.VISIBLE);
        } else {
            holder.desc.setVisibility(View.GONE);
        }

        // The info block shows when there is an author, exactly one place, or a travel date. With
        // two or more places, infoLayout2 below is shown instead.
        if (item.getUser() != null || totalPlaceItemCount == 1 || !TextUtils.isEmpty(item.getTravelDate())) {
            holder.infoLayout.setVisibility(View.VISIBLE);
        } else {
            holder.infoLayout.setVisibility(View.GONE);
        }

        if(totalPlaceItemCount >= 2){
            holder.infoLayout2.setVisibility(View.VISIBLE);
        }else{
            holder.infoLayout2.setVisibility(View.GONE);
        }
        if(hasAboutInfo ){
            holder.aboutInfoLayout.setVisibility(View.VISIBLE);
        }else{
            holder.aboutInfoLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    @SuppressLint("InflateParams")
	private void createPlaces(BreakLineViewGroup places ,final WikiSection item , boolean hasAttraction , boolean hasHotel ){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight=1;
        places.setLayoutParams(lp);
        if (hasAttraction) {
            for (int i = 0; i < item.getAttractions().size(); i++) {
                final Attraction a = item.getAttractions().get(i);
                TextView p = (TextView) mInflater.inflate(R.layout.layout_wiki_place_item, null);
                p.setText(a.getName());
                // An attraction with a non-empty URL gets the link colour and a pressed
                // background, and one without gets gray text and no background. A click opens the
                // URL only if one is present, but the event is recorded on every click.
                boolean hasUrl = StringUtil.isNotEmpty(a.getCtrip_url());
                p.setTextColor(ContextCompat.getColor(mContext, hasUrl ? R.color.font_link : R.color.font_gray));
                p.setBackgroundResource(hasUrl ? R.drawable.selector_wiki_poi : 0);

                p.setOnClickListener(new android.view.View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        if (StringUtil.isNotEmpty(a.getCtrip_url())) {
                            ActivityController.openWebView(mContext, a.getCtrip_url());
                        }
                            MobclickAgentUtil.onEvent("wiki_clicked_poi");
                        }
                    });
                places.addViewInLayout(p,places.getChildCount(),
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        if (hasHotel) {
            for (int i = 0; i < item.getHotels().size(); i++) {
                TextView p = (TextView) mInflater.inflate(R.layout.layout_wiki_place_item, null);
                final Hotel hotel = item.getHotels().get(i);
                p.setText(hotel.getName());
                // A hotel with an id above 0 is styled as a link. Its click builds the page
                // address from the id and opens it in the app's web view.
                boolean hasUrl = hotel.getId() > 0l;
                p.setTextColor(ContextCompat.getColor(mContext, hasUrl ? R.color.font_link : R.color.font_gray));
                p.setBackgroundResource(hasUrl ? R.drawable.selector_wiki_poi : 0);

                p.setOnClickListener(new android.view.View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        String url = "http://travelnotes.example/hotels/" + hotel.getId();
                        ActivityController.openWebView(mContext, url);
                    }
                });
                places.addViewInLayout(p ,places.getChildCount() ,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * No child is selectable, and taps are handled by listeners on the views inside each row.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Handles a tap on a link in the description. If the URL has an "=" after its first character,
     * only the text after the last "=" is kept, so "a?b=c" becomes "c". A result that matches the
     * pattern's users path ending in digits opens in the app's web view. Any other result is sent
     * to the system as an ACTION_VIEW intent. Every exception, for example when no activity can
     * handle the intent, is caught and the tap does nothing.
     */
    public static class ClickableUrlSpan extends ClickableSpan{

        private Context mContext;
        private String mUrl;
        private String mName;

        public ClickableUrlSpan(Context context, String url , String name) {
            mContext = context;
            mUrl = url;
            mName = name;
        }

        public void onClick(View view) {
            try{
                if (!StringUtils.isEmpty(mUrl) && mUrl.lastIndexOf("=") > 0) {
                    mUrl = mUrl.substring(mUrl.lastIndexOf("=") + 1);
                }
                Pattern p = Pattern.compile("travelnotes.example/users/[0-9]+$");
                Matcher m = p.matcher(mUrl);
                if(m.find()){
                    p = Pattern.compile("[0-9]+$");
                    if(p.matcher(mUrl).find()){
                        ActivityController.openWebView(mContext, mUrl);
                    }
                }else{
                    Uri uri = Uri.parse(mUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                }
            }catch(Exception ex){
            }
        }

        /**
         * This override does not call super, so link text gets the link colour but no underline.
         */
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(mContext, R.color.font_link));
        }
    }


}
