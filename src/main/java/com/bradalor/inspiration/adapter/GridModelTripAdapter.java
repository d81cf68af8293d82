/*
 * Shows each trip activity as a grid cell holding the first photo of that activity. The cell's
 * view is inflated once and then reused through a tagged ViewHolder. The image source is the
 * photo's saved path when there is one, otherwise a remote URL sized to a third of the screen
 * width, which is measured once in the constructor.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ImageSlogan;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.view.imageview.RatioImageView;

import java.util.List;

public class GridModelTripAdapter extends AbstractListAdapter<UserActivityModel>{
    private int screenWidth;
	public GridModelTripAdapter(Context context, List<UserActivityModel> content) {
		super(context, content);
        screenWidth = DeviceInfoUtil.getScreenWidth(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A null convertView means the list has no view to recycle, so a new one is inflated
			// and its ImageView lookup is cached in the tag; later calls take the else branch and
			// skip findViewById.
			convertView = mInflater.inflate(R.layout.layout_grid_trip_item, null);

			holder = new ViewHolder();

			holder.imageView = (RatioImageView) convertView.findViewById(R.id.imageview);
			convertView.setTag(holder);
		} else { 
			holder = (ViewHolder) convertView.getTag();
		}

		UserActivityModel item = getItem(position);
        // Items with a null or empty photo list load no image and show an empty cell.
        if (null != item.photos && item.photos.size() > 0) {
            Photo model = item.photos.get(0);
            // prefer the locally saved copy, otherwise request a third-of-screen sized image
            String url = model.savedPath;
            if (StringUtil.emptyOrNull(url)) {
                // For a 1080 px wide screen, 1080 * 0.33 = 356.4, which is cast down to a 356 x
                // 356 request.
                url = ImageSlogan.image_with_accurate_size(model.url, (int)(screenWidth*0.33), (int)(screenWidth*0.33));
            }
            ImageLoaderUtils.displayPic(url, holder.imageView);

        } else {
            // The call is still made with null rather than skipped, because a recycled convertView
            // still shows whatever image the previous item loaded into it.
            ImageLoaderUtils.displayPic(null, holder.imageView);
        }

		return convertView;
	}

	static class ViewHolder {
		RatioImageView imageView;
	}

}
