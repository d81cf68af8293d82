/*
 * Holds one list row's views, inflated from list_base_item_2, and fills them from an
 * InspirationCategory or a Destination. createItem inflates the layout, and the constructor binds
 * the annotated fields through ButterKnife, so the fields are usable only after construction. Each
 * config method first sets the same width-to-height ratio on both image views, then the two texts,
 * then starts loading the photo into ratioImageView; the mask view only receives the ratio.
 */
package com.bradalor.inspiration.ui.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.destination.InspirationCategory;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ImageSlogan;
import com.bradalor.inspiration.view.imageview.RatioImageView;

public class ListBaseItem2 {

    /**
     * The four annotated fields stay null until the constructor's inject call fills them.
     */
    @InjectView(R.id.ratioImageView)
    public RatioImageView ratioImageView;
    @InjectView(R.id.ratioImageViewMask)
    public RatioImageView ratioImageViewMask;
    @InjectView(R.id.titleView)
    public TextView titleView;
    @InjectView(R.id.detailView)
    public TextView detailView;

    public View view;

    public static ListBaseItem2 createItem(Context context) {
        // Inflated with a null parent, so the layout's root gets no layout params from a
        // container.
        return new ListBaseItem2(LayoutInflater.from(context).inflate(R.layout
                .list_base_item_2, null));
    }

    public ListBaseItem2(View view) {
        this.view = view;
        // Runs after view is stored and binds the annotated fields to children found inside view.
        ButterKnife.inject(this, view);
    }

    /**
     * Both image views get the ratio, so the mask keeps the picture's shape.
     */
    public void setImageViewRatio(float ratio) {
        ratioImageView.setWHRatio(ratio);
        ratioImageViewMask.setWHRatio(ratio);
    }


    public void configData(InspirationCategory item) {
        setImageViewRatio(2.357143f);
        titleView.setText(item.title);
        // For example, a summary of "Paris" is shown as "- Paris -".
        detailView.setText(String.format("- %s -", item.summary));
        // The URL asks for an image scaled to the screen width in pixels.
        ImageLoaderUtils.displayPic(
                ImageSlogan.image_with_width_size(item.photo_url, DeviceInfoUtil
                        .getScreenWidth(view.getContext())), ratioImageView);

    }

    public void configDataFromCategory(InspirationCategory item) {
        setImageViewRatio(2.4285715f);
        titleView.setText(item.topic);
        // For example, a count of 12 is shown as "- 12条旅行灵感 -".
        detailView.setText(String.format("- %d条旅行灵感 -", item.inspiration_activities_count));
        // Unlike configData, the photo URL is used as it is, with no width request.
        ImageLoaderUtils.displayPic(item.photo_url, ratioImageView);
    }

    public void configDestination(Destination item) {
        setImageViewRatio(2.357143f);
        titleView.setText(item.title);
        // The summary is shown as it is, without the dashes that configData adds.
        detailView.setText(item.summary);
        ImageLoaderUtils.displayPic(
                ImageSlogan.image_with_width_size(item.photo_url, DeviceInfoUtil
                        .getScreenWidth(view.getContext())), ratioImageView);

    }

}
