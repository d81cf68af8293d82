package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V1.Destination;

import java.util.List;

/**
 * Rows of the search box's drop-down: stored search history or hints for the typed text. History
 * rows carry their text in name, hint rows in q; isHistory tells which kind the contents are.
 */
public class DestinationHintListAdapter extends AbstractListAdapter<Destination> {

    /**
     * True until the caller marks the contents as hints, since the list first shows history.
     */
    public boolean isHistory = true;

    public DestinationHintListAdapter(Context context, List<Destination> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_destination_hint, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Destination item = getItem(position);
        holder.titleView.setText(isHistory ? item.name : item.q);
        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
    }
}
