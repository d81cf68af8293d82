/*
 * Shows photos in a horizontal strip of fixed-height cells, loading each image at exactly the
 * cell's size. The cell width is computed in the constructor and recomputed in setContents. With
 * exactly two photos they split the screen width. With any other count each cell is 1.77 times the
 * height. While an image loads it is centred without scaling, and it switches to crop-fill only
 * once a bitmap arrives.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ImageSlogan;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class HPhotoListAdapter extends AbstractListAdapter<Photo> {

	int mItemWidth;
	int mItemHeight;
    int padding;
	int screenWidth;

	public HPhotoListAdapter(Context context, List<Photo> content) {
		super(context, content);
		mItemHeight = context.getResources().getDimensionPixelSize(R.dimen.horizontal_image_view_height);
		screenWidth = DeviceInfoUtil.getScreenWidth(mContext);
        padding = context.getResources().getDimensionPixelOffset(R.dimen.hlv_dividerWidth);
		// Example: with screenWidth 1080 and padding 10, two photos give (1080 - 10) * 0.5 = 535
		// px each. Any other count with a 300 px height gives 300 * 1.77 = 531 px.
		mItemWidth = getCount() == 2 ? (int) ((screenWidth - padding) * 0.5) : (int) (mItemHeight * 1.77f);
	}

	@Override
	public void setContents(List<Photo> content) {
		super.setContents(content);
		// two photos share the screen width; otherwise use a 16:9-like width from the item height
		if (getCount() == 2) {
            mItemWidth = (int)((screenWidth - padding) * 0.5);
		} else {
			mItemWidth = (int) (mItemHeight * 1.77f);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_h_photo_item, null);
			holder = new ViewHolder();
			holder.ratioImageView = (ImageView) convertView.findViewById(R.id.photo_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Photo item = getItem(position);
		// New layout params are set on every bind so that a recycled view picks up the current
		// width after setContents changes it.
		holder.ratioImageView.setLayoutParams(new LinearLayout.LayoutParams(mItemWidth,mItemHeight));
        final ImageView img=holder.ratioImageView;
        ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The listener is created for each bind and captures this row's ImageView, so the
                // scale-type changes apply to the view being loaded.
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A failed or cancelled load leaves CENTER_INSIDE in place; only a non-null bitmap
                // switches the view to CENTER_CROP.
                if (loadedImage != null) {
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };
        // Requesting mItemWidth x mItemHeight means the fetched image matches the cell it fills.
        ImageLoaderUtils.displayPic(ImageSlogan.image_with_accurate_size(item.url, mItemWidth, mItemHeight), holder.ratioImageView, listener, null);

		return convertView;
	}

    class ViewHolder {
    	ImageView ratioImageView;
    }

}
