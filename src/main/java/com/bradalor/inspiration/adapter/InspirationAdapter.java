/*
 * Binds a list of categories to grid cells that each show the category's name. The first bind of a
 * cell inflates item_inspiration_category and keeps its name view in a ViewHolder tag; later binds
 * reuse that cell and only reset the text.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V1.Category;

import java.util.List;

/**
 * Grid of trip categories, one cell per category showing its name.
 */
public class InspirationAdapter extends AbstractListAdapter<Category> {

    public InspirationAdapter(Context context, List<Category> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_inspiration_category, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
            convertView.setTag(holder);
        } else {
            // The tag is the holder set when the view was inflated, so no findViewById runs on
            // reuse.
            holder = (ViewHolder) convertView.getTag();
        }
        Category item = getItem(position);
        holder.nameView.setText(item.name);
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
    }
}
