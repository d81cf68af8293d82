/*
 * Fills list cells with Destination data, each cell showing a square photo, a name and a second
 * text line. The constructor sizes the photo once from the screen width, and getView applies that
 * size only when it inflates a new cell. A ViewHolder stored in the view's tag lets recycled views
 * skip the lookups.
 */
package com.bradalor.inspiration.adapter.V2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.StringUtil;

import java.util.List;

public class HDestinationListAdapter extends AbstractListAdapter<Destination> {

    /**
     * Photo width in pixels, computed only in the constructor, so it keeps the screen width read
     * at that moment.
     */
    public int mItemWidth;

    public int mItemHeight;

    public HDestinationListAdapter(Context context, List<Destination> content) {
        super(context, content);
        int bigPadding= context.getResources().getDimensionPixelSize(R.dimen.default_big_padding);
        int cellPadding = context.getResources().getDimensionPixelOffset(R.dimen.default_padding);
        int screenWidth = DeviceInfoUtil.getScreenWidth(mContext);
        // Fits three and a half cells across the screen after three cell paddings and one big
        // padding, e.g. (1080 - 3*16 - 32) / 3.5 = 285.7, truncated to 285.
        mItemWidth = (int) ((screenWidth - 3 * cellPadding - bigPadding) / 3.5);
        // Square photos.
        mItemHeight = mItemWidth;
    }

    /**
     * Only delegates to the base class and adds no behaviour.
     */
    @Override
    public void setContents(List<Destination> content) {
        super.setContents(content);
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means a fresh inflation; otherwise the holder saved in the tag is
        // reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_h_destination_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ratioImageView = (ImageView) convertView.findViewById(R.id.photo_item_image);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.titleView);
            viewHolder.detailView = (TextView) convertView.findViewById(R.id.detailView);
            // Applied only on inflation, because recycled views already carry these layout params.
            viewHolder.ratioImageView.setLayoutParams(new LinearLayout.LayoutParams(mItemWidth, mItemHeight));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Destination model = getItem(position);
        viewHolder.titleView.setText(model.name);
        // 显示距离
        boolean showDistance = StringUtil.isNotEmpty(model.summary);
        // An empty summary falls back to the English name, so the second line is never left with a
        // previous cell's text.
        if (showDistance) {
            viewHolder.detailView.setText(model.summary);
        } else {
            viewHolder.detailView.setText(model.name_en);
        }
        ImageLoaderUtils.displayPic(model.photo_url, viewHolder.ratioImageView);
        return convertView;
    }

    class ViewHolder {
        ImageView ratioImageView;
        TextView titleView;
        TextView detailView;
    }

}
