/*
 * Shows a sectioned list in which each section is one CYJNode: a pinned header with the node's
 * title and a single row holding a grid of the node's notes. Each grid is driven by an inner child
 * adapter that reads and writes this adapter's ids set, so selections made in any section land in
 * one shared set. Photo notes count toward current_count, capped by max_count, while text notes
 * can be selected without that limit. Nodes arrive through setContents.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.CYJNode;
import com.bradalor.inspiration.model.V1.CYJNote;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ImageSlogan;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.view.PinnedHeaderListView.SectionedBaseAdapter;
import com.bradalor.inspiration.view.UMGridView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class CYJTripDetailAdapter extends SectionedBaseAdapter {

    protected Context mContext;

    protected LayoutInflater mInflater;

    protected List<CYJNode> mContent;

    /**
     * Selected notes in tap order, since a LinkedHashSet keeps insertion order; membership depends
     * on CYJNote's equals and hashCode.
     */
    public LinkedHashSet<CYJNote> ids;
    /**
     * Both counters count selected photo notes only; if max_count stays at its default 0,
     * current_count starts equal to it and every tap on an unselected photo is refused.
     */
    public int max_count;
    public int current_count;

    public CYJTripDetailAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ids = new LinkedHashSet<CYJNote>();
    }

    /**
     * Stores the list reference only and does not notify; a refresh is left to the caller.
     */
    public void setContents(List<CYJNode> content) {
        this.mContent = content;
    }

    @Override
    public CYJNote getItem(int section, int position) {

        // Indexes straight into the node's notes with no range check.
        CYJNode item = getSectionItem(section);

        return item.notes.get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Every row reports id 0, so stable ids are not available.
        return 0;
    }

    @Override
    public int getSectionCount() {
        return mContent == null ? 0 : mContent.size();
    }

    @Override
    public int getCountForSection(int section) {
        // Each section has exactly one row: the grid that lays out all of that node's notes.
        return 1;
    }

    public CYJNode getSectionItem(int section) {
        // No range check: section must be below getSectionCount, and mContent must already be set.
        return mContent.get(section);

    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // On first inflation each row gets its own grid and child adapter, linked back to this
        // adapter so the grid cells share its selection set and counters.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_trip_base_item, null);
            holder = new ItemViewHolder();
            holder.mGridView = (UMGridView) convertView.findViewById(R.id.gridview);
            holder.mAdapter = new TripDetailItemChildAdapter(mContext, null);
            holder.mGridView.setAdapter(holder.mAdapter);
            holder.mAdapter.parentAdapter = CYJTripDetailAdapter.this;
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        CYJNode item = getSectionItem(section);
        // Binding a recycled row swaps in this section's node and redraws the grid, so one grid
        // view can serve different sections over time.
        holder.mAdapter.setOriginalData(item);
        holder.mAdapter.notifyDataSetChanged();
        return convertView;
    }


    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cyj_trip_title, null);
            holder = new HeaderViewHolder();
            holder.leftIconView = (ImageView) convertView.findViewById(R.id.leftIconView);
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            convertView.setTag(holder);

        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        CYJNode item = getSectionItem(section);
        holder.titleView.setText(item.title);
        return convertView;
    }

    class ItemViewHolder {
        UMGridView mGridView;
        TripDetailItemChildAdapter mAdapter;
    }

    static class HeaderViewHolder {
        TextView titleView;
        ImageView leftIconView;
    }


    /**
     * Child adapter for one section's grid; originalItem must be set through setOriginalData
     * before any mark tap, because that tap reads the node's dataToken.
     */
    public class TripDetailItemChildAdapter extends AbstractListAdapter<CYJNote> {

        private CYJNode originalItem;
        public CYJTripDetailAdapter parentAdapter;

        private int screenWidth = DeviceInfoUtil.getScreenWidth(mContext);
        /**
         * Cell side length: the screen width minus three paddings, split three ways and rounded
         * down; e.g. 1080 px with a 30 px padding gives (1080 - 90) / 3 = 330 px square cells.
         */
        public int viewWidth = (screenWidth - mContext.getResources().getDimensionPixelSize(R.dimen.default_padding) * 3) / 3;

        public TripDetailItemChildAdapter(Context context, List<CYJNote> content) {
            super(context, content);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ChildViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_trip_list_child_item, null);
                holder = new ChildViewHolder();
                holder.descView = (TextView) convertView.findViewById(R.id.descView);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                holder.markView = (ImageView) convertView.findViewById(R.id.markView);
                // Square layout params are set once at inflation, since every cell shares the same
                // viewWidth.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(viewWidth, viewWidth);
                convertView.setLayoutParams(layoutParams);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            final CYJNote item = getItem(position);
            // Reads through parentAdapter, which points at the same outer set the mark click
            // handler uses.
            boolean hasMarked = parentAdapter.ids.contains(item);
            holder.markView.setImageResource(hasMarked?R.drawable.chose_photolist_uncheck:R.drawable.chose_photolist_unchecked);
            // A note counts as a photo only when it has a photo with a non-empty URL; otherwise
            // the description fills the cell and the image view is hidden.
            final boolean hasPhoto =item.photo != null && !StringUtil.isEmpty(item.photo.image_url);
            if (hasPhoto) {
                ImageLoaderUtils.displayPic(ImageSlogan.image_with_accurate_size(item.photo.image_url, viewWidth, viewWidth), holder.imageView);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setText(item.description);
                holder.imageView.setVisibility(View.GONE);
                holder.descView.setVisibility(View.VISIBLE);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a text-only note does nothing here; a photo opens the viewer on a
                    // one-item list at index 0 holding the original-size photo.
                    if (hasPhoto) {
                        List<Photo> imgUrls = new ArrayList<Photo>();
                        imgUrls.add(item.photo.getOriginPhoto());
                        ActivityController.openImageViewActivity(mContext, imgUrls, 0);
                    }
                }
            });
            holder.markView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time, not bind time, so the toggle follows the set's current
                    // state.
                    boolean contained = ids.contains(item);
                    if (hasPhoto) {
                        // The node's dataToken is copied onto the photo on every photo tap, even
                        // one the limit below refuses.
                        item.photo.dataToken = originalItem.dataToken;
                        // With max_count 9: at 9 selected, an unselected photo is refused with a
                        // toast and nothing changes, while deselecting a chosen one drops the
                        // count to 8.
                        if (current_count == max_count && !contained) {
                            ToastUtil.show("只能选择9张相片");
                            return;
                        }
                        if (contained) {
                            current_count--;
                        } else {
                            current_count++;
                        }
                    }
                    // Text notes skip the counter but are still added to or removed from the same
                    // set.
                    if (contained) {
                        ids.remove(item);
                        contained = false;
                    } else {
                        ids.add(item);
                        contained = true;
                    }
                    // Only this cell's icon is updated; other cells show the new state on their
                    // next bind.
                    holder.markView.setImageResource(contained?R.drawable.chose_photolist_uncheck:R.drawable.chose_photolist_unchecked);
                }
            });
            return convertView;
        }

        /**
         * Also replaces this adapter's list with the node's notes; getItemView calls it on every
         * bind and then calls notifyDataSetChanged.
         */
        public void setOriginalData(CYJNode item) {
            this.originalItem = item;
            setContents(item.notes);
        }
    }

    static class ChildViewHolder {
        ImageView markView;
        TextView descView;

        ImageView imageView;
    }
}
