/*
 * Turns a list of trip notes into rows that show each note's title above its publish date. getView
 * looks up the item and passes its two strings to the static getRowView, which any list can call
 * with its own inflater. A row is inflated once and later reused, with its ViewHolder kept in the
 * view's tag.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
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
        CtripTripModel item = getItem(position);
        // getRowView is static, so it reaches an inflater only through its argument; here that is
        // the base adapter's mInflater.
        return getRowView(mInflater, convertView, item.travelTitle, item.publishDateStr);
    }

    /**
     * A trip row, the title over the date; the 蝉游记 trip list shows its trips the same way.
     */
    public static View getRowView(LayoutInflater inflater, View convertView, String title, String date) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ctrip_trip, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            holder.dateView = (TextView) convertView.findViewById(R.id.dateView);
            convertView.setTag(holder);
        } else {
            // A reused view must have been inflated from item_ctrip_trip, because its tag is cast
            // straight to this ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(title);
        holder.dateView.setText(date);
        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        TextView dateView;
    }
}
