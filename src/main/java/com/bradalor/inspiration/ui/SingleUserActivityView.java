/*
 * Fills a card view with the first user activity of a search section: the section title, author
 * name, topic, a collapsible description, a lead photo and an optional "more" button row. The
 * constructor looks up the child views once, and either configData overload then binds them, wires
 * the click handlers and makes the card visible. The destination overload's more button opens a
 * trip list for the destination's district and position. The query overload's more button opens a
 * user-activity search for the query text. show and hidden switch the whole card between VISIBLE
 * and GONE.
 */
package com.bradalor.inspiration.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.V1.SearchResult;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.V2.DestinationDetailModel;
import com.bradalor.inspiration.model.V2.MapPoint;
import com.bradalor.inspiration.model.V2.search.SearchSection;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.view.imageview.RatioImageView;
import com.bradalor.inspiration.view.textview.ExpandableTextView;

import java.util.List;

public class SingleUserActivityView {

    public View view;

    public TextView sectionTitleView;
    public View line;
    public RatioImageView tripImage;
    public TextView picture_count;
    public TextView tripUserNameView;
    public TextView titleView;
    public ExpandableTextView tripDetailView;
    public TextView detailMoreView;

    public View photoLayout;

    public MoreViewHolder moreViewHolder;

    /**
     * True once the description is shown in full, either because it fit while trimmed or after the
     * more view was tapped; each configData resets it to false so a reused card starts collapsed.
     */
    private boolean isExpand;

    /**
     * Resolves each child view once so configData can rebind the same card repeatedly without
     * further lookups; the moreItemLayout child is wrapped in its own MoreViewHolder.
     */
    public SingleUserActivityView(View v) {
        view = v;
        sectionTitleView = ButterKnife.findById(v, R.id.sectionTitleView);

        line = ButterKnife.findById(v, R.id.line);

        tripImage = ButterKnife.findById(v, R.id.tripImage);
        picture_count = ButterKnife.findById(v, R.id.picture_count);
        tripUserNameView = ButterKnife.findById(v, R.id.tripUserNameView);
        titleView = ButterKnife.findById(v, R.id.titleView);
        tripDetailView = ButterKnife.findById(v, R.id.tripDetailView);
        detailMoreView  = ButterKnife.findById(v, R.id.detailMoreView);

        photoLayout = ButterKnife.findById(v, R.id.photoLayout);
        moreViewHolder = new MoreViewHolder(ButterKnife.findById(v, R.id.moreItemLayout));
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden card takes no layout space.
     */
    public void hidden() {
        view.setVisibility(View.GONE);
    }

    public void configData(final DestinationDetailModel response, SearchSection section) {
        isExpand = false;
        sectionTitleView.setText(section.title);
        List<UserActivityModel> uaModels = section.getUserActivityModels();
        // With no activities, only the title is updated: the other views keep earlier contents and
        // show is not called, so the card keeps its current visibility.
        if (uaModels == null || uaModels.isEmpty()) {
            return;
        }

        // Only the first activity of the section is displayed.
        final UserActivityModel item = uaModels.get(0);
        int photo_count = item.photos == null ? 0 : item.photos.size();
        // The count badge appears only for two or more photos; for example, one photo sets the
        // text to 1 but hides the badge, and null photos give 0.
        picture_count.setVisibility(photo_count > 1 ? View.VISIBLE : View.GONE);
        picture_count.setText(String.valueOf(photo_count));

        tripUserNameView.setText(item.user.name);
        // Each bind replaces the listener, so a click always uses the item from the latest bind.
        tripUserNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityController.openPeopleActivity(view.getContext(), item.user.id);

            }
        });
        titleView.setText(item.topic);
        if (StringUtil.emptyOrNull(item.desc)) {
            tripDetailView.setVisibility(View.GONE);
            detailMoreView.setVisibility(View.GONE);
        } else {
            tripDetailView.setVisibility(View.VISIBLE);
            detailMoreView.setVisibility(View.GONE);
            // Trimming is turned on before setText so the text is laid out collapsed;
            // isFullDisplayed then reports whether the whole description already fit, in which
            // case no more link is needed.
            tripDetailView.setIsNeedTrim(true);
            tripDetailView.setText(item.desc);
            if (tripDetailView.isFullDisplayed()) {
                isExpand = true;
            }

            if (!isExpand) {
                detailMoreView.setVisibility(View.VISIBLE);
                // Tapping turns trimming off, shows the full text, marks the card expanded and
                // hides the link itself.
                detailMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tripDetailView.setIsNeedTrim(false);
                        tripDetailView.displayAll();
                        isExpand = true;
                        detailMoreView.setVisibility(View.GONE);
                    }
                });
            }
        }
        // item.photo wins when it has a non-empty url; otherwise the first entry of photos is
        // used; with neither, url stays null, ratio stays 0 and the photo area is hidden.
        String url = null;
        float ratio = 0;
        if (item.photo != null && !StringUtil.emptyOrNull(item.photo.url)) {
            url = item.photo.url;
            ratio = item.photo.getRatio();
        } else if (item.photos != null && item.photos.size() > 0){
            Photo p = item.photos.get(0);
            url = p.url;
            ratio = p.getRatio();

        }
        if (!StringUtil.emptyOrNull(url)) {
            photoLayout.setVisibility(View.VISIBLE);
            // The width-to-height ratio is set before loading so the image view can size itself
            // before the bitmap arrives.
            tripImage.setWHRatio(ratio);
            ImageLoaderUtils.displayPic(url, tripImage);
            tripImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer gets the photos list starting at position 0, even when the card's
                    // image came from item.photo.
                    ActivityController.openImageViewActivity(view.getContext(), item.photos, 0);
                    MobclickAgentUtil.onEvent("clicked_uaphoto_on_destination_show");
                }
            });
        } else {
            photoLayout.setVisibility(View.GONE);
        }

        // The more row is shown only for non-empty button text, and its listener is attached only
        // in that case.
        boolean showMore = StringUtil.isNotEmpty(section.button_text);
        moreViewHolder.show(showMore);
        if (showMore) {
            moreViewHolder.setText(section.button_text);
            moreViewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a destination nothing opens, but the analytics event below is still
                    // sent.
                    if (response.destination != null) {
                        MapPoint point = new MapPoint();
                        point.name = response.destination.name;
                        // A null lat or lng leaves that coordinate at the MapPoint default.
                        if (response.destination.lat != null) {
                            point.lat = response.destination.lat.floatValue();
                        }
                        if (response.destination.lng!= null) {
                            point.lng = response.destination.lng.floatValue();
                        }

                        ActivityController.openTripListActivityByDistrictId(view.getContext(), response.destination.district_id, response.destination.name, point);
                    }
                    MobclickAgentUtil.onEvent("clicked_more_ua_on_search_hitted");
                }
            });
        }
        // Called last so the card becomes visible only after every view is bound.
        show();
    }

    /**
     * Unlike the other overload there is no empty check, so the section must hold at least one
     * user activity because the first one is read directly.
     */
    public void configData(SearchResult response, SearchSection section, final String queryText) {
        isExpand = false;
        sectionTitleView.setText(section.title);
        List<UserActivityModel> uaModels = section.getUserActivityModels();


        final UserActivityModel item = uaModels.get(0);
        int photo_count = item.photos == null ? 0 : item.photos.size();
        picture_count.setVisibility(photo_count > 1 ? View.VISIBLE : View.GONE);
        picture_count.setText(String.valueOf(photo_count));

        tripUserNameView.setText(item.user.name);
        tripUserNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityController.openPeopleActivity(view.getContext(), item.user.id);

            }
        });
        titleView.setText(item.topic);
        if (StringUtil.emptyOrNull(item.desc)) {
            tripDetailView.setVisibility(View.GONE);
            detailMoreView.setVisibility(View.GONE);
        } else {
            tripDetailView.setVisibility(View.VISIBLE);
            detailMoreView.setVisibility(View.GONE);
            tripDetailView.setIsNeedTrim(true);
            tripDetailView.setText(item.desc);
            if (tripDetailView.isFullDisplayed()) {
                isExpand = true;
            }

            if (!isExpand) {
                detailMoreView.setVisibility(View.VISIBLE);
                detailMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tripDetailView.setIsNeedTrim(false);
                        tripDetailView.displayAll();
                        isExpand = true;
                        detailMoreView.setVisibility(View.GONE);
                    }
                });
            }
        }
        String url = null;
        float ratio = 0;
        if (item.photo != null && !StringUtil.emptyOrNull(item.photo.url)) {
            url = item.photo.url;
            ratio = item.photo.getRatio();
        } else if (item.photos != null && item.photos.size() > 0){
            Photo p = item.photos.get(0);
            url = p.url;
            ratio = p.getRatio();

        }
        if (!StringUtil.emptyOrNull(url)) {
            photoLayout.setVisibility(View.VISIBLE);
            tripImage.setWHRatio(ratio);
            ImageLoaderUtils.displayPic(url, tripImage);
            tripImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This overload sends no analytics event for photo clicks.
                    ActivityController.openImageViewActivity(view.getContext(), item.photos, 0);
                }
            });
        } else {
            photoLayout.setVisibility(View.GONE);
        }

        boolean showMore = StringUtil.isNotEmpty(section.button_text);
        moreViewHolder.show(showMore);
        if (showMore) {
            // The bottom divider of the more row is hidden in the search-result layout only.
            moreViewHolder.bottomLine.setVisibility(View.GONE);
            moreViewHolder.setText(section.button_text);
            moreViewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the user-activity search screen for the same query text that produced
                    // this result.
                    ActivityController.openSearchUserActivityActivity(view.getContext(), queryText);
                    MobclickAgentUtil.onEvent("clicked_more_ua_on_search_hitted");
                }
            });
        }
        show();
    }
}
