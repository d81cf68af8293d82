/*
 * Builds and fills one vertical card for a user's trip activity. The constructors inflate the card
 * layout into this view and cache its child views. configUserActivity then binds a
 * UserActivityModel to the header, title, photos, tags and bottom toolbar. The flags set through
 * setNeedShowTripHeaderView and setOnlyDisplayDestination are read only during that bind, so they
 * must be set before it. The bound model is stored as the tag of each clickable view, and one
 * shared listener dispatches on view id to handlers that read the tag back, while tag taps go
 * through dealWithTouchedObject, which picks a screen by the tapped object's runtime type.
 */
package com.bradalor.inspiration.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.HPhotoListAdapter;
import com.bradalor.inspiration.adapter.HTagListAdapter;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.Category;
import com.bradalor.inspiration.model.V1.POIModel;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.V1.destination.District;
import com.bradalor.inspiration.model.V2.MapPoint;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.ImageSlogan;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.view.BottomToolItem;
import com.bradalor.inspiration.view.imageview.RatioProgressAbleImageView;
import com.bradalor.inspiration.view.textview.RichTextView;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The card is its own holder: every child view is a public field assigned once in init_.
 */
public class TripViewHolder extends LinearLayout {

    public LinearLayout mTripHeaderLayout;

    // 用户信息
    public CircleImageView userImageView;
    public TextView userNameView;
    public TextView travelTimeView;
    public LinearLayout userLayout;
    public TextView featuredInfoView;
    public TextView followInfoView;
    /**
     * Read only inside configUserActivity, so changing it after a bind has no visible effect until
     * the next bind.
     */
    private boolean needShowUserHeader = true;
    /**
     * When true, the tag title uses the short district-only format instead of the user, district
     * and count format.
     */
    private boolean onlyDisplayDestination = false;
    public View v_indicator_view;

    //Image show panel
    public RatioProgressAbleImageView firstImageView;
    public RatioProgressAbleImageView secondImageView;
    /**
     * Created once with no contents and reused across binds; it is attached to mPhotoHListView
     * only when a model has three or more photos.
     */
    public HPhotoListAdapter mHPhotoListAdapter;
    public HListView mPhotoHListView;
    /**
     * Rebuilt only on binds with three or more photos, as a copy of the model's photos without the
     * first one; other binds leave the previous value in place.
     */
    public ArrayList<Photo> photos;
    //trip title
    public TextView tripTitleView;
    //tag group
    public TextView inspirationTitleView;
    public HListView mHTagsView;
    public HTagListAdapter mTagsAdapter;

    //desc info group
    public TextView moreTripDescView;
    //activity desc
    public RichTextView tripDescView;

    //tool bar group
    public BottomToolItem favToolItem;
    public BottomToolItem commentToolItem;
    public BottomToolItem likeToolItem;
    public BottomToolItem moreToolItem;
    // placeHolder for bottom
    public View bottomSpaceView;

    /**
     * Read once at construction and passed as the requested width for every photo URL, so each
     * large image is sized to the full screen width.
     */
    public int screenWidth;

    public TripViewHolder(Context context) {
        this(context, null);
    }

    public TripViewHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so init_ runs once per instance.
     */
    public TripViewHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_(context);
    }

    /**
     * The inflate call attaches the layout's children to this view, and every findViewById below
     * depends on that; header views are looked up inside mTripHeaderLayout rather than the whole
     * tree.
     */
    private void init_(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        screenWidth = DeviceInfoUtil.getScreenWidth(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_user_activity_list_item, this, true);
        mTripHeaderLayout = (LinearLayout) this.findViewById(R.id.userHeaderLayout);
        userLayout = (LinearLayout) mTripHeaderLayout.findViewById(R.id.userLayout);
        userImageView = (CircleImageView) mTripHeaderLayout.findViewById(R.id.profile_image);
        v_indicator_view = mTripHeaderLayout.findViewById(R.id.v_indicator);
        userNameView = (TextView) mTripHeaderLayout.findViewById(R.id.user_name);
        travelTimeView = (TextView) mTripHeaderLayout.findViewById(R.id.travelTimeView);
        featuredInfoView = (TextView) mTripHeaderLayout.findViewById(R.id.featuredInfo);
        followInfoView = (TextView) mTripHeaderLayout.findViewById(R.id.followed);

        firstImageView = (RatioProgressAbleImageView) this.findViewById(R.id.ratioImageView);
        mPhotoHListView = (HListView) this.findViewById(R.id.hphotosView);
        secondImageView = (RatioProgressAbleImageView) this.findViewById(R.id.ratioImageView2);
        tripTitleView = (TextView) this.findViewById(R.id.item_title);
        moreTripDescView = (TextView) this.findViewById(R.id.item_more_text);
        tripDescView = (RichTextView) this.findViewById(R.id.item_desc);
        // Only the tag adapter is attached here; the photo adapter is attached later in
        // displayPhotos, and only when needed.
        mHPhotoListAdapter = new HPhotoListAdapter(context, null);
        inspirationTitleView = (TextView) this.findViewById(R.id.tv_card_detail);
        mHTagsView = (HListView) this.findViewById(R.id.hTagsView);
        mTagsAdapter = new HTagListAdapter(context, null);
        mHTagsView.setAdapter(mTagsAdapter);

        favToolItem = (BottomToolItem) this
                .findViewById(R.id.item_fav);
        commentToolItem = (BottomToolItem) this
                .findViewById(R.id.item_comment);

        likeToolItem = (BottomToolItem) this
                .findViewById(R.id.item_like);

        moreToolItem = (BottomToolItem) this
                .findViewById(R.id.item_more);

        bottomSpaceView = this.findViewById(R.id.bottomSpaceView);
        // These icons show only before the first bind, because configUserActivity replaces the
        // fav, comment and like icons with state icons on each bind.
        favToolItem.setIconImageRes(R.drawable.selector_like);
        moreToolItem.setIconImageRes(R.drawable.selector_more);
        likeToolItem.setIconImageRes(R.drawable.selector_bottom_item_share);
        commentToolItem.setIconImageRes(R.drawable.selector_comment);

        // Only these six views are given the shared listener in this class.
        userImageView.setOnClickListener(onClickListener);
        featuredInfoView.setOnClickListener(onClickListener);
        followInfoView.setOnClickListener(onClickListener);

        likeToolItem.setOnClickListener(onClickListener);
        firstImageView.setOnClickListener(onClickListener);
        secondImageView.setOnClickListener(onClickListener);
        // No code in this class makes the travel time view visible again.
        travelTimeView.setVisibility(View.GONE);
    }

    public void setNeedShowTripHeaderView(boolean needShow) {
        this.needShowUserHeader = needShow;
    }

    public boolean isOnlyDisplayDestination() {
        return onlyDisplayDestination;
    }

    public void setOnlyDisplayDestination(boolean onlyDisplayDestination) {
        this.onlyDisplayDestination = onlyDisplayDestination;
    }

    /**
     * The model must be non-null; its user may be null, in which case the header text, avatar and
     * indicator are not written and the title uses an empty name.
     */
    public void configUserActivity(UserActivityModel userActivityModel) {
        mTripHeaderLayout.setVisibility(needShowUserHeader ? View.VISIBLE : View.GONE);
        if (needShowUserHeader && userActivityModel.user != null) {
            userNameView.setText(userActivityModel.user.name);
            ImageLoaderUtils.displayPic(ImageSlogan.getAvatar_IMG(userActivityModel.user.photoUrl), userImageView, R.drawable.avtar_placeholder_middle);
            // Level 3 or above shows the indicator; level 2 hides it.
            v_indicator_view.setVisibility(userActivityModel.user.level >= 3 ? View.VISIBLE : View.GONE);
        }
        tripTitleView.setText(userActivityModel.topic);
        // The title is cleared, then set only when there are more trips and a first district
        // exists.
        inspirationTitleView.setText("");
        if (userActivityModel.hasMoreTrips()) {
            District firstDistrict = userActivityModel.getFirstDistrict();
            if (firstDistrict != null) {
                // Three placeholders: user name, first district name and parent_district_count,
                // e.g. user "A", district "B", count 5 gives "A:B旅行记(5篇)". The destination-only
                // format below takes just the district name.
                String value = "%s:%s旅行记(%d篇)";
                if (isOnlyDisplayDestination()) {
                    value = "#%s旅行记#";
                    inspirationTitleView.setText(String.format(value, firstDistrict.name));
                } else {
                    inspirationTitleView.setText(String.format(value, userActivityModel.user != null ? userActivityModel.user.name : "", firstDistrict.name, userActivityModel.parent_district_count));
                }
            }
        }
        // Photos and tags are bound before the tags that clicks depend on are set; the large image
        // views receive their tags inside displayPhotos.
        displayPhotos(userActivityModel);
        displayTags(userActivityModel);
        //bind ref for click
        inspirationTitleView.setTag(userActivityModel);
        favToolItem.setTag(userActivityModel);
        commentToolItem.setTag(userActivityModel);
        userImageView.setTag(userActivityModel);
        likeToolItem.setTag(userActivityModel);
        //set bottomToolItem state
        boolean isLiked = userActivityModel.current_user_liked;
        boolean isCommented = userActivityModel.current_user_commented;
        boolean favorited = userActivityModel.current_user_favorited;

        favToolItem
                .setIconImageRes(isLiked ? R.drawable.icon_like_highlight
                        : R.drawable.icon_like_normal);
        commentToolItem
                .setIconImageRes(isCommented ? R.drawable.icon_comment_highlight
                        : R.drawable.icon_comment_normal);

        likeToolItem.setIconImageRes(favorited ? R.drawable.icon_fav_highlight : R.drawable.icon_fav_normal);
        //set count
        favToolItem.setCount(userActivityModel.likesCount);
        commentToolItem.setCount(userActivityModel.commentsCount);
        likeToolItem.setCount(userActivityModel.favorites_count);
    }

    /**
     * getTags must return a non-null list. An empty list hides the strip, but it is still handed
     * to the adapter, so tags from a previous bind are dropped. The click listener reads
     * mTagsAdapter at tap time, so the tapped item is found by position in the current contents.
     */
    public void displayTags(UserActivityModel userActivityModel) {
        List<Object> datas = userActivityModel.getTags();
        mHTagsView.setVisibility(datas.size() > 0 ? View.VISIBLE : View.GONE);
        mTagsAdapter.setContents(datas);
        mTagsAdapter.notifyDataSetChanged();
        mHTagsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgentUtil.onEvent("clicked_tag");
                dealWithTouchedObject(mTagsAdapter.getItem(position));
            }
        });

    }

    /**
     * All three photo views are hidden first, then the photo count picks the layout: 0 shows
     * nothing, 1 shows the first large image, 2 shows both large images, and 3 or more show the
     * first large image plus a horizontal list of the rest. For example, with 4 photos the list
     * holds photos 2 to 4 at positions 0 to 2, and tapping position 1 opens index 2.
     */
    public void displayPhotos(final UserActivityModel item) {
        mPhotoHListView.setVisibility(View.GONE);
        firstImageView.setVisibility(View.GONE);
        secondImageView.setVisibility(View.GONE);
        // A null photo list is handled the same as an empty one.
        int sizes = item.photos == null ? 0 : item.photos.size();
        switch (sizes) {
            case 0:
                break;
            case 1:
                Photo photo = item.photos.get(0);
                // The ratio is set before loading so the view can take its height from the photo's
                // width-to-height ratio.
                firstImageView.setWHRatio(photo.getRatio());
                ImageLoaderUtils.displayPic(ImageSlogan.image_with_accurate_size(photo.getUrl(), screenWidth, 0), firstImageView);
                firstImageView.setTag(item);
                firstImageView.setVisibility(View.VISIBLE);
                break;
            case 2:
                photo = item.photos.get(0);
                firstImageView.setWHRatio(photo.getRatio());
                firstImageView.setTag(item);
                ImageLoaderUtils.displayPic(ImageSlogan.image_with_accurate_size(photo.getUrl(), screenWidth, 0), firstImageView);
                Photo photo1 = item.photos.get(1);
                secondImageView.setTag(item);
                secondImageView.setWHRatio(photo1.getRatio());
                ImageLoaderUtils.displayPic(ImageSlogan.image_with_accurate_size(photo1.getUrl(), screenWidth, 0), secondImageView);
                firstImageView.setVisibility(View.VISIBLE);
                secondImageView.setVisibility(View.VISIBLE);
                break;
            default:
                photo = item.photos.get(0);
                firstImageView.setWHRatio(photo.getRatio());
                ImageLoaderUtils.displayPic(ImageSlogan.image_with_accurate_size(photo.getUrl(), screenWidth, 0), firstImageView);
                firstImageView.setTag(item);
                // Removing the first photo from a copy leaves item.photos whole, which
                // openImageView relies on because its index counts the first photo.
                photos = new ArrayList<>(item.photos);
                photos.remove(0);
                mHPhotoListAdapter.setContents(photos);
                // Setting the adapter again on each bind makes the list show the updated contents.
                mPhotoHListView.setAdapter(mHPhotoListAdapter);
                mPhotoHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // the list starts at the second photo
                        openImageView(item, position + 1);
                    }
                });
                mPhotoHListView.setVisibility(View.VISIBLE);
                firstImageView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Every case casts or reads the view's tag, so views routed here must have their tag set by a
     * bind, or be left null, before a click.
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewID = v.getId();
            switch (viewID) {
                case R.id.item_like:
                    //favorite
                    onLikeButtonClick(v);
                    break;
                case R.id.item_fav:
                    //like
                    onFavItemClick(v);
                    break;
                case R.id.item_comment:
                    onCommentItemClick(v);
                    break;

                case R.id.profile_image:
                    onUserImageViewClick(v);
                    break;
                // Indexes 0 and 1 are the positions in item.photos of the photos the two large
                // images show.
                case R.id.ratioImageView:
                    onImageViewClick(v, 0);
                    break;
                case R.id.ratioImageView2:
                    onImageViewClick(v, 1);
                    break;
                case R.id.tv_card_detail:
                    onCardDetailViewClick(v);
                    break;
                case R.id.followed:
                    onFollowedViewClick(v);
                    break;
                case R.id.item_more:
                    onMoreItemClick(v);
                    break;
                case R.id.featuredInfo:
                    onFeaturedViewClick(v);
                    break;
                default:
                    break;
            }
        }
    };

    private void onLikeButtonClick(View v) {
        if (ActivityController.checkAuthorization(getContext())) {
            UserActivityModel item = (UserActivityModel) v.getTag();
        }
    }

    private void openShareViewClick(View v) {
        UserActivityModel item = (UserActivityModel) v.getTag();
        if (item != null) {
            MobclickAgentUtil.onEvent("share_activity_from", "more_buttom");
            ActivityController.openTripShareActivity(getContext(), item);
        }
    }

    private void onUserImageViewClick(View v) {
    }


    private void onFollowedViewClick(View v) {
    }


    private void onFeaturedViewClick(View v) {
    }

    /**
     * Does nothing when no model is bound; otherwise it logs the event and opens the card detail
     * by the model's inspiration_activity_id.
     */
    private void onCardDetailViewClick(View v) {
        UserActivityModel item = (UserActivityModel) v.getTag();
        if (item != null) {
            MobclickAgent.onEvent(MyApplication.getInstance(), "click_inspiration_in_activity");
            ActivityController.openCardDetailActivity(getContext(), item.inspiration_activity_id);
        }
    }


    /**
     * The index is passed through unchanged, so it must match the photo's position in item.photos.
     */
    private void onImageViewClick(View v, int imagePosition) {
        UserActivityModel item = (UserActivityModel) v.getTag();
        if (item != null) {
            openImageView(item, imagePosition);
        }
    }


    private void onMoreItemClick(View v) {

    }

    private void onCommentItemClick(View v) {

    }

    private void onFavItemClick(View v) {

    }


    /**
     * The full photo list and a start index go to the viewer, so callers pass indexes into
     * item.photos and not into the shortened list copy.
     */
    public void openImageView(UserActivityModel item, int imagePosition) {
        if (item != null) {
            MobclickAgentUtil.onEvent("clicked_photo");
            ActivityController.openImageViewActivity(getContext(), item.photos, imagePosition);
        }
    }


    /**
     * Objects of any other type, including null, fall through every instanceof test and are
     * ignored.
     */
    private void dealWithTouchedObject(Object object) {
        if (object instanceof Category) {
            Category category = (Category) object;
            LogUtils.d(category.category_type);
            // category_type must be non-null. The comparison ignores case, so "Month" also takes
            // this branch.
            if (category.category_type.equalsIgnoreCase("month")) {
                ActivityController.openTripListActivityByMonth(getContext(), category.id, "氢游记");
                MobclickAgentUtil.onEvent("clicked_tag", "month");
            } else if (category.category_type.equalsIgnoreCase("activity")) {
                // Only the "activity" type passes false here; every other non-month type reaches
                // the next branch and passes true.
                ActivityController.openTripListActivityByCategoryId(getContext(), category.id, category.name, false);
                MobclickAgentUtil.onEvent("clicked_tag", "tag");
            } else {
                ActivityController.openTripListActivityByCategoryId(getContext(), category.id, category.name, true);
                MobclickAgentUtil.onEvent("clicked_tag", "tag");
            }
        } else if (object instanceof District) {
            District district = (District) object;
            // A valid destination opens its detail screen by destination_id. Otherwise the trip
            // list opens by district id, with a map point built from the district's name and
            // coordinates.
            if (district.is_valid_destination) {
                ActivityController.openHomeDestinationDetailActivity(getContext(), district.destination_id);
            } else {
                MapPoint mapPoint = new MapPoint();
                mapPoint.name = district.name;
                // A null latitude or longitude leaves that MapPoint field at its default.
                if (district.lat != null)
                    mapPoint.lat = district.lat.floatValue();
                if (district.lng != null)
                    mapPoint.lng = district.lng.floatValue();
                ActivityController.openTripListActivityByDistrictId(getContext(), district.id, district.name, mapPoint);
            }
            // Logged for both district branches.
            MobclickAgentUtil.onEvent("clicked_tag", "District");
        } else if (object instanceof POIModel) {
            POIModel poiModel = (POIModel) object;
            MapPoint mapPoint = new MapPoint();
            mapPoint.name = poiModel.name;
            // The POI name fills both name and snippet, and its coordinates are copied without
            // null checks.
            mapPoint.snippet = poiModel.name;
            mapPoint.lat = poiModel.lat;
            mapPoint.lng = poiModel.lng;
            ActivityController.openTripListActivityByPOIId(getContext(), poiModel.id, poiModel.name, mapPoint);
            MobclickAgentUtil.onEvent("clicked_tag", "poi");
        }
    }

}
