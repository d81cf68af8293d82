/*
 * Shows the logged-in user's favorites as a sectioned list with one section per trip. Each section
 * is headed by the trip's district name, and each row shows an activity's topic, a destination
 * label and up to four photos, or the description when there are no photos. fillData walks each
 * trip's activities in order and sets listDisplayDestination so that a name appears mainly where
 * the day or last district changes. It then hands the trips to configData. A click maps the raw
 * position to a section and a position within it: a null item raises max_display_count to expand
 * the section, and any other item opens the trip detail. Every TripCollectStateUpdate triggers a
 * full reload.
 */
package com.bradalor.inspiration.fragment.V2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.FeaturedTripModelAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.base.fragment.StickyListFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.model.V1.FeaturedTripModel;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.event.TripCollectStateUpdate;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.view.PinnedHeaderListView.SectionedBaseAdapter;
import com.bradalor.inspiration.view.UIUtils;
import com.bradalor.inspiration.view.imageview.RatioImageView;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FavUserActivityTextModelFragment extends StickyListFragment implements PTRDataSourceListener, AdapterView.OnItemClickListener {

    /**
     * Sectioned adapter defined below. It is null until onViewCreated runs.
     */
    FavTripMenuAdapter mActivityAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If registration throws, the stack trace is printed and the fragment carries on without
        // receiving events.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivityAdapter = new FavTripMenuAdapter(getActivity());
        mPullToRefreshListView.getListView().setAdapter(mActivityAdapter);
        // Unlike the other favorites views, there is no top padding. Only the bottom gets the
        // default padding plus the action bar height.
        mPullToRefreshListView.getListView().setPadding(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.default_padding)
                + UIUtils.calculateActionBarSize(getActivity())
        );
        // A divider height of zero removes the gaps between rows.
        mPullToRefreshListView.getListView().setDividerHeight(0);
        mPullToRefreshListView.setDataSourceListener(this);
        mPullToRefreshListView.getListView().setOnItemClickListener(this);
        mPullToRefreshListView.showLoadingView(true);
        ViewCompat.setNestedScrollingEnabled(mPullToRefreshListView.getListView(), true);
        mPullToRefreshListView.showEmptyView(false);
        loadData();
    }

    @Override
    public void loadData() {
        // Without a login nothing is requested, and the loading view stays.
        if (UserManager.getInstance().isLogined()) {
            AppClientManager.addToRequestQueue(AppClientManager.getUserFavorites(new ObjectArrayRequest.ObjectArrayListener<FeaturedTripModel>() {
                @Override
                public void onResponse(List<FeaturedTripModel> response) {
                    fillData(response);
                    mPullToRefreshListView.loadDataComplete(false);
                }
            }, new ObjectArrayRequest.ObjectArrayErrorListener<FeaturedTripModel>() {
                @Override
                public void onRequestError(VolleyError error, boolean foundInCache) {
                    mPullToRefreshListView.loadDataComplete(false);
                }
            }), "get_user_fav_menu");
        }
    }

    @Override
    public void loadMoreData() {

    }

    @Override
    public void refreshData() {
        loadData();
    }

    /**
     * A null response becomes an empty list, so configData still runs and clears every section.
     */
    private void fillData(List<FeaturedTripModel> response) {
        if (response == null) {
            response = new ArrayList<>();
        }
        for (FeaturedTripModel featuredTripModel : response) {
            // Each trip's activities list must be non-null.
            int count = featuredTripModel.activities.size();
            // Both trackers are declared per trip, so comparisons never cross from one trip into
            // the next.
            UserActivityModel preItem = null;
            String preDestinationName = null;
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    preItem = null;
                }
                UserActivityModel item = featuredTripModel.activities.get(i);
                String destinationName = null;

                // Compares with the previous activity only when both have a non-empty madeAt.
                // Otherwise the else branch always takes the last district name.
                if (preItem != null && StringUtil.isNotEmpty(preItem.madeAt) && StringUtil.isNotEmpty(item.madeAt)) {
                    Calendar preCalendar = Calendar.getInstance();
                    preCalendar.setTime(preItem.getMadeAtDate());
                    Calendar currCalendar = Calendar.getInstance();
                    currCalendar.setTime(item.getMadeAtDate());

                    // A missing district list counts as id 0, so two activities on the same day
                    // with no districts compare as the same place.
                    long prdDId = 0;
                    long currentDId = 0;
                    if (preItem.districts != null && preItem.districts.size() > 0) {
                        // The last entry of districts is taken as the destination.
                        prdDId = preItem.districts.get(preItem.districts.size() - 1).id;
                    }

                    if (item.districts != null && item.districts.size() > 0) {
                        currentDId = item.districts.get(item.districts.size() - 1).id;
                    }

                    // Compares year, month and day in the default time zone together with the last
                    // district id. When all four match, destinationName stays null.
                    boolean isSameDay = currCalendar.get(Calendar.YEAR) == preCalendar.get(Calendar.YEAR) &&
                            currCalendar.get(Calendar.MONTH) == preCalendar.get(Calendar.MONTH) &&
                            currCalendar.get(Calendar.DAY_OF_MONTH) == preCalendar.get(Calendar.DAY_OF_MONTH) &&
                            currentDId == prdDId;
                    if (!isSameDay) {
                        if (item.districts != null && item.districts.size() > 0) {
                            destinationName = item.districts.get(item.districts.size() - 1).name;
                        }
                    }
                } else {
                    // Used for the first activity of a trip, and whenever either madeAt is empty.
                    if (item.districts != null && item.districts.size() > 0) {
                        destinationName = item.districts.get(item.districts.size() - 1).name;
                    }
                }

                // preDestinationName is updated after each activity, so each activity is compared
                // against the previous one's name.
                if (i == 0) {
                    // The first activity always receives its computed name, even when that name is
                    // null.
                    preDestinationName = destinationName;
                    item.listDisplayDestination = destinationName;
                } else {
                    // A name that equals the previous activity's name, ignoring case, is not
                    // assigned. Any other result, including null, is written.
                    if (StringUtil.isNotEmpty(preDestinationName) && StringUtil.isNotEmpty(destinationName) && destinationName.equalsIgnoreCase(preDestinationName)) {

                    } else {
                        // Example: rows A and B are Paris on day 1, and C is Paris on day 2. A
                        // gets "Paris". B computes null and is assigned null. C computes "Paris",
                        // and since the previous name was null, C is assigned "Paris" again.
                        item.listDisplayDestination = destinationName;
                    }
                }
                // The tracker takes this row's computed name, which is null for a same-day,
                // same-district row. This is why a later change of day can repeat the name.
                preDestinationName = destinationName;
                preItem = item;
            }
        }

        // configData receives the trips with the labels already set on their activities.
        mActivityAdapter.configData(response);
        mActivityAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
        // The list may wrap the adapter in a HeaderViewListAdapter. The exact-class check unwraps
        // it so the sectioned position mapping can be used.
        SectionedBaseAdapter adapter = null;
        if (adapterView.getAdapter().getClass().equals(HeaderViewListAdapter.class)) {
            HeaderViewListAdapter wrapperAdapter = (HeaderViewListAdapter) adapterView.getAdapter();
            adapter = (SectionedBaseAdapter) wrapperAdapter.getWrappedAdapter();
        } else {
            adapter = (SectionedBaseAdapter) adapterView.getAdapter();
        }
        int section = adapter.getSectionForPosition(rawPosition);
        int position = adapter.getPositionInSectionForPosition(rawPosition);

        // A position of -1 is ignored, so a click that maps to no item does nothing.
        if (position != -1) {
            UserActivityModel userActivityModel = mActivityAdapter.getItem(section, position);
            // getItemView draws a null item as the placeholder row. Clicking it raises
            // max_display_count to the trip's full activity count and redraws.
            if (userActivityModel == null) {
                FeaturedTripModel featuredTripModel = mActivityAdapter.getSectionItem(section);
                featuredTripModel.max_display_count = featuredTripModel.activities.size();
                mActivityAdapter.notifyDataSetChanged();
            } else {
                FeaturedTripModel featuredTripModel = mActivityAdapter.getSectionItem(section);
                // The title is the trip's district name followed by a fixed suffix. The full
                // activities list and the clicked position within the section are passed along.
                ActivityController.openTripDetailActivity(getActivity(), featuredTripModel.district.name + "旅行记", position, featuredTripModel.activities);
                // Two analytics events are sent: one through MobclickAgent tagged "my", and one
                // through MobclickAgentUtil tagged "menu".
                MobclickAgent.onEvent(MyApplication.getInstance(), "click_activity_from_mylist", "my");
                MobclickAgentUtil.onEvent("click_activity_from_mylist", "menu");
            }
        }
    }

    /**
     * Either state triggers a full reload, unlike the other favorites fragments, which remove an
     * item locally.
     */
    public void onEvent(TripCollectStateUpdate event) {
        loadData();
    }

    public class FavTripMenuAdapter extends FeaturedTripModelAdapter {
        public FavTripMenuAdapter(Context context) {
            super(context);
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            // The holder is stored in the view tag, so a recycled header skips the lookups.
            HeaderViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_fav_list_item_header, null);
                holder = new HeaderViewHolder();
                holder.cnNameView = (TextView) convertView.findViewById(R.id.cnNameView);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            FeaturedTripModel item = getSectionItem(section);
            // Each trip's district must be non-null for the header text.
            holder.cnNameView.setText(item.district.name);

            return convertView;
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_item_trip_rich_view, null);
                holder = new ItemViewHolder();
                holder.normalItem = convertView.findViewById(R.id.normalItem);
                holder.placeHolderItem = convertView.findViewById(R.id.placeHolderItem);

                holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
                holder.destinationView = (TextView) convertView.findViewById(R.id.destinationView);
                holder.tripTitleView = (TextView) convertView.findViewById(R.id.tripTitleView);

                holder.photoLayout = (LinearLayout) convertView.findViewById(R.id.photoLayout);
                holder.topicView = (TextView) convertView.findViewById(R.id.topicView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // A null item shows only the placeholder row.
            UserActivityModel item = getItem(section, position);
            // Both parts are hidden first because convertView may be a recycled row left in either
            // state.
            holder.normalItem.setVisibility(View.GONE);
            holder.placeHolderItem.setVisibility(View.GONE);
            if (item == null) {
                holder.placeHolderItem.setVisibility(View.VISIBLE);
            } else {
                holder.normalItem.setVisibility(View.VISIBLE);
                holder.tripTitleView.setText(item.topic);
                holder.timeView.setVisibility(View.GONE);
                // The label was computed in fillData. A null label clears any text left from a
                // recycled row.
                String destinationName = item.listDisplayDestination;
                holder.destinationView.setText(destinationName);
                boolean isLayoutPhoto;
                // photos must be non-null, and it decides between the photo strip and the
                // description.
                if (item.photos.size() > 0) {
                    isLayoutPhoto = true;
                } else {
                    isLayoutPhoto = false;
                }

                holder.photoLayout.setVisibility(isLayoutPhoto ? View.VISIBLE : View.GONE);
                holder.topicView.setVisibility(isLayoutPhoto ? View.GONE : View.VISIBLE);
                if (isLayoutPhoto) {
                    // All slots are set to INVISIBLE first, so they keep their space and a row
                    // with fewer photos leaves blank slots. For example, 6 photos show 4 slots,
                    // and 2 photos show the first 2 and leave the rest blank.
                    int count = holder.photoLayout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        holder.photoLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                    }

                    int photoCount = item.photos.size();
                    photoCount = photoCount > 4 ? 4 : photoCount;
                    for (int i = 0; i < photoCount; i++) {
                        // The first four children of photoLayout are expected to be RatioImageView
                        // instances.
                        RatioImageView imageView = (RatioImageView) holder.photoLayout.getChildAt(i);
                        imageView.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.displayPic(item.photos.get(i).url, imageView);
                    }
                } else {
                    holder.topicView.setText(item.desc);
                    // The description is hidden when it is null or empty, which leaves the row
                    // with only its title and destination.
                    holder.topicView.setVisibility(StringUtil.emptyOrNull(item.desc) ? View.GONE : View.VISIBLE);
                }
            }
            return convertView;
        }
    }
}
