/*
 * Builds a home screen list whose headers are an advert banner, a horizontal strip of recently
 * viewed destinations and a row of up to three nearby destinations, followed by category sections
 * from DestinationSectionListAdapter. onCreate reads the stored coordinates and registers with
 * EventBus. onViewCreated inflates both headers and then fires three independent requests
 * (adverts, nearby, categories), whose callbacks fill the matching views in whatever order they
 * arrive. The viewed-destination history lives in historyWikiData, is loaded once from shared
 * preferences as JSON and is rewritten there by addHistoryData. addHistoryData runs when a nearby
 * item is clicked or a HomeDestination arrives through EventBus.
 */
package com.bradalor.inspiration.fragment.home.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.v2.destination.NearbyDestinationActivity;
import com.bradalor.inspiration.adapter.BannerImageAdapter;
import com.bradalor.inspiration.adapter.DestinationSectionListAdapter;
import com.bradalor.inspiration.adapter.HDestinationListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.base.fragment.BaseFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.AdvertModel;
import com.bradalor.inspiration.model.V2.HomeDestination;
import com.bradalor.inspiration.model.V2.HomeDestinationCategory;
import com.bradalor.inspiration.model.event.ButtonEvent;
import com.bradalor.inspiration.model.event.NearbyEvent;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ImageSlogan;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.view.AutoScrollViewPager;
import com.bradalor.inspiration.view.imageview.RatioImageView;
import com.bradalor.inspiration.view.pulltorefresh.PTRDataSourceListener;
import com.bradalor.inspiration.view.pulltorefresh.PullToRefreshObservableListView;
import com.bradalor.map.ui.LatLngUtils;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.viewpagerindicator.LinePageIndicator;

import de.greenrobot.event.EventBus;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeDestinationFragment extends BaseFragment implements PTRDataSourceListener {
    /**
     * addHistoryData drops the oldest entry when the list grows past this size.
     */
    private static final int MAX_HISTORY_COUNT = 10;
    /**
     * The history strip is hidden while the list holds fewer entries than this, which means when
     * it is empty.
     */
    private static final int MIN_HISTORY_COUNT = 1;

    private DestinationSectionListAdapter mAdapter;

    private PullToRefreshObservableListView pullToRefreshListView;

    private AutoScrollViewPager autoScrollViewPager;
    private LinePageIndicator mLineIndicator;
    private BannerImageAdapter bannerAdapter;
    private HDestinationListAdapter mHDestinationListAdapter;
    private HListView historyWikiView;

    private View historyLayout;
    private View mHeaderView;
    /**
     * True for the first three view creations counted in launcher_count; it is passed to the
     * advert request.
     */
    private boolean show_tip_banner;
    private List<HomeDestination> historyWikiData;
    private List<HomeDestination> nearbyDestinations;

    private View nearbyDestinationsView;
    private TextView nearbyTextView;

    /**
     * Static; one third of the screen width in pixels, used as both width and height for nearby
     * images. For example, a 1080 px screen gives 1080 * 0.33333333 = 359.99…, which truncates to
     * 359.
     */
    public static int itemWidth;

    /**
     * Set from preferences in onCreate and from NearbyEvent; used only to compute the distances
     * shown on nearby items.
     */
    public double latitude;
    public double longitude;

    @Override
    public int getLayoutResId() {
        return R.layout.home_destination_act;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Coordinates are stored as strings with a default of "0"; a stored value that is not
        // numeric makes parseDouble throw.
        latitude = Double.parseDouble(getSharedPrefHelper().getString(R.string.latitude, "0"));
        longitude = Double.parseDouble(getSharedPrefHelper().getString(R.string.longitude, "0"));
        itemWidth = (int) (DeviceInfoUtil.getScreenWidth(getActivity()) * 0.33333333);
        // Registration lets the onEvent methods below receive ButtonEvent, NearbyEvent and
        // HomeDestination posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The count is read before it is incremented, so stored values 0, 1 and 2 show the tip
        // banner and the fourth creation does not.
        int launcher_count = getSharedPrefHelper().getInt(R.string.launcher_count, 0);
        show_tip_banner = launcher_count < 3;
        getSharedPrefHelper().applyInt(R.string.launcher_count, ++launcher_count);

        mAdapter = new DestinationSectionListAdapter(this);

        pullToRefreshListView = (PullToRefreshObservableListView) view.findViewById(R.id.mPullToRefreshListView);
        pullToRefreshListView.setDataSourceListener(this);
        // The loading view stays up until loadData's request finishes, and the pull-to-refresh
        // gesture is turned off.
        pullToRefreshListView.showLoadingView(true);
        pullToRefreshListView.getRefreshLayout().setEnabled(false);
        pullToRefreshListView.showEmptyView(false);
        pullToRefreshListView.getRefreshLayout().setLongDrag(true);

        int padding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        pullToRefreshListView.getListView().setPadding(0, 0, 0, padding * 5);

        // Must exist before initTopBanner, because getHistoryData fills it and the history adapter
        // is given this same list instance.
        historyWikiData = new ArrayList<>();

        // The banner header is added first and the nearby header second, so they appear in that
        // order above the sections.
        initTopBanner();
        initNearbyDestinations();

        pullToRefreshListView.getListView().setAdapter(mAdapter);

        Activity parentActivity = getActivity();
        // The activity's layout must contain a view with id root to act as the touch interception
        // parent.
        pullToRefreshListView.getListView().setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.root));

        pullToRefreshListView.getListView().setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
            }

            @Override
            public void onDownMotionEvent() {
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                if (scrollState != null) {
                    // Forwards the scroll state at touch release to EventBus subscribers; a null
                    // state is not posted.
                    EventBus.getDefault().post(scrollState);
                }
            }
        });

        // The three requests are independent; their callbacks may run in any order.
        getAdvertisementInfo();
        loadNearbyData();
        loadData();
    }

    /**
     * 顶部广告和历史配置
     */
    private void initTopBanner() {
        mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.layout_activity_header, null);
        autoScrollViewPager = (AutoScrollViewPager) mHeaderView.findViewById(R.id.autoScrollViewPager);
        historyWikiView = (HListView) mHeaderView.findViewById(R.id.historyWikiView);
        historyLayout = mHeaderView.findViewById(R.id.historyLayout);

        // Fixed width-to-height ratio for the banner, with a 5000 ms page interval.
        autoScrollViewPager.setWHRatio(2.1343873f);
        autoScrollViewPager.setInterval(5000);

        // The adapter starts with no content; updateBannerView fills it when the advert response
        // arrives.
        bannerAdapter = new BannerImageAdapter(getActivity(), null);
        autoScrollViewPager.setAdapter(bannerAdapter);
        autoScrollViewPager.setBorderAnimation(true);
        mLineIndicator = (LinePageIndicator) mHeaderView.findViewById(R.id.indicator);
        mLineIndicator.setViewPager(autoScrollViewPager);

        // White marks the selected page and half-transparent black marks the others.
        mLineIndicator.setSelectedColor(Color.parseColor("#FFFFFF"));
        mLineIndicator.setUnselectedColor(Color.parseColor("#80000000"));

        // Loads stored history into historyWikiData before the adapter wraps that list, so later
        // edits show up after notifyDataSetChanged.
        getHistoryData();
        mHDestinationListAdapter = new HDestinationListAdapter(getActivity(), historyWikiData);
        historyWikiView.setAdapter(mHDestinationListAdapter);
        mHDestinationListAdapter.notifyDataSetChanged();

        historyWikiView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position includes the strip's own header views, so it is shifted back
                // before indexing the adapter.
                HomeDestination homeDestination = mHDestinationListAdapter.getItem(i - historyWikiView.getHeaderViewsCount());
                if (homeDestination != null) {
                    ActivityController.openDestination(getActivity(), homeDestination.getDestination());
                    MobclickAgentUtil.onEvent("click_history_destination");
                }
            }
        });

        pullToRefreshListView.getListView().addHeaderView(mHeaderView);

        // The banner stays hidden until updateBannerView receives at least one advert.
        hiddenBannerView();
    }

    /**
     * 获得历史数据
     */
    private void getHistoryData() {
        // History is a JSON array of HomeDestination; malformed JSON is ignored and leaves the
        // list empty.
        String history = getSharedPrefHelper().getString(R.string.history_wiki, null);
        if (StringUtil.isNotEmpty(history)) {
            try {
                List<HomeDestination> homeDestinations = GsonHelper.jsonArrayToTypeList(new JSONArray(history), HomeDestination.class);
                if (homeDestinations != null) {
                    historyWikiData.addAll(homeDestinations);
                }
            } catch (JSONException ignored) {
            }
        }
        historyLayout.setVisibility(historyWikiData.size() < MIN_HISTORY_COUNT ? View.GONE : View.VISIBLE);
    }

    /**
     * 添加历史浏览记录
     */
    private void addHistoryData(HomeDestination homeDestination) {
        // Null input is ignored. Existing entries with the same id are removed and the item is
        // inserted at the front, so [A,B,C] plus B becomes [B,A,C]. When the list passes the cap,
        // one tail entry is dropped.
        if (homeDestination != null) {
            Iterator<HomeDestination> iterator = historyWikiData.iterator();
            while (iterator.hasNext()) {
                HomeDestination next = iterator.next();
                if (next.id == homeDestination.id) {
                    iterator.remove();
                }
            }
            historyWikiData.add(0, homeDestination);
            if (historyWikiData.size() > MAX_HISTORY_COUNT) {
                historyWikiData.remove(historyWikiData.size() - 1);
            }
            // The whole list is written back to preferences on every addition.
            String his = GsonHelper.getGsonInstance().toJson(historyWikiData);
            getSharedPrefHelper().applyString(R.string.history_wiki, his);
            historyLayout.setVisibility(historyWikiData.size() < MIN_HISTORY_COUNT ? View.GONE : View.VISIBLE);
            mHDestinationListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the nearby header, which stays hidden until loadNearbyData gets at least three
     * results.
     */
    private void initNearbyDestinations() {
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.layout_home_nearby_destinations, null);
        nearbyDestinationsView = headerView.findViewById(R.id.nearbyDestinationView);

        View nearbyMoreDestinations = headerView.findViewById(R.id.moreDestinationView);
        nearbyTextView = (TextView) nearbyMoreDestinations.findViewById(R.id.text);
        nearbyMoreDestinations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the nearby screen with distance display and a title but no list.
                Intent intent = new Intent(getActivity(), NearbyDestinationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("displayDistance", true);
                bundle.putString("title", "附近目的地");
                intent.putExtras(bundle);
                startActivity(intent);
                MobclickAgentUtil.onEvent("click_nearby_more");
            }
        });

        View moreView = headerView.findViewById(R.id.moreView);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before a nearby response has been stored, nearbyDestinations is null and the
                // click does nothing.
                if (nearbyDestinations != null) {
                    Intent nearby = new Intent(getActivity(), NearbyDestinationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("nearbyDestinations", (ArrayList) nearbyDestinations);
                    nearby.putExtras(bundle);
                    startActivity(nearby);
                }
            }
        });

        pullToRefreshListView.getListView().addHeaderView(headerView);
        nearbyDestinationsView.setVisibility(View.GONE);
    }


    private void showBannerView() {
        mHeaderView.findViewById(R.id.headerView).setVisibility(View.VISIBLE);
    }


    /**
     * Toggles the inner headerView only; the inflated header itself stays in the list.
     */
    private void hiddenBannerView() {
        mHeaderView.findViewById(R.id.headerView).setVisibility(View.GONE);
    }

    /**
     * The error path passes null. Null or empty content hides the banner, and a single advert
     * hides the page indicator. Auto-scroll is posted to the pager's queue so it starts after the
     * current UI pass.
     */
    public void updateBannerView(List<AdvertModel> adverts) {
        bannerAdapter.setContentItems(adverts);

        if (bannerAdapter.getCount() > 0) {
            showBannerView();

            mLineIndicator.setVisibility(View.VISIBLE);
            if (bannerAdapter.getCount() == 1)
                mLineIndicator.setVisibility(View.GONE);
            autoScrollViewPager.post(new Runnable() {
                @Override
                public void run() {
                    autoScrollViewPager.startAutoScroll(5000);
                }
            });

            if (mLineIndicator != null)
                mLineIndicator.notifyDataSetChanged();
        } else {
            hiddenBannerView();
        }

        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Relies on show_tip_banner, which onViewCreated sets before calling this.
     */
    public void getAdvertisementInfo() {
        AppClientManager.addToRequestQueue(AppClientManager.getAdverts(
                show_tip_banner,
                new ObjectArrayRequest.ObjectArrayListener<AdvertModel>() {

                    @Override
                    public void onResponse(List<AdvertModel> response) {
                        updateBannerView(response);
                    }
                },
                new ObjectArrayRequest.ObjectArrayErrorListener<AdvertModel>() {

                    @Override
                    public void onRequestError(VolleyError error, boolean isCacheResponse) {
                        updateBannerView(null);
                    }
                }

        ), "getAdverts");
    }

    /**
     * Success and error both end the loading state; on error the adapter keeps whatever data it
     * already had. refreshData also calls this.
     */
    @Override
    public void loadData() {
        AppClientManager.addToRequestQueue(AppClientManager.getHomeDestinationCategory(
                new ObjectArrayRequest.ObjectArrayListener<HomeDestinationCategory>() {

                    @Override
                    public void onResponse(List<HomeDestinationCategory> response) {
                        mAdapter.setData(response);
                        pullToRefreshListView.loadDataComplete(false);
                    }
                },
                new ObjectArrayRequest.ObjectArrayErrorListener<HomeDestinationCategory>() {

                    @Override
                    public void onRequestError(VolleyError error, boolean isCacheResponse) {
                        pullToRefreshListView.loadDataComplete(false);
                    }
                }
        ), "getHomeDestinationCategory");
    }

    /**
     * The request is made only when a user_location preference is stored, and it uses that string
     * rather than the latitude and longitude fields. Errors are ignored, leaving the section's
     * visibility as it was.
     */
    private void loadNearbyData() {
        String userLocation = getSharedPrefHelper().getString(R.string.user_location, "");
        LogUtils.d("loadNearbyData：" + userLocation);
        if (StringUtil.isEmptyOrNull(userLocation)) {
            return;
        }
        AppClientManager.addToRequestQueue(AppClientManager.getNearbyDestinations(userLocation, true, new ObjectArrayRequest.ObjectArrayListener<HomeDestination>() {
            @Override
            public void onResponse(List<HomeDestination> response) {
                // Fewer than three results hide the whole section, because it has three fixed
                // slots.
                if (response == null || response.size() < 3) {
                    nearbyDestinationsView.setVisibility(View.GONE);
                    return;
                }
                configNearbyData(response);
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<HomeDestination>() {
            @Override
            public void onRequestError(VolleyError error, boolean isCacheResponse) {

            }
        }), "getHomeDestinationCategory_recommend");
    }

    /**
     * Stores the list for the more button. All three slots are reset to INVISIBLE first so that
     * stale items from an earlier response do not stay shown. The switch fills only indices 0 to
     * 2, so extra items are ignored. Any exception while filling is swallowed.
     */
    private void configNearbyData(List<HomeDestination> response) {
        nearbyDestinations = response;
        nearbyDestinationsView.setVisibility(View.VISIBLE);
        ItemViewHolder viewHolder1 = new ItemViewHolder(nearbyDestinationsView.findViewById(R.id.item1));
        ItemViewHolder viewHolder2 = new ItemViewHolder(nearbyDestinationsView.findViewById(R.id.item2));
        ItemViewHolder viewHolder3 = new ItemViewHolder(nearbyDestinationsView.findViewById(R.id.item3));
        viewHolder1.view.setOnClickListener(onClickListener);
        viewHolder2.view.setOnClickListener(onClickListener);
        viewHolder3.view.setOnClickListener(onClickListener);

        viewHolder1.view.setVisibility(View.INVISIBLE);
        viewHolder2.view.setVisibility(View.INVISIBLE);
        viewHolder3.view.setVisibility(View.INVISIBLE);
        try {
            int totalCount = response.size();
            for (int i = 0; i < totalCount; i++) {
                HomeDestination item = response.get(i);
                switch (i) {
                    case 0:
                        configNearbyItem(viewHolder1, item);
                        break;
                    case 1:
                        configNearbyItem(viewHolder2, item);
                        break;
                    case 2:
                        configNearbyItem(viewHolder3, item);
                        break;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Holds the views of one nearby slot; view is the clickable root whose tag carries the item.
     */
    static class ItemViewHolder {
        public View view;
        public TextView nameView;
        public TextView name_enView;
        public RatioImageView imageView;

        public ItemViewHolder(View view) {
            this.view = view;
            nameView = (TextView) view.findViewById(R.id.nameView);
            name_enView = (TextView) view.findViewById(R.id.name_enView);
            imageView = (RatioImageView) view.findViewById(R.id.imageview);
        }

    }

    /**
     * The item is stored as the tag so onClickListener can read it back. The distance is
     * gps2m(...) / 1000, raised to at least 0.1 and then rounded up, so 2500 becomes 2.5 and shows
     * 3, while 0 becomes 0.1 and shows 1. Without coordinates, name_enView keeps its previous
     * text.
     */
    private void configNearbyItem(ItemViewHolder itemViewHolder, HomeDestination item) {
        itemViewHolder.nameView.setText(item.name);
        displayImage(itemViewHolder.imageView, ImageSlogan.image_with_accurate_size(item.photo_url, itemWidth, itemWidth));
        itemViewHolder.view.setVisibility(View.VISIBLE);
        itemViewHolder.view.setTag(item);
        if (item.lat != null && item.lng != null) {
            double meters = LatLngUtils.gps2m(latitude, longitude, item.lat.floatValue(), item.lng.floatValue()) / 1000;
            if (meters < 0.1) {
                meters = 0.1f;
            }
            int distace = (int) Math.ceil(meters);
            itemViewHolder.name_enView.setText(String.format("距离%d公里", distace));
        }
    }

    /**
     * An empty URL shows the default drawable. Otherwise the URL is passed through
     * image_with_accurate_size again, using DestinationSectionListAdapter.itemWidth.
     */
    private void displayImage(RatioImageView imageView, String imageUrl) {
        if (StringUtil.emptyOrNull(imageUrl)) {
            imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.image_bg_default));
        } else {
            ImageLoaderUtils.displayPic(
                    ImageSlogan.image_with_accurate_size(imageUrl, DestinationSectionListAdapter.itemWidth, DestinationSectionListAdapter.itemWidth),
                    imageView, null);
        }
    }

    /**
     * The list has no paging, so nothing is loaded here.
     */
    @Override
    public void loadMoreData() {

    }

    @Override
    public void refreshData() {
        loadData();
    }


    /**
     * Shared by all three nearby slots. It records the item in history before opening it.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HomeDestination item = (HomeDestination) v.getTag();
            if (item != null) {
                addHistoryData(item);
                ActivityController.openDestination(getActivity(), item.getDestination());
                MobclickAgentUtil.onEvent("click_nearby_desination");
            }
        }
    };

    /**
     * Index 0 scrolls the list back to the top.
     */
    public void onEvent(ButtonEvent event) {
        if (event.index == 0) {
            pullToRefreshListView.getListView().setSelection(0);
        }
    }

    /**
     * isAdded skips events that arrive while the fragment is detached. The new coordinates affect
     * only distance text; the reload still uses the stored location string.
     */
    public void onEvent(NearbyEvent event) {
        if (isAdded()) {
            latitude = event.latitude;
            longitude = event.longitude;
            loadNearbyData();
        }
    }

    /**
     * Any HomeDestination posted on the bus is recorded as viewed.
     */
    public void onEvent(HomeDestination event) {
        if (isAdded()) {
            addHistoryData(event);
        }
    }
}
