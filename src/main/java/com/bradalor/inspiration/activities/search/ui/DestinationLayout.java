/*
 * Fills the destination section of search results. configData titles the section, appends one base
 * row per Destination, and makes each row open that destination's detail screen and log an event.
 * When the section has button text it adds a "more" footer that opens the detail screen of the
 * hit's parent. Unlike the plan layouts, the constructor leaves the divider line visible.
 */
package com.bradalor.inspiration.activities.search.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.SearchResult;
import com.bradalor.inspiration.model.V2.search.SearchSection;
import com.bradalor.inspiration.ui.BaseItem1ViewHolder;
import com.bradalor.inspiration.ui.MoreViewHolder;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;

import java.util.List;

public class DestinationLayout extends BaseSearchView {

    /**
     * Footer row below the items; its bottom divider is hidden in the constructor.
     */
    public MoreViewHolder moreViewHolder;

    public DestinationLayout(View inflate) {
        super(inflate);
        modelsLayout = (LinearLayout) ButterKnife.findById(inflate, R.id.destinationModelLayout);
        moreViewHolder = new MoreViewHolder(ButterKnife.findById(inflate, R.id.moreItemLayout));
        moreViewHolder.bottomLine.setVisibility(View.GONE);
    }

    public void configData(final SearchResult result, final SearchSection section) {
        setTitle(section.title);
        // Computed before the list check but applied only when the list is non-null; otherwise the
        // footer keeps its previous visibility.
        boolean show = StringUtil.isNotEmpty(section.button_text);
        List<Destination> destinations = section.getDestinations();
        if (destinations != null) {
            for (final Destination item : destinations) {
                BaseItem1ViewHolder itemView = getBaseItemView();
                addItemView(itemView.view);
                itemView.configDestination(item);
                itemView.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityController.openYellowDestinationDetailActivity(DestinationLayout.this.view.getContext(), item.id);
                        MobclickAgentUtil.onEvent("clicked_destination_on_search");
                    }
                });
            }
            moreViewHolder.show(show);
            if (show) {
                moreViewHolder.setText(section.button_text);
                moreViewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The parent id is read when clicked, so it reflects result.hitted at that
                        // moment rather than when configData ran.
                        ActivityController.openYellowDestinationDetailActivity(DestinationLayout.this.view.getContext(), result.hitted.parent.id);
                        MobclickAgentUtil.onEvent("clicked_more_destinations_on_search");
                    }
                });
            }
            show();
        }
    }
}
