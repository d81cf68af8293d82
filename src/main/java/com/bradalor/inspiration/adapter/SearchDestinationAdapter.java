package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.ui.BaseItem1ViewHolder;

import java.util.List;

/**
 * Destinations found by a destination search, each shown as its card list: "name· 旅行榜单" over
 * the number of trip inspirations, beside its photo (BaseItem1ViewHolder.configCustomPlan).
 */
public class SearchDestinationAdapter extends AbstractListAdapter<Destination> {

    public SearchDestinationAdapter(Context context, List<Destination> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseItem1ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.base_list_item_1, null);
            holder = new BaseItem1ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseItem1ViewHolder) convertView.getTag();
        }
        holder.configCustomPlan(getItem(position));
        return convertView;
    }
}
