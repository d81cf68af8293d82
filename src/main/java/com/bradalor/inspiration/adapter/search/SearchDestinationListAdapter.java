/*
 * Adapts a list of destinations for a search result list, showing each as a row with a title, a
 * count of inspirations and a photo. getView reuses a row's view and holder when the list passes
 * one back, and otherwise inflates a new row, then fills it from the item at that position.
 */
package com.bradalor.inspiration.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.ui.BaseItem1ViewHolder;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ImageSlogan;

import java.util.List;

public class SearchDestinationListAdapter extends AbstractListAdapter<Destination> {

	public SearchDestinationListAdapter(Context context,
			List<Destination> content) {
		super(context, content);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BaseItem1ViewHolder holder;
		// The holder is kept in the view's tag, so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.base_list_item_1, null);
			holder = new BaseItem1ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BaseItem1ViewHolder) convertView.getTag();
		}
		Destination item = getItem(position);
		// The destination name is shown with a fixed suffix, and the next line formats the
		// inspiration count into the detail line.
		holder.titleView.setText(item.name + "· 旅行榜单");
		holder.detailView.setText(String.format("%d条旅行灵感",
				item.inspiration_activities_count));

		// The photo URL goes through ImageSlogan with width 400 before it is loaded into the row's
		// image.
		ImageLoaderUtils.displayPic(ImageSlogan.image_with_width_size(item.photo_url, 400), holder.imageView);
		return convertView;
	}

}
