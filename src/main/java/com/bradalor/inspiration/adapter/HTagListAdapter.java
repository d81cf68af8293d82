package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V1.Category;
import com.bradalor.inspiration.model.V1.POIModel;
import com.bradalor.inspiration.model.V1.destination.District;

import java.util.List;

/**
 * Horizontal row of a trip's tags as built by UserActivityModel.getTags: categories (including
 * the month tag), districts and the place. Each cell shows the tag's name.
 */
public class HTagListAdapter extends AbstractListAdapter<Object> {

    public HTagListAdapter(Context context, List<Object> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_h_tag, null);
            holder = new ViewHolder();
            holder.tagView = (TextView) convertView.findViewById(R.id.tagView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tagView.setText(getTagName(getItem(position)));
        return convertView;
    }

    /**
     * The name of a Category, District or POIModel tag; null for any other object.
     */
    private String getTagName(Object item) {
        if (item instanceof Category) {
            return ((Category) item).name;
        } else if (item instanceof District) {
            return ((District) item).name;
        } else if (item instanceof POIModel) {
            return ((POIModel) item).name;
        }
        return null;
    }

    static class ViewHolder {
        TextView tagView;
    }
}
