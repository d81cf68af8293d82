/*
 * Binds one search section of destinations to a root view. The constructor looks up the title, the
 * horizontal list and the "more" row, and attaches an empty adapter. configData later fills these
 * in and attaches the click handlers. The block is only made visible when the section carries a
 * destination list; otherwise its visibility stays as it was, and show and hidden toggle the whole
 * block.
 */
package com.bradalor.inspiration.activities.v2.destination.UI;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.V2.HDestinationListAdapter;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V2.DestinationDetailModel;
import com.bradalor.inspiration.model.V2.search.SearchSection;
import com.bradalor.inspiration.ui.MoreViewHolder;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class DestinationLayout {

    public View view;

    public TextView sectionTitleView;
    public View line;
    public HListView mListView;

    public HDestinationListAdapter mAdapter;

    public MoreViewHolder moreViewHolder;

    /**
     * Precondition: v must contain sectionTitleView, line, childListView and moreItemLayout. The
     * adapter starts with no contents until configData supplies them.
     */
    public DestinationLayout(View v) {

        view = v;

        sectionTitleView = ButterKnife.findById(view,R.id.sectionTitleView);
        line = ButterKnife.findById(view,R.id.line);
        mListView = ButterKnife.findById(view,R.id.childListView);

        mAdapter = new HDestinationListAdapter(v.getContext(), null);
        mListView.setAdapter(mAdapter);

        moreViewHolder = new MoreViewHolder(ButterKnife.findById(view, R.id.moreItemLayout));

    }

    /**
     * response is only read when the more row is clicked, to supply the destination id for the
     * detail screen. data supplies the title, the items and the button text.
     */
    public void configData(final DestinationDetailModel response, final SearchSection data) {

        sectionTitleView.setText(data.title);

        List<Destination> contents = data.getDestinations();
        // With a null list nothing below runs, so listeners, the more row and visibility stay as
        // they were, though the title above is still updated. An empty non-null list still shows
        // the block.
        if (contents != null) {
            mAdapter.setContents(contents);
            mAdapter.notifyDataSetChanged();

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // position indexes the contents just passed to the adapter, so the destination
                    // opened matches the tapped card.
                    Destination destination = mAdapter.getItem(position);
                    ActivityController.openDestination(view.getContext(), destination);
                    MobclickAgentUtil.onEvent("clicked_destination_on_search");
                }
            });

            // The more row is hidden when button_text is null or empty, and the click listener is
            // only attached when the row is shown.
            boolean isShowMore = StringUtil.isNotEmpty(data.button_text);
            moreViewHolder.view.setVisibility(isShowMore ? View.VISIBLE : View.GONE);
            moreViewHolder.setText(data.button_text);
            if (isShowMore) {
                moreViewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityController.openYellowDestinationDetailActivity(view.getContext(), response.destination.id, true);
                        MobclickAgentUtil.onEvent("clicked_grouped_destination");
                    }
                });
            }

            show();
        }
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hidden() {
        view.setVisibility(View.GONE);
    }
}
