package com.bradalor.inspiration.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.V1.destination.InspirationCategory;
import com.bradalor.inspiration.model.V1.plan.PlanModel;
import com.bradalor.inspiration.model.V2.wiki.WikiDestination;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ImageSlogan;

/**
 * Holder for a base_list_item_1 row: a picture (R.id.imageView), a title (R.id.titleView) and a
 * detail line (R.id.detailView). The config methods fill it from the models of the search
 * sections; images are asked for IMAGE_WIDTH pixels wide.
 */
public class BaseItem1ViewHolder {

    private static final int IMAGE_WIDTH = 400;

    public final View view;
    public final ImageView imageView;
    public final TextView titleView;
    public final TextView detailView;

    public BaseItem1ViewHolder(View view) {
        this.view = view;
        imageView = (ImageView) view.findViewById(R.id.imageView);
        titleView = (TextView) view.findViewById(R.id.titleView);
        detailView = (TextView) view.findViewById(R.id.detailView);
    }

    /**
     * A user's trip: its topic, its summary (or its text when there is no summary) and its cover
     * photo, or else its first photo.
     */
    public void configUserActivity(UserActivityModel item) {
        titleView.setText(item.topic);
        detailView.setText(!TextUtils.isEmpty(item.summary) ? item.summary : item.desc);
        String url = null;
        if (item.photo != null && !TextUtils.isEmpty(item.photo.url)) {
            url = item.photo.url;
        } else if (item.photos != null && item.photos.size() > 0) {
            url = item.photos.get(0).url;
        }
        displayImage(url);
    }

    /**
     * A wiki entry: its title, its summary and its image.
     */
    public void configWiki(WikiDestination item) {
        titleView.setText(!TextUtils.isEmpty(item.title) ? item.title : item.name_zh_cn);
        detailView.setText(item.summary);
        displayImage(item.image_url);
    }

    /**
     * A destination's card list, e.g. "京都· 旅行榜单" over "12条旅行灵感".
     */
    public void configCustomPlan(Destination item) {
        titleView.setText(item.name + "· 旅行榜单");
        detailView.setText(String.format("%d条旅行灵感", item.inspiration_activities_count));
        displayImage(item.photo_url);
    }

    /**
     * A destination: its name over its summary, or over its English name when there is no
     * summary.
     */
    public void configDestination(Destination item) {
        titleView.setText(item.name);
        detailView.setText(!TextUtils.isEmpty(item.summary) ? item.summary : item.name_en);
        displayImage(item.photo_url);
    }

    /**
     * A collection of cards: its topic over its card count, e.g. "12条旅行灵感".
     */
    public void configActivityCollection(InspirationCategory item) {
        titleView.setText(item.topic);
        detailView.setText(String.format("%d条旅行灵感", item.inspiration_activities_count));
        displayImage(item.photo_url);
    }

    /**
     * A classic plan: its name, its summary and its photo.
     */
    public void configClassicsPlan(PlanModel item) {
        titleView.setText(item.name);
        detailView.setText(item.summary);
        String url = item.photo_url;
        if (TextUtils.isEmpty(url) && item.photo != null) {
            url = item.photo.url;
        }
        displayImage(url);
    }

    private void displayImage(String url) {
        ImageLoaderUtils.displayPic(ImageSlogan.image_with_width_size(url, IMAGE_WIDTH), imageView);
    }
}
