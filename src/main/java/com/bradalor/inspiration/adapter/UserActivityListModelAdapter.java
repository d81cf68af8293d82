/*
 * Fills list rows for user activities. Each row shows the activity's topic as its title and a
 * description built from the first district's name, a "·" separator and the made-at date formatted
 * as yyyy.MM.dd. Row views are reused through a ViewHolder kept in each view's tag.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.utils.DateUtils;

import java.util.List;

public class UserActivityListModelAdapter extends AbstractListAdapter<UserActivityModel> {

    public UserActivityListModelAdapter(Context context, List<UserActivityModel> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is supplied; the holder caches the view
        // lookups so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_wish_list_title_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            holder.descView = (TextView) convertView.findViewById(R.id.descView);
            holder.createTrip = (ImageView) convertView.findViewById(R.id.createTrip);
            // The create-trip icon of the shared row layout is hidden once at inflation; nothing
            // here shows it again, so recycled rows keep it hidden.
            holder.createTrip.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserActivityModel item = getItem(position);
        holder.titleView.setText(item.topic);
        StringBuilder sb = new StringBuilder();
        // Only the first district is used, giving "Name·yyyy.MM.dd"; with a null or empty list the
        // description is the formatted date alone.
        if (item.districts != null && item.districts.size() > 0) {
            sb.append(item.districts.get(0).name).append("·");
        }
        sb.append(DateUtils.dateToString(item.getMadeAtDate(), "yyyy.MM.dd"));
        holder.descView.setText(sb.toString());

        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        TextView descView;
        ImageView createTrip;
    }
}
