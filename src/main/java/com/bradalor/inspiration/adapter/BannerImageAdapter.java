/*
 * Feeds a banner pager with advert items. Each page shows the advert's photo sized to the screen
 * width at half that height. A tap dispatches on the advert type to a browser, an in-app web view,
 * or one of the app's list screens. The list comes from the constructor or from setContentItems,
 * and getCount and getItemContent check it for null and range, so a missing list gives an empty
 * pager. Preferences are touched lazily, only when a banner is tapped.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.banner.RecyclingPagerAdapter;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.AdvertModel;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ImageSlogan;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.sharedpreferences.SharedPrefHelper;
import com.bradalor.inspiration.view.imageview.RatioImageView;

import java.util.List;

public class BannerImageAdapter extends RecyclingPagerAdapter {

    Context mContext;

    List<AdvertModel> mContent;

    LayoutInflater layoutInflater;

    /**
     * Read once in the constructor and reused for every page's image size.
     */
    int screenWidth;

    public BannerImageAdapter(Context context, List<AdvertModel> urls) {

        mContext = context;

        mContent = urls;

        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        screenWidth = DeviceInfoUtil.getScreenWidth(mContext);

    }


    private SharedPrefHelper mPref;
    /**
     * Built on first use from the default shared preferences and then cached, so later calls
     * return the same helper.
     */
    public SharedPrefHelper getSharedPrefHelper(){
        if(mPref==null){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            mPref = new SharedPrefHelper(mContext.getResources(), preferences);

        }
        return mPref;
    }

    /**
     * Replaces the list reference without copying it and redraws; passing null leaves the pager
     * with zero pages.
     */
    public void setContentItems(List<AdvertModel> list) {
        mContent = list;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mContent == null ? 0 : mContent.size();
    }


    /**
     * Returns null instead of throwing when the list is null or the position is out of range, for
     * example position 3 on a 3-item list.
     */
    public AdvertModel getItemContent(int position) {
        return mContent != null && position >= 0 && position < mContent.size() ? mContent
                .get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        // View recycling: a new page is inflated once and its image view is kept in the tag, so a
        // reused page skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.layout_activity_banner_item, null);
            holder.imageView = (RatioImageView) convertView.findViewById(R.id.activity_banner_item_cover);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AdvertModel item = getItemContent(position);
        if (item != null) {

            if (item.photo != null) {
                // The URL asks for a box the screen's width wide and half that high, e.g. 1080 x
                // 540 on a 1080-pixel screen; the int cast drops the fraction, so 1081 also gives
                // 540.
                String image_url = ImageSlogan.image_with_accurate_size(item.photo.url, screenWidth, (int) (screenWidth*0.5));
                ImageLoaderUtils.displayPic(image_url, holder.imageView);
            }
            // The listener is reattached on every bind, so it captures the item now shown at this
            // position.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Analytics and the preference write run on every tap, before and regardless
                    // of which advert type matches.
                    MobclickAgentUtil.onEvent("clicked_banner");
                    getSharedPrefHelper().applyInt(R.string.launcher_count, 10);
                    LogUtils.d(item.advert_type);
                    // Types are matched ignoring case; a type that matches none of the four
                    // branches does nothing beyond the two steps above.
                    if (item.advert_type.equalsIgnoreCase("url")) {
                        if (item.open_in_browser) {
                            // Opening externally sends a VIEW intent marked browsable so a browser
                            // can handle the URL; otherwise the same URL loads in the app's web
                            // view.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.android_url));
                            intent.addCategory(Intent.CATEGORY_DEFAULT).addCategory(Intent.CATEGORY_BROWSABLE);
                            mContext.startActivity(intent);
                        } else {
                            ActivityController.openWebView(mContext, item.android_url);
                        }
                    } else if(item.advert_type.equalsIgnoreCase("activity_category")){
                        // A non-numeric target_id is swallowed here and the tap opens nothing. The
                        // destination and album branches below do the same.
                        try {
                            ActivityController.openTripListActivityByCategoryId(mContext, Long.parseLong(item.target_id), item.topic);
                        } catch (NumberFormatException e) {
                        }
                    } else if(item.advert_type.equalsIgnoreCase("destination")){
                        try {
                            // Only the id and the name are filled in; the destination screen gets
                            // nothing else from the advert.
                            Destination destination = new Destination();
                            destination.id = Long.parseLong(item.target_id);
                            destination.name = item.topic;
                            ActivityController.openCardCategoryActivity(mContext, destination,false);
                        } catch (NumberFormatException e) {
                        }
                    }  else if(item.advert_type.equalsIgnoreCase("album")){
                        try {
                            long category_id = Long.parseLong(item.target_id);
                            // A target id of 34 is opened as album 37; every other parsed id
                            // passes through unchanged.
                            if (category_id == 34) {
                                category_id = 37;
                            }
                            ActivityController.openAlbumActivity(mContext, category_id);

                        } catch (NumberFormatException e) {
                        }

                    }

                }
            });
        }
        return convertView;
    }


    /**
     * Holds the one view each page binds, stored as the page's tag.
     */
    static class ViewHolder {
        RatioImageView imageView;

    }

}
