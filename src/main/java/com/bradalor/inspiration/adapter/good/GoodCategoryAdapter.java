package com.bradalor.inspiration.adapter.good;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V3.GoodCategory;
import com.bradalor.inspiration.ui.GoodCategoryLayout;

import java.util.List;

/**
 * One row per good category of a destination, each bound by a GoodCategoryLayout: the title, the
 * goods and the optional "more" row. The destination id goes to every row for its click events.
 */
public class GoodCategoryAdapter extends AbstractListAdapter<GoodCategory> {

    private long destinationId;

    public GoodCategoryAdapter(Context context, List<GoodCategory> content) {
        super(context, content);
    }

    public void setDestinationId(long destinationId) {
        this.destinationId = destinationId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodCategoryLayout holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_good_category, null);
            holder = new GoodCategoryLayout(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GoodCategoryLayout) convertView.getTag();
        }
        holder.setDestinationId(destinationId);
        holder.configData(getItem(position), position);
        return convertView;
    }
}
