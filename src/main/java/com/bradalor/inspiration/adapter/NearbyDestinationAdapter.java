/*
 * Lists nearby destinations with a photo, a name and one info line. The info line shows either the
 * distance from a reference point or the destination's inspiration count, chosen by
 * displayDistance. Callers set latitude and longitude before enabling distance display; both
 * default to 0.0.
 */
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
import com.bradalor.map.ui.LatLngUtils;

import java.util.List;

public class NearbyDestinationAdapter extends AbstractListAdapter<HomeDestination> {

    /**
     * Reference coordinates for the distance label. They are read on every getView call, so
     * changing them takes effect at the next redraw.
     */
    public double latitude;
    public double longitude;
    public boolean displayDistance;

    public NearbyDestinationAdapter(Context mContext, List<HomeDestination> mData) {
        super(mContext, mData);
    }

    public boolean isDisplayDistance() {
        return displayDistance;
    }

    public void setDisplayDistance(boolean displayDistance) {
        this.displayDistance = displayDistance;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        if (convertView == null) {
            // Inflated rows cache their three views in an ItemViewHolder tag so recycled rows skip
            // findViewById.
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
        // The info line is cleared first so a recycled row for a destination without coordinates
        // does not keep an earlier row's distance.
        viewHolder.infoView.setText(null);
        if (isDisplayDistance()) {
            if (destination.lat != null && destination.lng != null) {
                // The gps2m result is divided by 1000, clamped to at least 0.1, then rounded up to
                // a whole number. For example, 2300 gives 2.3 and then 3. A value of 0 becomes 0.1
                // and then 1, so the label never shows 0.
                double distance = LatLngUtils.gps2m(latitude, longitude, destination.lat.floatValue(), destination.lng.floatValue()) / 1000;
                if (distance < 0.1) {
                    distance = 0.1f;
                }
                int km = (int) Math.ceil(distance);
                viewHolder.infoView.setText(String.format("距离%d公里", km));
            }
        } else {
            viewHolder.infoView.setText(String.format("%d条旅行灵感",destination.inspiration_activities_count));
        }
        return convertView;
    }

    static class ItemViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView infoView;
    }
}
