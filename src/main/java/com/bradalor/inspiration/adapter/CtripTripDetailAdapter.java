/*
 * Shows a grid of trip images, each with a mark toggle on the cell and a view action on the image.
 * Marked images are kept in ids in the order they were marked, current_count tracks how many are
 * marked and max_count caps that number. Callers read the selection through getPhotoList. Each
 * getView call rebinds a recycled cell: it redraws the mark from ids, loads the thumbnail and
 * attaches new click listeners that hold that row's item and position.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.base.adapter.AbstractListAdapter;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.CtripImage;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.view.imageview.RatioImageView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class CtripTripDetailAdapter extends AbstractListAdapter<CtripImage> {

    /**
     * Holds the marked images in the order they were first marked; membership checks rely on
     * CtripImage's equals and hashCode.
     */
    public LinkedHashSet<CtripImage> ids = new LinkedHashSet<CtripImage>();

    private int screenWidth;
    public int viewWidth;
    /**
     * current_count is checked against max_count for equality, so while both are at their default
     * of zero every attempt to mark an unmarked image is refused.
     */
    public int current_count;
    public int max_count;

    public CtripTripDetailAdapter(Context mContext, List<CtripImage> content) {
        super(mContext, content);
        screenWidth = DeviceInfoUtil.getScreenWidth(mContext);
        // A third of the screen after removing three default paddings, e.g. a 1080 px screen with
        // 16 px padding gives (1080 - 48) / 3 = 344.
        viewWidth = (screenWidth - (3 * (mContext.getResources().getDimensionPixelSize(R.dimen.default_padding)))) / 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ctrip_trip_image_item_act, null);
            holder = new ViewHolder();

            holder.imageView = (RatioImageView) convertView.findViewById(R.id.imageview);
            holder.markView = (ImageView) convertView.findViewById(R.id.markView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CtripImage item = getItem(position);

        // The mark drawable is reset on every bind because a recycled cell may still show the
        // previous item's state.
        boolean hasMarked = ids.contains(item);
        holder.markView.setImageResource(hasMarked ? R.drawable.chose_photolist_uncheck : R.drawable.chose_photolist_unchecked);

        ImageLoaderUtils.displayPic(item.imageThumbUrl, holder.imageView);

        final ViewHolder markHolder = holder;
        holder.markView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership is read again at click time rather than taken from the bind, since
                // other clicks may have changed ids after this cell was bound.
                boolean contained = ids.contains(item);

                // At the cap only new marks are blocked; unmarking an image that is already marked
                // is still allowed.
                if (current_count == max_count && !contained) {
                    ToastUtil.show("只能选择9张相片");
                    return;
                }

                // The counter and the set move by the same step on each toggle.
                if (contained) {
                    current_count--;
                } else {
                    current_count++;
                }

                if (contained) {
                    ids.remove(item);
                    contained = false;
                } else {
                    ids.add(item);
                    contained = true;
                }
                markHolder.markView.setImageResource(contained ? R.drawable.chose_photolist_uncheck : R.drawable.chose_photolist_unchecked);
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the viewer list from every image in the adapter, not only the marked
                // ones, and opens it at this cell's position.
                List<Photo> photos = new ArrayList<>();
                for (CtripImage image : getContents()) {
                    photos.add(image.getPhoto());
                }
                ActivityController.openImageViewActivity(mContext, photos, position);
            }
        });

        return convertView;
    }


    static class ViewHolder {
        RatioImageView imageView;
        ImageView markView;
    }

    /**
     * Converts the marked images to their Photo objects in marking order, in a new set separate
     * from ids.
     */
    public LinkedHashSet<Photo> getPhotoList() {
        LinkedHashSet<Photo> photos = new LinkedHashSet<Photo>();
        for (CtripImage item : ids) {
            photos.add(item.getPhoto());
        }

        return photos;
    }
}
