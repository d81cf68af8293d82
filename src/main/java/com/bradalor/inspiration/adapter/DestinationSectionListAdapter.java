/*
 * Feeds a pinned-header list in which each section is one destination category and each row holds
 * up to three destinations side by side. The adapter keeps the category list passed to setData,
 * and section headers show the category name. getCountForSection turns a category's destination
 * count into a row count, and SectionViewHolder.configData repeats that calculation to place
 * destinations and to decide where the optional more button appears. All three cells share one
 * click listener that reads the destination from the cell's tag, opens it, posts it on the default
 * EventBus and logs an analytics event.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.v2.destination.AreaDestinationListActivity;
import com.bradalor.inspiration.fragment.home.card.HomeDestinationFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V2.HomeDestination;
import com.bradalor.inspiration.model.V2.HomeDestinationCategory;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ImageSlogan;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.view.PinnedHeaderListView.SectionedBaseAdapter;
import com.bradalor.inspiration.view.imageview.RatioImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DestinationSectionListAdapter extends SectionedBaseAdapter {

    private HomeDestinationFragment fragment;
    private List<HomeDestinationCategory> destinationCategories;
    /**
     * Cell image size in pixels, a third of the screen width truncated, e.g. 1080 * 0.33333333 =
     * 359.99 becomes 359. The field is static, so the most recently built adapter sets it for
     * every instance.
     */
    public static int itemWidth;

    public DestinationSectionListAdapter(HomeDestinationFragment context) {
        fragment = context;
        if (destinationCategories == null) {
            destinationCategories = new ArrayList<HomeDestinationCategory>();
        }
        itemWidth = (int) (DeviceInfoUtil.getScreenWidth(fragment.getActivity()) * 0.33333333);
    }

    /**
     * Replaces the category list and invalidates the list view; a null list becomes an empty one
     * so the section methods never see null.
     */
    public void setData(List<HomeDestinationCategory> data) {
        destinationCategories = data;
        if (destinationCategories == null) {
            destinationCategories = new ArrayList<HomeDestinationCategory>();
        }
        notifyDataSetInvalidated();
    }

    /**
     * Rows are bound directly from destinationCategories in getItemView, so no row object is
     * returned here.
     */
    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return position;
    }

    @Override
    public int getSectionCount() {
        return destinationCategories == null ? 0 : destinationCategories.size();
    }

    /**
     * Rounds up to whole rows of three: 7 destinations give (7 + 2) / 3 = 3 rows, 6 give 2, and a
     * category without a destination list gives 0.
     */
    @Override
    public int getCountForSection(int section) {
        HomeDestinationCategory category = destinationCategories.get(section);
        if (category != null && category.destinations != null) {
            int totalCount = category.destinations.size();
            return (totalCount + 2) / 3;
        }
        return 0;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        SectionViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.destination_main_grid_row, null);
            viewHolder = new SectionViewHolder(convertView, fragment.getActivity());
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SectionViewHolder) convertView.getTag();
        }
        // configData sets each cell's tag, and the shared listener attached next reads that tag on
        // click.
        viewHolder.configData(destinationCategories.get(section), section, position);
        viewHolder.item1.view.setOnClickListener(onClickListener);
        viewHolder.item2.view.setOnClickListener(onClickListener);
        viewHolder.item3.view.setOnClickListener(onClickListener);
        return convertView;
    }

    private HomeDestinationCategory getSectionItem(int section) {
        return destinationCategories.get(section);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        DestinationTitleViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.destination_title_view, null);
            viewHolder = new DestinationTitleViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DestinationTitleViewHolder) convertView.getTag();
        }
        HomeDestinationCategory item = getSectionItem(section);
        viewHolder.titleView.setText(item.name);
        return convertView;
    }

    static class DestinationTitleViewHolder {
        TextView titleView;

        public DestinationTitleViewHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.titleView);
        }
    }

    static class ItemViewHolder {
        View view;
        RatioImageView imageView;
        TextView nameView;
        TextView name_enView;

        public ItemViewHolder(View convertView) {
            view = convertView;
            nameView = (TextView) convertView.findViewById(R.id.nameView);
            name_enView = (TextView) convertView.findViewById(R.id.name_enView);
            imageView = (RatioImageView) convertView.findViewById(R.id.imageview);
        }
    }

    static class SectionViewHolder {
        ItemViewHolder item1;
        ItemViewHolder item2;
        ItemViewHolder item3;
        View moreDestinationView;
        TextView moreText;
        Context mContext;

        public SectionViewHolder(View convertView, Context context) {
            mContext = context;
            item1 = new ItemViewHolder(convertView.findViewById(R.id.item1));
            item2 = new ItemViewHolder(convertView.findViewById(R.id.item2));
            item3 = new ItemViewHolder(convertView.findViewById(R.id.item3));
            moreDestinationView = convertView.findViewById(R.id.moreDestinationView);
            moreText = (TextView) convertView.findViewById(R.id.text);
        }

        /**
         * Binds one row of a category, putting destinations position*3 through position*3+2 into
         * item1 to item3.
         */
        public void configData(final HomeDestinationCategory destinationCategory, int section, int position) {
            // Cells start INVISIBLE rather than GONE so a short last row keeps the three-column
            // spacing; only cells that receive a destination are made visible again.
            item1.view.setVisibility(View.INVISIBLE);
            item2.view.setVisibility(View.INVISIBLE);
            item3.view.setVisibility(View.INVISIBLE);

            boolean hasButtonText = StringUtil.isNotEmpty(destinationCategory.button_text);
            List<HomeDestination> list = destinationCategory.destinations;
            int totalCount = list.size();

            // Example: with 7 destinations and position 2, i runs only from 6 to 6, so i -
            // position * 3 is 0 and only item1 is filled.
            for (int i = position * 3; i < (position * 3) + 3 && i < totalCount; i++) {
                HomeDestination item = list.get(i);
                switch (i - position * 3) {
                    case 0:
                        configItem(item1, item);
                        break;
                    case 1:
                        configItem(item2, item);
                        break;
                    case 2:
                        configItem(item3, item);
                        break;
                }
            }
            // Uses the same row count as getCountForSection; the more button appears only on the
            // last row, e.g. row 2 of 3 for 7 destinations, and only when button_text is
            // non-empty.
            int childLine = ((totalCount + 2) / 3);
            boolean showMoreText = hasButtonText && (position == (childLine - 1));
            moreDestinationView.setVisibility(showMoreText ? View.VISIBLE : View.GONE);
            if (showMoreText) {
                moreText.setText(destinationCategory.button_text);
                moreDestinationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the area list with the category name under the key title and the
                        // category region under the key area.
                        Intent intent = new Intent(mContext, AreaDestinationListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", destinationCategory.name);
                        bundle.putString("area", destinationCategory.region);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });
            }

        }

        /**
         * Tags the cell with its destination for the shared click listener, and uses the default
         * image when photo_url is empty or null, otherwise a square itemWidth-sized image.
         */
        private void configItem(ItemViewHolder itemViewHolder, HomeDestination item) {
            itemViewHolder.view.setVisibility(View.VISIBLE);
            itemViewHolder.view.setTag(item);
            itemViewHolder.nameView.setText(item.name);
            itemViewHolder.name_enView.setText(item.name_en);
            if (StringUtil.emptyOrNull(item.photo_url)) {
                itemViewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.image_bg_default));
            } else {
                ImageLoaderUtils.displayPic(
                        ImageSlogan.image_with_accurate_size(item.photo_url, itemWidth, itemWidth),
                        itemViewHolder.imageView, null);
            }

        }

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null tag means no destination was bound to this cell, so the click is ignored.
            HomeDestination item = (HomeDestination) v.getTag();
            if (item != null) {
                ActivityController.openDestination(fragment.getActivity(), item.getDestination());
                EventBus.getDefault().post(item);
                MobclickAgentUtil.onEvent("clicked_featured_destination");
            }
        }
    };

}
