/*
 * Fills a section of user activity rows for search results or a destination page. Both configData
 * overloads title the section and append one base row per UserActivityModel. When the section has
 * button text, they also set up a "more" footer. The footer builds a MapPoint from the
 * destination's name and optional coordinates and opens the trip list for its district. The search
 * overload falls back to a query-based activity search when no destination was hit.
 */
package com.bradalor.inspiration.activities.search.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.SearchResult;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.V2.DestinationDetailModel;
import com.bradalor.inspiration.model.V2.MapPoint;
import com.bradalor.inspiration.model.V2.search.SearchSection;
import com.bradalor.inspiration.ui.BaseItem1ViewHolder;
import com.bradalor.inspiration.ui.MoreViewHolder;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;

import java.util.List;

public class TripLayout extends BaseSearchView {

    public MoreViewHolder moreViewHolder;

    public TripLayout(View inflate) {
        super(inflate);
        modelsLayout = (LinearLayout) ButterKnife.findById(inflate, R.id.tripModelLayout);
        moreViewHolder = new MoreViewHolder(ButterKnife.findById(inflate, R.id.moreItemLayout));
        moreViewHolder.bottomLine.setVisibility(View.GONE);
    }

    public void configData(final SearchResult result, final SearchSection section, String queryText) {
        setTitle(section.title);
        // Stored in the shared field because the footer's fallback reads the field, not this
        // parameter, so it uses whatever query was stored last.
        this.queryText = queryText;
        List<UserActivityModel> userActivityModels = section.getUserActivityModels();
        if (userActivityModels != null) {
            // Size is read once before the indexed loop, so the list must not change while rows
            // are being added.
            int size = userActivityModels.size();
            boolean show = StringUtil.isNotEmpty(section.button_text);
            for (int i = 0; i < size; i++) {
                final UserActivityModel userActivityModel = userActivityModels.get(i);
                BaseItem1ViewHolder itemView = getBaseItemView();
                addItemView(itemView.view);
                // Unlike the plan and destination sections, no click listener is set on these
                // rows.
                itemView.configUserActivity(userActivityModel);
            }
            moreViewHolder.show(show);
            if (show) {
                moreViewHolder.setText(section.button_text);
                moreViewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (result.hitted != null && result.hitted.destination != null) {
                            // The point starts from MapPoint's defaults, and lat and lng are
                            // copied as floats only when present. For example, lat 31.2 with a
                            // null lng gives lat 31.2f and leaves lng at its default.
                            MapPoint mapPoint = new MapPoint();
                            mapPoint.name = result.hitted.destination.name;
                            if (result.hitted.destination.lat != null) {
                                mapPoint.lat = result.hitted.destination.lat.floatValue();
                            }
                            if (result.hitted.destination.lng != null) {
                                mapPoint.lng = result.hitted.destination.lng.floatValue();
                            }
                            ActivityController.openTripListActivityByDistrictId(TripLayout.this.view.getContext(), result.hitted.destination.district_id, result.hitted.destination.name, mapPoint);
                        } else {
                            // Fallback when the result has no hit or the hit has no destination:
                            // opens a user activity search for the stored query.
                            ActivityController.openSearchUserActivityActivity(TripLayout.this.view.getContext(), TripLayout.this.queryText);
                        }
                        // Logged on every footer click, whichever branch ran.
                        MobclickAgentUtil.onEvent("clicked_more_ua_on_search_hitted");
                    }
                });
            }
            show();
        }
    }


    /**
     * Destination-page overload: no query is stored and the destination comes from
     * result.destination.
     */
    public void configData(final DestinationDetailModel result, final SearchSection section) {
        setTitle(section.title);
        List<UserActivityModel> userActivityModels = section.getUserActivityModels();
        if (userActivityModels != null) {
            int size = userActivityModels.size();
            boolean show = StringUtil.isNotEmpty(section.button_text);
            for (int i = 0; i < size; i++) {
                final UserActivityModel userActivityModel = userActivityModels.get(i);
                BaseItem1ViewHolder itemView = getBaseItemView();
                addItemView(itemView.view);
                itemView.configUserActivity(userActivityModel);
            }
            moreViewHolder.show(show);
            if (show) {
                moreViewHolder.setText(section.button_text);
                moreViewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no destination the click opens nothing, but the event below is
                        // still logged.
                        if (result.destination != null) {
                            MapPoint mapPoint = new MapPoint();
                            mapPoint.name = result.destination.name;
                            if (result.destination.lat != null) {
                                mapPoint.lat = result.destination.lat.floatValue();
                            }
                            if (result.destination.lng != null) {
                                mapPoint.lng = result.destination.lng.floatValue();
                            }
                            ActivityController.openTripListActivityByDistrictId(TripLayout.this.view.getContext(), result.destination.district_id, result.destination.name, mapPoint);
                        }
                        MobclickAgentUtil.onEvent("clicked_more_ua_on_search_hitted");
                    }
                });
            }
            show();
        }
    }

    /**
     * Hides the section and leaves its rows in place.
     */
    public void hidden() {
        view.setVisibility(View.GONE);
    }
}
