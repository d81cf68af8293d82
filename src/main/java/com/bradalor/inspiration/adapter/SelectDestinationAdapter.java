package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.utils.StringUtil;

import java.util.List;

/**
 * Destinations to pick for a new trip: the name over the English name, which is hidden when the
 * destination has none.
 */
public class SelectDestinationAdapter extends AbstractListAdapter<Destination> {

    public SelectDestinationAdapter(Context context, List<Destination> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_select_destination, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            holder.detailView = (TextView) convertView.findViewById(R.id.detailView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Destination item = getItem(position);
        holder.titleView.setText(item.name);
        // Visibility is set on every bind, so a recycled row does not keep another row's line.
        boolean hasEnglishName = StringUtil.isNotEmpty(item.name_en);
        holder.detailView.setVisibility(hasEnglishName ? View.VISIBLE : View.GONE);
        holder.detailView.setText(item.name_en);
        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        TextView detailView;
    }
}
