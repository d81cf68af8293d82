package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V2.HomeDestination;
import com.bradalor.inspiration.utils.ImageLoaderUtils;

import java.util.List;

/**
 * Destinations of one area: photo, name and the number of trip inspirations, in the same rows as
 * the nearby destination list.
 */
public class DestinationListAdapter extends AbstractListAdapter<HomeDestination> {

    public DestinationListAdapter(Context context, List<HomeDestination> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_search_item, null);
            viewHolder = new ItemViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            viewHolder.infoView = (TextView) convertView.findViewById(R.id.infoView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }
        HomeDestination destination = getItem(position);
        ImageLoaderUtils.displayPic(destination.photo_url, viewHolder.imageView);
        viewHolder.titleView.setText(destination.name);
        viewHolder.infoView.setText(String.format("%d条旅行灵感", destination.inspiration_activities_count));
        return convertView;
    }

    static class ItemViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView infoView;
    }
}
