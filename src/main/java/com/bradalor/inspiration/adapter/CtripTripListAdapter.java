package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V1.CtripTripModel;

import java.util.List;

/**
 * The user's Ctrip travel notes: the title over the publish date.
 */
public class CtripTripListAdapter extends AbstractListAdapter<CtripTripModel> {

    public CtripTripListAdapter(Context context, List<CtripTripModel> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ctrip_trip, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            holder.dateView = (TextView) convertView.findViewById(R.id.dateView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CtripTripModel item = getItem(position);
        holder.titleView.setText(item.travelTitle);
        holder.dateView.setText(item.publishDateStr);
        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        TextView dateView;
    }
}
