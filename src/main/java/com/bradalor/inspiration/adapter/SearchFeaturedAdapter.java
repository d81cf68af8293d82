/*
 * Turns SearchFeatured items into rows that each hold a stack of destination lines. On each bind
 * the row's container is emptied, then one base_list_item_1 line is inflated and filled per
 * destination. Tapping a line opens its destination and logs an event.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.SearchFeatured;
import com.bradalor.inspiration.ui.BaseItem1ViewHolder;
import com.bradalor.inspiration.utils.MobclickAgentUtil;

import java.util.List;

/**
 * Search landing list. Each SearchFeatured row shows its featured destinations, one
 * base_list_item_1 line each; tapping one opens that destination. Its users are shown by the
 * screen's header, not here.
 */
public class SearchFeaturedAdapter extends AbstractListAdapter<SearchFeatured> {

    public SearchFeaturedAdapter(Context context, List<SearchFeatured> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_search_featured, null);
            holder = new ViewHolder();
            holder.destinationsLayout = (LinearLayout) convertView.findViewById(R.id.destinationsLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The lines are rebuilt on every bind, so a recycled row never keeps another row's
        // destinations.
        holder.destinationsLayout.removeAllViews();
        SearchFeatured item = getItem(position);
        // With no destinations list the row stays empty, since its container was already cleared
        // above.
        if (item.destinations != null) {
            // destination is final so the click listener below can capture it; each line keeps its
            // own destination.
            for (final Destination destination : item.destinations) {
                // Inner lines are not reused: every bind inflates fresh ones, so a row with 5
                // destinations creates 5 new views each time it is bound.
                BaseItem1ViewHolder itemView = new BaseItem1ViewHolder(mInflater.inflate(R.layout.base_list_item_1, null));
                itemView.configDestination(destination);
                itemView.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The destination screen is opened before the analytics event is sent.
                        ActivityController.openDestination(mContext, destination);
                        MobclickAgentUtil.onEvent("clicked_featured_destination");
                    }
                });
                holder.destinationsLayout.addView(itemView.view);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        LinearLayout destinationsLayout;
    }
}
