/*
 * Shows a search section of travel plans as a horizontal list above a static map preview of the
 * selected plan. configData fills the adapter and wires the list so that a tap marks that plan as
 * selected and redraws the map; it then draws the first plan. getImageFromGoogle builds a
 * static-map image URL from up to ten located points and hands it to the image loader. The image
 * is sized to the width and height computed once in the constructor, and tapping the map cover
 * opens the full plan. The block is only made visible when the section has at least one plan.
 */
package com.bradalor.inspiration.activities.v2.destination.UI;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.V2.HPlanListAdapter;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.plan.PlanModel;
import com.bradalor.inspiration.model.V2.DestinationDetailModel;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.plan.PlanDetailModel;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
import com.bradalor.inspiration.model.V2.search.SearchSection;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.view.imageview.RatioImageView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class DestinationMapLayout {

    public View view;

    public TextView sectionTitleView;

    public View line;
    public HListView mListView;

    public RatioImageView imageView;
    public TextView mapDetail;
    public TextView mapTitle;
    public View mapCoverView;

    private HPlanListAdapter mAdapter;

    /**
     * Pixel size requested for the map image, fixed at construction.
     */
    private int imageWidth,imageHeight;

    public DestinationMapLayout(View v) {

        view = v;

        sectionTitleView = ButterKnife.findById(view, R.id.sectionTitleView);


        line = ButterKnife.findById(view,R.id.line);
        mListView = ButterKnife.findById(view, R.id.childListView);

        imageView = ButterKnife.findById(view, R.id.imageView);
        mapDetail = ButterKnife.findById(view, R.id.mapDetail);
        mapTitle = ButterKnife.findById(view, R.id.mapTitle);
        mapCoverView = ButterKnife.findById(view, R.id.mapCoverView);

        mAdapter = new HPlanListAdapter(v.getContext(), null);
        mListView.setAdapter(mAdapter);

        // Width is the screen width less the middle padding on each side, and height is half of
        // that. For example, a 1080 px screen with 32 px padding gives 1016 x 508.
        imageWidth = DeviceInfoUtil.getScreenWidth(v.getContext()) - (v.getResources().getDimensionPixelSize(R.dimen.default_middle_padding) * 2);
        imageHeight = (int) (imageWidth * 0.5);

    }

    public void configData(DestinationDetailModel response, SearchSection data) {
        List<PlanDetailModel> contents = data.getPlanDetailModels();

        // Unlike the destination layout, an empty list is treated like null: nothing is set,
        // including the title, and visibility is left unchanged.
        if (contents != null && !contents.isEmpty()) {

            sectionTitleView.setText(data.title);

            mAdapter.setContents(contents);
            mAdapter.notifyDataSetChanged();

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    PlanDetailModel planDetailModel = mAdapter.getItem(position);
                    // The selection index is stored in the adapter and the list is redrawn, so the
                    // highlighted card follows the tap before the map is rebuilt for that plan.
                    mAdapter.setSelectIndex(position);
                    mAdapter.notifyDataSetChanged();
                    getImageFromGoogle(planDetailModel);
                    MobclickAgentUtil.onEvent("switch_plans_in_destination_show");
                }
            });

            // Index 0 is valid because contents was just checked to be non-empty, so the first
            // plan is drawn before any tap.
            PlanDetailModel planDetailModel = mAdapter.getItem(0);

            getImageFromGoogle(planDetailModel);

            show();

        }

    }

    private void getImageFromGoogle(final PlanDetailModel item) {
        // A plan without days leaves the title, cover click and map of the previously drawn plan
        // in place.
        if (item == null || item.days == null) {
           return;
        }

        mapTitle.setText(item.title);
        // The listener captures this item, so each call replaces it and the cover opens the plan
        // most recently drawn.
        mapCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlanModel planModel = new PlanModel();
                planModel.id = item.id;
                planModel.name = item.title;

                ActivityController.openClassicsPlanActivity(view.getContext(), planModel);
                MobclickAgentUtil.onEvent("clicked_plan_on_search_hitted", "destination_home");
            }
        });

        // maxCount counts every point that has a location, even past the marker limit, so it
        // serves both as the cap check and as the total shown in the summary.
        int maxCount = 0;
        // only the first points get a marker on the static map
        int maxMarkerCount = 10;

        boolean isParamExit = false;
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        StringBuilder markerParam = new StringBuilder();
        for (PlanDay planDay : item.days) {
            for (PlanPoint planPoint : planDay.points) {
                LatLng location = planPoint.poi.location();
                if (location != null) {
                    // Only the first ten located points enter the bounds and the marker list. With
                    // 14 located points there are 10 markers and maxCount ends at 14.
                    if (maxCount < maxMarkerCount) {
                        bounds.include(location);
                        markerParam.append("&markers=icon:http://images.example/android-map/icon_map_digit_web_new.png%7C").append(location.latitude).append(",").append(location.longitude);
                        isParamExit = true;
                    }
                    maxCount++;
                }
            }
        }

        // The summary shows the number of days and all located points, so 3 days with 14 points
        // prints 3 and 14.
        mapDetail.setText(String.format("%d天，%d条旅行计划", item.days.size(), maxCount));

       // LatLngBounds.Builder.build throws when no point was included, so with no located point no
       // URL is made and the previous image stays.
       if (isParamExit) {
           LatLngBounds latLngBounds = bounds.build();

           StringBuilder sb = new StringBuilder();
           sb.append("http://www.google.cn/maps/api/staticmap?language=zh-CN&format=png");
           sb.append("&key=YOUR_GOOGLE_MAPS_API_KEY&language=zh-cn&maptype=roadmap&scale=1&sensor=false");

           // The map is centred on the middle of the bounds of the marked points only.
           sb.append("&center=")
                   .append(latLngBounds.getCenter().latitude).append(",").append(latLngBounds.getCenter().longitude);
           sb.append("&size=")
                   .append(imageWidth).append("x").append(imageHeight);

           // The marker parameters go last, and each one already begins with its own ampersand.
           sb.append(markerParam);

           LogUtils.d("map URL:" + sb.toString());

           ImageLoaderUtils.displayPic(sb.toString(),imageView);
       }
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hidden() {
        view.setVisibility(View.GONE);
    }
}
