/*
 * Binds photos into a horizontal strip where every item has the height given to the constructor
 * and a width scaled from the photo's own aspect ratio. It asks the image loader for a copy of
 * each photo scaled to that height.
 */
package com.bradalor.inspiration.adapter.wiki;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V2.wiki.WikiPhoto;
import com.bradalor.inspiration.utils.ImageLoaderUtils;

import java.util.List;

public class WikiHPhotoListAdapter extends AbstractListAdapter<WikiPhoto> {
	class ViewHolder {
		TextView desc;
		ImageView image;
	}

	/**
	 * Row height in pixels, used for both the image view and the image request.
	 */
	int mItemHeight;
	
	int mPadingH;
	
	public WikiHPhotoListAdapter(Context context, List<WikiPhoto> content,
			int h) {
		super(context, content);
		mItemHeight = h;
		mPadingH = context.getResources().getDimensionPixelSize(R.dimen.wiki_photo_hlist_padding_horizontal);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.wiki_photo_item_desc, null);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.photo_item_image);
			holder.desc = (TextView) view.findViewById(R.id.photo_item_desc);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}

		// Only the ends get side padding, so the strip has a gap at each edge. With a single item,
		// i == 0 matches first, so it gets only left padding.
		if (i == 0) {
			view.setPadding(mPadingH, 0, 0, 0);
		}else if (i == (getCount()-1)) {
			view.setPadding(0, 0, mPadingH, 0);
		
		}else {
			view.setPadding(0, 0, 0, 0);
		}

		final WikiPhoto photo = getItem(i);

        // Width keeps the photo's aspect ratio: an 800x600 photo at height 300 gives 800 / 600 *
        // 300 = 400.
        int w = (int)(photo.getImageWidth()*1.0f / photo.getImageHeight() * mItemHeight);

        holder.image.setLayoutParams(new RelativeLayout.LayoutParams(
                w, mItemHeight
        ));
		// request the image scaled to the item height
		ImageLoaderUtils.displayPic(photo.getImageUrl() + "?imageView2/2/h/" + mItemHeight, holder.image);

		// The description is hidden on every bind in this strip.
		holder.desc.setVisibility(View.GONE);
		return view;
	}
}
