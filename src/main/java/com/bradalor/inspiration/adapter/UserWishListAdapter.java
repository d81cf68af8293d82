/*
 * Lists a user's wishes grouped into sections, one per WishObject, with the section's district
 * name in a pinned header and one row per wish. A section shows at most max_display_count wishes;
 * when it has more, one placeholder row is added, and tapping it raises the limit to the full
 * count and redraws. getItem returns null for that placeholder position, which is how getItemView
 * tells the two kinds of row apart. setContents must be called before any data appears; until then
 * every count is zero.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.ActivityCollection;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.V1.WishModel;
import com.bradalor.inspiration.model.V1.WishObject;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.view.PinnedHeaderListView.SectionedBaseAdapter;

import java.util.LinkedHashSet;
import java.util.List;

public class UserWishListAdapter extends SectionedBaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * The section list, held exactly as passed to setContents; each element is one section.
     */
    protected List<WishObject> mContent;

    public UserWishListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only stores the list and does not call notifyDataSetChanged, so callers refresh after
     * setting it.
     */
    public void setContents(List<WishObject> content) {
        this.mContent = content;
    }

    @Override
    public WishModel getItem(int section, int position) {
        WishObject wishObject = getSectionItem(section);
        // Positions at or past max_display_count map to null, meaning the placeholder row; any
        // other position returns the wish at that index.
        return position >= wishObject.max_display_count ? null : wishObject.wishes.get(position);
    }

    public WishObject getSectionItem(int section) {
        // Expects setContents to have supplied a list that contains this section. Only
        // getSectionCount and getCountForSection check for null.
        return mContent.get(section);
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return mContent == null ? 0 : mContent.size();
    }

    @Override
    public int getCountForSection(int section) {
        if (mContent == null) {
            return 0;
        }
        // Example: 8 wishes with max_display_count 3 give 4 rows, where positions 0 to 2 are
        // wishes and position 3 is the placeholder. 2 wishes with a limit of 3 give 2 rows and no
        // placeholder.
        WishObject wishObject = getSectionItem(section);
        // one extra row for the "show more" placeholder when the list is truncated
        return wishObject.max_display_count < wishObject.wishes.size() ? wishObject.max_display_count + 1 : wishObject.wishes.size();
    }

    @Override
    public View getItemView(int section, int position, View convertView,
                            ViewGroup parent) {
        final ItemViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_wish_list_title_item, null);
            holder = new ItemViewHolder();
            holder.normalItem = convertView.findViewById(R.id.normalItem);
            holder.placeHolderItem = convertView.findViewById(R.id.placeHolderItem);
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            holder.descView = (TextView) convertView.findViewById(R.id.descView);
            holder.createTrip = (ImageView) convertView.findViewById(R.id.createTrip);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        final WishObject wishObject = getSectionItem(section);
        final WishModel item = getItem(section, position);
        // Both kinds of row are hidden first because the view may be reused, then exactly one is
        // shown.
        holder.normalItem.setVisibility(View.GONE);
        holder.placeHolderItem.setVisibility(View.GONE);
        if (item == null) {
            holder.placeHolderItem.setVisibility(View.VISIBLE);
            holder.placeHolderItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raised limit is stored on the WishObject itself, so the section stays
                    // expanded on later redraws. The count then equals the list size and the
                    // placeholder row disappears.
                    wishObject.max_display_count = wishObject.wishes.size();
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.normalItem.setVisibility(View.VISIBLE);
            holder.titleView.setText(item.inspiration_activity.topic);

            final View parentView = (View) holder.createTrip.getParent();
            // enlarge the touch area of the create-trip button
            parentView.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after layout, when getHitRect gives the button's real bounds in its
                    // parent. The area grows by view_touch_delegate on the left and right and by
                    // default_small_padding at the top and bottom. A view holds one TouchDelegate,
                    // so each bind replaces the previous one.
                    final Rect r = new Rect();
                    holder.createTrip.getHitRect(r);
                    r.left -= mContext.getResources().getDimensionPixelOffset(R.dimen.view_touch_delegate);
                    r.right += mContext.getResources().getDimensionPixelOffset(R.dimen.view_touch_delegate);
                    r.top -= mContext.getResources().getDimensionPixelOffset(R.dimen.default_small_padding);
                    r.bottom += mContext.getResources().getDimensionPixelOffset(R.dimen.default_small_padding);
                    parentView.setTouchDelegate(new TouchDelegate(r, holder.createTrip));
                }
            });
            holder.createTrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts a new trip prefilled from the wish: id 0, the inspiration activity's
                    // id and topic, a fromView label, and the activity's district passed
                    // alongside.
                    UserActivityModel uam = new UserActivityModel();
                    uam.id = 0;
                    uam.inspiration_activity_id = item.inspiration_activity.id;
                    uam.topic = item.inspiration_activity.topic;
                    uam.fromView = "心愿达成";
                    ActivityController.openCreateTripActivity(mContext, uam,item.inspiration_activity.district);

                }
            });
            // Cleared first for reused rows; it stays empty when the activity has no collections.
            holder.descView.setText(null);
            if (item.inspiration_activity.activity_collections != null && item.inspiration_activity.activity_collections.size() > 0) {
                // The LinkedHashSet drops repeats but keeps first-seen order, with district names
                // first and then collection topics. Example: collections (Paris, Museums) and
                // (Paris, Food) give "Paris·Museums·Food". A topic equal to a district name
                // appears only once.
                LinkedHashSet<String> districtNames = new LinkedHashSet<>();
                LinkedHashSet<String> collectionNames = new LinkedHashSet<>();
                for (ActivityCollection ac : item.inspiration_activity.activity_collections) {
                    districtNames.add(ac.destination.name);
                    collectionNames.add(ac.topic);
                }
                districtNames.addAll(collectionNames);
                holder.descView.setText(TextUtils.join("·", districtNames));
            }
            // Tapping a wish row records an analytics event and opens the card detail for the
            // wish's inspiration activity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgentUtil.onEvent("click_inspiration_in_my_wishlist");
                    Destination destination = new Destination();
                    destination.id = wishObject.district.id;
                    destination.name = wishObject.district.name;
                    ActivityController.openCardDetailActivity(mContext,
                            item.inspiration_activity.id);
                }
            });
        }
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {
        final HeaderViewHolder holder;
        // The fixed label, its highlight color and the hidden bottom line are set only when the
        // header is inflated, because they are the same for every section. Each later bind only
        // updates the district name.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_wish_list_item, null);
            holder = new HeaderViewHolder();
            holder.enNameView = (TextView) convertView.findViewById(R.id.enNameView);
            holder.cnNameView = (TextView) convertView.findViewById(R.id.cnNameView);
            holder.bottomLinel = convertView.findViewById(R.id.bottomLine);
            holder.bottomLinel.setVisibility(View.GONE);
            holder.enNameView.setText("查看行程地图");
            holder.enNameView.setTextColor(ContextCompat.getColor(mContext, R.color.app_highlight_color));
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        final WishObject wishObject = getSectionItem(section);
        holder.cnNameView.setText(wishObject.district.name);
        return convertView;
    }

    static class HeaderViewHolder {
        TextView enNameView;
        TextView cnNameView;
        View bottomLinel;
    }

    static class ItemViewHolder {
        View normalItem;
        View placeHolderItem;

        TextView titleView;
        TextView descView;
        ImageView createTrip;
    }

}
