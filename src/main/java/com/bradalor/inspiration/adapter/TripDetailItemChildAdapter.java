/*
 * Binds CYJNote items into square cells for an AbsListView, each a third of the screen width less
 * padding. A cell shows the note's photo when it has an image URL, and otherwise its description.
 * It also shows a mark drawable chosen by whether parentAdapter.ids holds the note.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V1.CYJNote;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ImageSlogan;
import com.bradalor.inspiration.utils.StringUtil;

import java.util.List;

public class TripDetailItemChildAdapter extends AbstractListAdapter<CYJNote> {
	/**
	 * Must be assigned before the first getView call; its ids collection is tested with contains
	 * on the note object itself to pick the mark drawable.
	 */
	public CYJTripDetailAdapter parentAdapter;
	public int viewWidth;
	private int screenWidth;

	public TripDetailItemChildAdapter(Context context, List<CYJNote> content) {
		super(context, content);
		screenWidth = DeviceInfoUtil.getScreenWidth(this.mContext);
		// Integer division, e.g. screenWidth 1080 and default_padding 30 give (1080 - 90) / 3 =
		// 330 px per cell.
		viewWidth = (screenWidth - 3 * this.mContext.getResources()
				.getDimensionPixelSize(R.dimen.default_padding)) / 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_trip_list_child_item,
					null);
			holder = new ViewHolder();
			holder.descView = (TextView) convertView.findViewById(R.id.descView);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			holder.markView = (ImageView) convertView.findViewById(R.id.markView);

			// Width and height are both viewWidth, so every recycled cell keeps the square size
			// set once at inflation.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					viewWidth, viewWidth);
			convertView.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CYJNote note = getItem(position);
		// Chooses between the two mark drawables on every bind, so a recycled view never keeps the
		// previous note's mark.
		final boolean hasMarked = parentAdapter.ids.contains(note);
		holder.markView
				.setBackgroundResource(hasMarked ? R.drawable.chose_photolist_uncheck
						: R.drawable.chose_photolist_unchecked);
		// Needs both a non-null photo and a non-empty image_url; otherwise the text branch is
		// used.
		boolean hasPhoto = note.photo != null
				&& !StringUtil.isEmpty(note.photo.image_url);
		if (hasPhoto) {
			// Asks for the image at the exact cell size, viewWidth by viewWidth.
			ImageLoaderUtils.displayPic(ImageSlogan.image_with_accurate_size(note.photo.image_url, viewWidth, viewWidth), holder.imageView);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.descView.setVisibility(View.GONE);
		} else {
			holder.descView.setText(note.description);
			holder.imageView.setVisibility(View.GONE);
			holder.descView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView descView;
		ImageView imageView;
		ImageView markView;
	}

}
