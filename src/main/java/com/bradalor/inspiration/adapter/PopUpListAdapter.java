package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.BaseModel;

import java.util.List;

/**
 * Choices of a filter's drop-down list, each shown by its aliasName. The row whose id equals the
 * current match id is drawn in the highlight colour.
 */
public class PopUpListAdapter extends AbstractListAdapter<BaseModel> {

    private long userMatchID;

    public PopUpListAdapter(Context context, List<BaseModel> content) {
        super(context, content);
    }

    /**
     * Marks the choice with this id; callers notify the list themselves.
     */
    public void setUserMatchID(long userMatchID) {
        this.userMatchID = userMatchID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_popup_list, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BaseModel item = getItem(position);
        holder.titleView.setText(item.aliasName);
        // The colour is set on every bind, so a recycled row loses an earlier highlight.
        boolean matched = item.id == userMatchID;
        holder.titleView.setTextColor(ContextCompat.getColor(mContext, matched ? R.color.app_highlight_color : R.color.font_dark));
        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
    }
}
