/*
 * Shows one destination's detail page: a header with a title, an optional travel overview and a
 * static map image, above an expandable list of grouped sections. onCreate reads openId, builds
 * the header and the adapter, and calls loadData. The response goes to fillData, which sets the
 * texts and flattens groupings into adapter groups, and then to addMarkers, which builds the map
 * image request. Group clicks are handled by hand so that one section is open at a time. Tapping
 * the map or a POI row opens the plan map with the destinations wrapped as PlanDay items.
 */
package com.bradalor.inspiration.activities.v2.destination;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.V2.ExpandDestinationListAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.activity.BaseActivity;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.search.DestinationGrouping;
import com.bradalor.inspiration.model.V2.search.DestinationGroupingSection;
import com.bradalor.inspiration.model.V2.search.SearchDestinationDetail;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.view.imageview.RatioImageView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class DestinationYellowPageActivity extends BaseActivity implements ExpandDestinationListAdapter.OnItemClickCallBack {

    @InjectView(R.id.loadingView)
    public View loadingView;

    @InjectView(R.id.expandList)
    public ExpandableListView expandList;

    /**
     * Set in fillData and read by onPoiViewClick. It is null until the detail response arrives.
     */
    private SearchDestinationDetail mSearchDestinationDetail;
    private ExpandDestinationListAdapter mAdapter;
    /**
     * The group last expanded through the click handler, or -1 when none is. This lets the handler
     * keep at most one group open.
     */
    private int lastClickedPosition;
    private RatioImageView mapStaticView;
    private TextView mapDetail;
    private LinearLayout detailLayout;
    private TextView titleView;
    private TextView detailView;
    private long openId;
    private View mapCoverView;
    private boolean openWithSection;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.destination_detail_list);
        ButterKnife.inject(this);
        configToolBar();
        setTitle(null);


        lastClickedPosition = -1;
        openId = getLongFromBundle("openId");
        openWithSection = getBooleanFromBundle("openWithSection");
        // Inflated without a parent and added as a list header, so it takes flat position 0, above
        // all groups.
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_destination_yellow_header, null);
        mapStaticView = (RatioImageView) headerView.findViewById(R.id.mapStaticView);
        mapDetail = (TextView) headerView.findViewById(R.id.mapDetail);
        mapCoverView = headerView.findViewById(R.id.mapCoverView);
        detailLayout = (LinearLayout) headerView.findViewById(R.id.detailLayout);
        titleView = (TextView) headerView.findViewById(R.id.titleView);
        detailView = (TextView) headerView.findViewById(R.id.detailView);

        expandList.addHeaderView(headerView);
        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                DestinationGroupingSection item = mAdapter.getGroup(groupPosition);
                // Fake title rows mark where a grouping starts and do not expand. Returning true
                // swallows the click.
                if(item.disPlayFakeTitle){
                    return true;
                }
                // Example: with group 2 open, tapping 2 collapses it and resets the field to -1.
                // Tapping 4 instead collapses 2, expands 4 and records 4.
                if (groupPosition == lastClickedPosition) {
                    // collapse expand group
                    expandList.collapseGroup(groupPosition);
                    lastClickedPosition = -1;
                } else {
                    Boolean selected = !expandList.isGroupExpanded(groupPosition);
                    expandList.collapseGroup(lastClickedPosition);
                    if (selected) {
                        expandList.expandGroup(groupPosition);
                        // Every other group is now collapsed, so group n sits at flat position n +
                        // 1, behind the header. This scrolls the newly opened group to the top.
                        expandList.setSelectionFromTop(groupPosition + 1, 0);
                    }
                    lastClickedPosition = groupPosition;
                }
                MobclickAgentUtil.onEvent("clicked_expand_in_group");
                // Returning true keeps the list's default expand toggle from running on top of the
                // manual one.
                return true;
            }
        });
        mAdapter = new ExpandDestinationListAdapter(this);
        mAdapter.mListener = this;
        expandList.setGroupIndicator(null);
        expandList.setAdapter(mAdapter);

        loadData();
    }

    private void loadData() {

        // Tagged "getSearchDestinationDetail" in the queue. On success it fills the header and
        // list, builds the map, then hides the loading view. An error only hides the loading view,
        // leaving the header and list empty.
        AppClientManager.addToRequestQueue(AppClientManager.getSearchDestinationDetail(openId,
                new Response.Listener<SearchDestinationDetail>() {
                    @Override
                    public void onResponse(SearchDestinationDetail response) {
                        fillData(response);
                        addMarkers(response.destinations);
                        loadingView.setVisibility(View.GONE);
                    }
                }, new ObjectRequest.ObjectErrorListener<SearchDestinationDetail>() {
                    @Override
                    public void onRequestError(VolleyError error, boolean isOfflineData) {
                        loadingView.setVisibility(View.GONE);
                    }
                }), "getSearchDestinationDetail");
    }

    private void addMarkers(List<Destination> destinations) {
        // An empty or missing list returns before the count text is set.
        if (destinations == null || destinations.size() == 0) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        LatLngBounds bounds;
        boolean hasPoint = false;
        StringBuilder pointsSb = new StringBuilder();
        int index = 0;
        int count = destinations.size();
        // Destinations without a location are skipped and take no marker slot.
        for (int i = 0; i < count; i++) {
            Destination destination = destinations.get(i);
            LatLng latlng = destination.location();
            if (latlng != null) {
                builder.include(latlng);
                pointsSb.append("&markers=icon:http://cdn.example/android-map/icon_map_digit_web_new.png%7C");
                pointsSb.append(latlng.latitude);
                pointsSb.append(",");
                pointsSb.append(latlng.longitude);
                hasPoint = true;
                // index counts the markers already added, so the loop stops right after the
                // eleventh located destination. Example: 15 destinations with 13 located give 11
                // markers.
                if (index == 10) {
                    // stop after 11 markers
                    break;
                } else {
                    index++;
                }
            }
        }

        if (hasPoint) {
            // The bounds cover only the marked points, and only their center is sent. The image
            // size is the screen width by a third of it, e.g. 1080x360.
            bounds = builder.build();
            StringBuilder sb = new StringBuilder();
            sb.append("http://www.google.cn/maps/api/staticmap?language=zh-CN&format=png");
            sb.append("&key=YOUR_API_KEY&language=zh-cn&maptype=roadmap&scale=1&sensor=false");
            sb.append("&center=").append(bounds.getCenter().latitude).append(",").append(bounds.getCenter().longitude);
            sb.append("&size=").append(DeviceInfoUtil.getScreenWidth(this)).append("x").append(DeviceInfoUtil.getScreenWidth(this) / 3);
            sb.append(pointsSb);
            LogUtils.d("map URL:" + sb.toString());
            ImageLoaderUtils.displayPic(sb.toString(), mapStaticView);
        }
        // The count is the full list size, including destinations without a location or past the
        // marker limit. In the example above it shows 15.
        mapDetail.setText(String.format("%d个目的地", count));
    }


    private void fillData(final SearchDestinationDetail response) {
        // Stored here before the adapter gets any rows, so POI callbacks from those rows find it
        // set.
        mSearchDestinationDetail = response;
        setTitle(response.destination.name + "目的地");
        boolean hasDestinationTip = StringUtil.isNotEmpty(response.destination.travel_tip);
        // The overview block is hidden when travel_tip is empty according to
        // StringUtil.isNotEmpty.
        detailLayout.setVisibility(hasDestinationTip ? View.VISIBLE : View.GONE);

        if (hasDestinationTip) {
            titleView.setText(response.destination.name + "旅行概览");
            detailView.setText(response.destination.travel_tip);
        }
        // The listener captures this response, so the map opens with this load's destinations
        // wrapped as PlanDay items.
        mapCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (response.destinations != null) {
                    List<PlanDay> destinations = new ArrayList<>();
                    for (Destination item : response.destinations) {
                        PlanDay destination = new PlanDay(item);
                        destinations.add(destination);
                    }
                    ActivityController.openDestinationPlanMapActivity(DestinationYellowPageActivity.this, destinations);
                    MobclickAgentUtil.onEvent("clicked_map_in_group");
                }

            }
        });
        // Flattens the groupings into one group list: each grouping adds a fake title row, then
        // its sections. Example: G1 with s1 and s2, plus G2 with s3, gives [G1 title, s1, s2, G2
        // title, s3], at group positions 0 to 4.
        List<DestinationGroupingSection> list = new ArrayList<>();
        for (DestinationGrouping item : response.groupings) {
            DestinationGroupingSection destinationGroupingSection = new DestinationGroupingSection();
            destinationGroupingSection.disPlayFakeTitle = true;
            destinationGroupingSection.fakeTitle = item.name;
            destinationGroupingSection.fakeId = item.id;
            list.add(destinationGroupingSection);
            list.addAll(item.sections);
        }
        mAdapter.setData(list);
    }

    @Override
    public void onPoiViewClick(Destination object) {
        if (mSearchDestinationDetail.destinations != null) {
            List<PlanDay> destinations = new ArrayList<>();
            int selectIndex = 0;
            // selectIndex ends as the last index whose id matches the tapped destination, and
            // stays 0 if none matches. Every destination is still passed on.
            for (int i = 0; i < mSearchDestinationDetail.destinations.size(); i++) {
                Destination item = mSearchDestinationDetail.destinations.get(i);
                if (item.id == object.id) {
                    selectIndex = i;
                }
                PlanDay destination = new PlanDay(item);
                destinations.add(destination);
            }
            // The map receives all destinations, plus the tapped one's location and index to focus
            // on.
            ActivityController.openDestinationPlanMapActivity(this, destinations, object.location(), selectIndex);
        }
    }
}
