package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V2.HomeDestination;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.StringUtil;

import java.util.List;

/**
 * Horizontal list of home destinations, such as the recently viewed ones. Each cell shows a square
 * photo, the name and the summary (or the English name when there is no summary).
 */
public class HDestinationListAdapter extends AbstractListAdapter<HomeDestination> {

    public int mItemWidth;

    public HDestinationListAdapter(Context context, List<HomeDestination> content) {
        super(context, content);
        int bigPadding = context.getResources().getDimensionPixelSize(R.dimen.default_big_padding);
        int cellPadding = context.getResources().getDimensionPixelOffset(R.dimen.default_padding);
        int screenWidth = DeviceInfoUtil.getScreenWidth(mContext);
        // Three and a half cells fit across the screen, so the half cell shows that the row
        // scrolls: a 1080 px screen with cellPadding 20 and bigPadding 40 gives
        // (1080 - 60 - 40) / 3.5 = 280 px.
        mItemWidth = (int) ((screenWidth - 3 * cellPadding - bigPadding) / 3.5);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_h_destination_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.photo_item_image);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            viewHolder.detailView = (TextView) convertView.findViewById(R.id.detailView);
            viewHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(mItemWidth, mItemWidth));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HomeDestination model = getItem(position);
        viewHolder.titleView.setText(model.name);
        viewHolder.detailView.setText(StringUtil.isNotEmpty(model.summary) ? model.summary : model.name_en);
        ImageLoaderUtils.displayPic(model.photo_url, viewHolder.imageView);
        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView detailView;
    }
}
