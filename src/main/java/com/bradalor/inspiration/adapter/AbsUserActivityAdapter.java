/*
 * Binds a list of user activity items to recycled TripViewHolder rows, leaving the per-item
 * drawing to subclasses through onBindData while handling the shared parts itself. getView builds
 * each holder once and sends clicks from its toolbar, avatar, follow, featured and title views to
 * the single onClick, which dispatches by view id to handlers that read the clicked
 * UserActivityModel from the view's tag. The expandIds and followsIds sets keep expansion and
 * follow state across row recycling. The favorite and like handlers change the model and view
 * first, post to the server, and roll the change back on error. getStatuses and
 * updateUserActivityByIds pull fresh counts and flags from the server into the models and then
 * redraw the list.
 */
package com.bradalor.inspiration.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.comment.CommentActivity;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.model.V1.HomeUserActivityModel;
import com.bradalor.inspiration.model.V1.StatusModel;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.V1.destination.District;
import com.bradalor.inspiration.ui.TripViewHolder;
import com.bradalor.inspiration.utils.DeviceInfoUtil;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.utils.movement.RichTextLinkMovementMethod;
import com.bradalor.inspiration.view.BottomToolItem;
import com.bradalor.inspiration.view.textview.RichTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply onBindData and may override the empty onFollowedViewClick, onFeaturedViewClick
 * and onMoreItemClick hooks; the status refresh casts the contents to UserActivityModel, so T is
 * expected to be that type when it is used.
 */
public abstract class AbsUserActivityAdapter<T> extends BaseAdapter implements View.OnClickListener, RichTextView.TextLinkClickListener {

    public static final int user_home_more_share = 1;
    public static final int user_home_more_recommend = 2;
    public static final int user_home_more_view_card = 3;
    public static final int user_home_more_edit = 4;
    public static final int user_home_more_delete = 5;
    protected Context mContext;
    protected List<T> mContent;
    protected LayoutInflater mInflater;
    /**
     * Activity ids whose description is shown in full; an id stays here until resetData, so a
     * recycled row keeps its expanded state.
     */
    public HashSet<Long> expandIds;
    /**
     * User ids the current user follows, kept here so rebinding rows can reflect follow changes
     * made in this list.
     */
    public HashSet<Long> followsIds;
    public int screenWidth;
    private boolean needDisplayInspirationView = true;
    private boolean needShowUserHeader = true;
    private boolean editable = true;
    /**
     * Width available to the description text, used to measure its line count before it is drawn.
     */
    private int descViewMaxWidth;
    private boolean expandAll = false;
    private boolean onlyDisplayDestination = false;

    public AbsUserActivityAdapter(Context context, List<T> content) {
        mContext = context;
        mContent = content;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.expandIds = new HashSet<Long>();
        this.followsIds = new HashSet<Long>();
        this.screenWidth = DeviceInfoUtil.getScreenWidth(mContext);
        // Screen width minus the default middle padding on both sides; for example a 1080 px
        // screen with 32 px padding gives 1016 px.
        descViewMaxWidth=screenWidth-mContext.getResources().getDimensionPixelSize(R.dimen.default_middle_padding)*2;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mContent == null ? 0 : mContent.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions and a null list give null, which onBindData must then accept.
        return mContent != null && position >= 0 && position < mContent.size() ? mContent.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so it changes whenever items are added or removed.
        return i;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged; the caller must refresh the view.
     */
    public void setContents(List<T> content) {
        this.mContent = content;
    }

    public List<T> getContents() {
        return mContent;
    }

    public boolean removeItem(T item) {
        // Removal goes by equals on the item and does not refresh the view.
        return mContent == null ? false : mContent.remove(item);
    }

    /**
     * Creates the backing list on first use; returns true for any non-null input, including an
     * empty one, and does not refresh the view.
     */
    public boolean addAll(List<T> content) {
        if (mContent == null) {
            mContent = new ArrayList<T>();
        }
        boolean result = false;
        if (content != null) {
            mContent.addAll(content);
            result = true;
        }
        return result;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new holder is made only when the list has no view to recycle, so header visibility and
        // listeners are set once per holder; later changes to needShowUserHeader affect only newly
        // created rows.
        TripViewHolder mTripViewHolder = null;
        if (view == null) {
            mTripViewHolder = new TripViewHolder(mContext);
            mTripViewHolder.setNeedShowTripHeaderView(isNeedShowUserHeader());
            view = mTripViewHolder;
            view.setTag(mTripViewHolder);

            // The adapter itself is the click listener for all eight views, and onClick tells them
            // apart by id.
            mTripViewHolder.followInfoView.setOnClickListener(this);
            mTripViewHolder.featuredInfoView.setOnClickListener(this);
            mTripViewHolder.userImageView.setOnClickListener(this);
            mTripViewHolder.inspirationTitleView.setOnClickListener(this);
            mTripViewHolder.favToolItem.setOnClickListener(this);
            mTripViewHolder.commentToolItem.setOnClickListener(this);
            mTripViewHolder.moreToolItem.setOnClickListener(this);
            mTripViewHolder.likeToolItem.setOnClickListener(this);
        } else {
            mTripViewHolder = (TripViewHolder) view.getTag();
        }
        T item = getItem(i);
        // Set on every bind, unlike the header flag, so changing onlyDisplayDestination applies to
        // recycled rows too.
        mTripViewHolder.setOnlyDisplayDestination(isOnlyDisplayDestination());

        onBindData(item, mTripViewHolder, i);
        return view;
    }

    public abstract void onBindData(T item, TripViewHolder holder, int position);

    public void displayText(final UserActivityModel activityModel, final TripViewHolder viewHolder) {
        // All three description views start hidden because the holder may still show the previous
        // item's state.
        viewHolder.tripDescView.setVisibility(View.GONE);
        viewHolder.moreTripDescView.setVisibility(View.GONE);
        viewHolder.inspirationTitleView.setVisibility(View.GONE);
        // A row is expanded if the user expanded it before or expandAll is on.
        boolean isExpand = expandIds.contains(activityModel.id) || isExpandAll() ? true : false;

        if (!StringUtil.isEmpty(activityModel.desc)) {
            // Clearing the text and reinstalling the link movement method resets whatever the
            // recycled view held before the new description is set.
            viewHolder.tripDescView.setText(null);
            viewHolder.tripDescView.setMovementMethod(null);
            viewHolder.tripDescView.setMovementMethod(RichTextLinkMovementMethod.getInstance());
            // Measures the description with the view's own paint at descViewMaxWidth, with spacing
            // multiplier 1.0 and no extra spacing, to count the lines it would take.
            StaticLayout myStaticLayout = new StaticLayout(activityModel.desc, viewHolder.tripDescView.getPaint(),
                    descViewMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            // Reset first so a cap left by a previous item does not carry over.
            viewHolder.tripDescView.setMaxLines(Integer.MAX_VALUE);
            // Long descriptions are collapsed to 6 lines until the user expands them
            if (myStaticLayout.getLineCount() > 11 && !isExpand) {
                viewHolder.tripDescView.setMaxLines(6);
            } else {
                // A short text, for example one measured at 11 lines, counts as expanded and its
                // id is recorded, so it is never capped later; at 12 lines and not yet expanded it
                // is capped at 6 and the "more" view shows.
                expandIds.add(activityModel.id);
                isExpand = true;
            }
            // The description is passed to gatherLinksForText, and link taps come back through the
            // onTextLinkClick listener registered below.
            viewHolder.tripDescView.gatherLinksForText(activityModel.desc);
            viewHolder.moreTripDescView.setVisibility(isExpand ? View.GONE : View.VISIBLE);
            // Tapping "more" records the id, hides "more", lifts the line cap and shows the
            // inspiration title when the item has more trips and the flag allows it.
            viewHolder.moreTripDescView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgentUtil.onEvent("expand_text");
                    expandIds.add(activityModel.id);
                    viewHolder.inspirationTitleView.setVisibility(activityModel.hasMoreTrips() && isNeedDisplayInspirationView() ? View.VISIBLE : View.GONE);
                    viewHolder.moreTripDescView.setVisibility(View.GONE);
                    viewHolder.tripDescView.setMaxLines(Integer.MAX_VALUE);
                }
            });
            viewHolder.tripDescView.setVisibility(View.VISIBLE);
            viewHolder.tripDescView.setOnTextLinkClickListener(this);
            // Only a collapsed description gets a tap-to-expand listener; it does the same as
            // "more" and then removes itself so later taps do nothing.
            viewHolder.tripDescView.setOnClickListener(isExpand ? null : new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MobclickAgentUtil.onEvent("expand_text");
                    expandIds.add(activityModel.id);
                    viewHolder.inspirationTitleView.setVisibility(activityModel.hasMoreTrips() && isNeedDisplayInspirationView() ? View.VISIBLE : View.GONE);
                    viewHolder.moreTripDescView.setVisibility(View.GONE);
                    viewHolder.tripDescView.setMaxLines(Integer.MAX_VALUE);
                    viewHolder.tripDescView.setOnClickListener(null);

                }
            });
        } else {
            // With no description there is nothing to collapse, so the inspiration title may show
            // below.
            isExpand = true;
        }
        // Installed even when the description is empty; any item chosen in the menu_tool dialog
        // copies the description to the clipboard, whatever its position.
        viewHolder.tripDescView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                (new MaterialDialog.Builder(mContext)).items(R.array.menu_tool).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(activityModel.desc);
                    }
                }).show();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        // The inspiration title shows only when the row is expanded, the item has more trips and
        // needDisplayInspirationView is on.
        boolean isNeedShowTvCardDetailView = isExpand && activityModel.hasMoreTrips() && isNeedDisplayInspirationView() ? true : false;
        viewHolder.inspirationTitleView.setVisibility(isNeedShowTvCardDetailView ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here, such as the description views, fall through without action.
        switch (view.getId()) {
            case R.id.tv_card_detail: //点击卡片
                onCardDetailViewClick(view);
                break;
            case R.id.profile_image://点击用户头像:
                onUserViewClick(view);
                break;
            case R.id.item_like:
                onLikeButtonClick(view);
                break;
            case R.id.item_fav:
                onFavItemClick(view);
                break;
            case R.id.item_comment:
                onCommentItemClick(view);
                break;
            case R.id.item_more:
                onMoreItemClick(view);
                break;
            case R.id.followed: {
                onFollowedViewClick(view);
            }
            break;
            case R.id.featuredInfo: {
                onFeaturedViewClick(view);
            }
            break;
        }
    }

    public void onUserViewClick(View view) {
        // Expects the clicked view's tag to hold the item's model; a missing tag does nothing.
        UserActivityModel activityModel = (UserActivityModel) view.getTag();
        if (activityModel != null) {
            MobclickAgentUtil.onEvent("click_user");
            ActivityController.openPeopleActivity(mContext, activityModel.user.id);
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void onFollowedViewClick(View view) {

    }

    /**
     * Empty hook for subclasses.
     */
    public void onFeaturedViewClick(View view) {

    }

    public void onCardDetailViewClick(View view) {
        UserActivityModel activityModel = (UserActivityModel) view.getTag();
        if (activityModel != null) {
            // The event label is "my" when the user header is shown and "other" when it is hidden.
            MobclickAgentUtil.onEvent("click_story_in_activity",isNeedShowUserHeader()?"my":"other");
            District district = activityModel.getFirstDistrict();
            String title = null;
            // With no first district the title stays null and the trip list opens without one;
            // otherwise a fixed suffix is appended to the district name.
            if (district != null) {
                title = district.name + "旅行记";
            }
            // Opens the user's trip list for the item's parent district and author.
            ActivityController.openUserTripListActivity(mContext, title, activityModel.parent_district_id, activityModel.user.id);
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void onMoreItemClick(View view) {

    }

    public void onCommentItemClick(View view) {
        // Does nothing unless checkAuthorization passes.
        if (ActivityController.checkAuthorization(mContext)) {
            UserActivityModel activityModel = (UserActivityModel) view.getTag();
            if (activityModel != null) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                Bundle bundle = new Bundle();
                // Passes the comment target type, the activity id and the author's id to
                // CommentActivity.
                bundle.putString("comment_type", "UserActivity");
                bundle.putLong("comment_id", activityModel.id);
                bundle.putLong("fromuserId", activityModel.user.id);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Bound to the like tool item, yet it toggles the favorite state through favorites.json and
     * updateFavItem.
     */
    private void onLikeButtonClick(final View view) {
        if (ActivityController.checkAuthorization(mContext)) {
            final UserActivityModel activityModel = (UserActivityModel) view.getTag();
            if (activityModel != null) {
                // The state before the tap is kept so the request, the success toast and the
                // rollback all refer to it.
                final boolean favorited = activityModel.current_user_favorited;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("target_id", activityModel.id);
                    jsonObject.put("target_type", "UserActivity");
                    jsonObject.put("favor_type", favorited ? "unfavor" : "favor");
                    // Optimistic update before sending; for example not favorited with 4 favorites
                    // shows 5 right away, and an error response calls updateFavItem with the old
                    // state, bringing it back to 4.
                    updateFavItem((BottomToolItem) view, activityModel, !favorited);
                    JSONRequest request = AppClientManager.postRequest("favorites.json", jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    // The toast shows only when a favorite was added, not when it
                                    // was removed.
                                    if (!favorited) {
                                        ToastUtil.show("收藏成功");
                                    }
                                    MobclickAgentUtil.onEvent("favor_activity");
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    updateFavItem((BottomToolItem) view, activityModel, favorited);
                                }
                            }
                    );
                    // The queue tag carries the activity id, one tag per activity.
                    AppClientManager.addToRequestQueue(request, "favorites" + activityModel.id);
                    MobclickAgentUtil.onEvent("clicked_fav");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Bound to the fav tool item, yet it toggles the like state through likes.json and
     * updateLikeItem.
     */
    public void onFavItemClick(final View view) {
        // Unlike the handler above, this one checks the network first and shows an error toast
        // without sending anything.
        if (!NetWorkManager.isNetworkValid(mContext)) {
            ToastUtil.show(R.string.network_error);
            return;
        }
        if (ActivityController.checkAuthorization(mContext)) {
            final UserActivityModel activityModel = (UserActivityModel) view.getTag();
            if (activityModel != null) {
                try {
                    final boolean isLiked = activityModel.current_user_liked;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("likeable_id", activityModel.id);
                    jsonObject.put("likeable_type", "UserActivity");
                    // Sends "down" to undo an existing like and "up" to add one.
                    jsonObject.put("vote_type", isLiked ? "down" : "up");
                    // Optimistic update; an error response calls updateLikeItem with isLiked to
                    // restore the flag and count, while success needs no further work.
                    updateLikeItem((BottomToolItem) view, activityModel, !isLiked);
                    JSONRequest request = AppClientManager.postRequest("likes.json", jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    updateLikeItem((BottomToolItem) view, activityModel, isLiked);
                                }
                            }
                    );
                    // A separate tag prefix from the favorites request, so the two requests for
                    // one activity do not share a tag.
                    AppClientManager.addToRequestQueue(request, "commitFavorites" + activityModel.id);
                    MobclickAgentUtil.onEvent("clicked_like");
                } catch (JSONException e) {

                }
            }
        }
    }

    public boolean isNeedDisplayInspirationView() {
        return needDisplayInspirationView;
    }

    public void setNeedDisplayInspirationView(boolean needDisplayInspirationView) {
        this.needDisplayInspirationView = needDisplayInspirationView;
    }

    public void setOnlyDisplayDestination(boolean onlyDisplayDestination) {
        this.onlyDisplayDestination = onlyDisplayDestination;
    }

    public boolean isOnlyDisplayDestination() {
        return onlyDisplayDestination;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isExpandAll() {
        return expandAll;
    }

    public void setExpandAll(boolean expandAll) {
        this.expandAll = expandAll;
    }

    //关注
    public void updateFollowView(TextView followView, HomeUserActivityModel homeUserActivityModel, boolean follow) {
        // Null view or model is ignored without changing the follow set.
        if (followView == null || homeUserActivityModel == null) {
            return;
        }
        if (follow) {
            // The follow set uses the nested activity's user id, while the label below reads the
            // gender of the outer user.
            addFollowIds(homeUserActivityModel.activity.user.id);
        } else {
            removeFollowsIds(homeUserActivityModel.activity.user.id);
        }

        if (follow) {
            // A followed user hides the follow button; otherwise it shows the follow label with
            // one pronoun for gender 1 and another for all other values.
            followView.setVisibility(View.GONE);
        } else {
            followView.setText(String.format("关注%s", homeUserActivityModel.user.gender == 1 ? "他" : "她"));
            followView.setVisibility(View.VISIBLE);
        }
        // Redraws all rows so other items by the same user pick up the followsIds change.
        notifyDataSetChanged();
    }

    //关注
    public void updateFollowView(TextView followView, UserActivityModel homeUserActivityModel, boolean follow) {
        if (followView == null || homeUserActivityModel == null) {
            return;
        }
        if (follow) {
            // Same as the overload above, but the id and the gender both come from the activity's
            // own user.
            addFollowIds(homeUserActivityModel.user.id);
        } else {
            removeFollowsIds(homeUserActivityModel.user.id);
        }
        if (follow) {
            followView.setVisibility(View.GONE);
        } else {
            followView.setText(String.format("关注%s", homeUserActivityModel.user.gender == 1 ? "他" : "她"));
            followView.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    //更新like状态到界面
    public void updateLikeItem(BottomToolItem likeView, UserActivityModel activityModel, boolean like) {
        // Null arguments are ignored without touching the model.
        if (activityModel == null || likeView == null)
            return;
        // The state is kept on the model, so a later rebind of the row shows the same icon and
        // count.
        activityModel.current_user_liked = like;
        if (like) {
            // The count moves by exactly one each way with no lower bound, so each call must match
            // an actual state change.
            activityModel.likesCount += 1;
        } else {
            activityModel.likesCount -= 1;
        }
        likeView.setIconImageRes(like ? R.drawable.icon_like_highlight : R.drawable.icon_like_normal);
        likeView.setCount(activityModel.likesCount);
    }

    //更新收藏状态到界面
    public void updateFavItem(BottomToolItem likeView, UserActivityModel activityModel, boolean isFavor) {
        if (activityModel == null || likeView == null)
            return;
        // Same rule as updateLikeItem, applied to favorites_count and the favorite icons.
        activityModel.current_user_favorited = isFavor;
        if (isFavor) {
            activityModel.favorites_count += 1;
        } else {
            activityModel.favorites_count -= 1;
        }
        likeView.setIconImageRes(isFavor ? R.drawable.icon_fav_highlight : R.drawable.icon_fav_normal);
        likeView.setCount(activityModel.favorites_count);
    }

    public void addFollowIds(long id) {
        // Locked on the set itself; the contains checks change nothing, since a HashSet ignores
        // duplicate adds and missing removes.
        synchronized (followsIds) {
            if (!followsIds.contains(id)) {
                followsIds.add(id);
            }
        }
    }

    public void removeFollowsIds(long id) {
        synchronized (followsIds) {
            if (followsIds.contains(id)) {
                followsIds.remove(id);
            }
        }
    }

    public void addFollowsIds(HashSet<Long> ids) {
        // An empty set returns without a redraw; a null set throws NullPointerException at size().
        if (ids.size() == 0) {
            return;
        }
        this.followsIds.addAll(ids);
        this.notifyDataSetChanged();
    }

    /**
     * Clears expansion and follow state, so every row is measured and collapsed again on its next
     * bind.
     */
    public void resetData() {
        expandIds.clear();
        followsIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Only redraws; the rows show whatever like and comment values the models already hold.
     */
    public void resetLikeAndCommentFlag() {
        notifyDataSetChanged();
    }


    public boolean isNeedShowUserHeader() {
        return needShowUserHeader;
    }

    public void setNeedShowUserHeader(boolean needShowUserHeader) {
        this.needShowUserHeader = needShowUserHeader;
    }

    @Override
    public void onTextLinkClick(View textView, String clickedString, int link_type) {
        switch (link_type) {
            // Only web links are handled; other link types are ignored.
            case RichTextView.TAG_HTTP: // web link
                // Opens the tapped web link in the app's web view.
                ActivityController.openWebView(mContext, clickedString);
                break;
            default:
                break;
        }
    }

    public void getStatuses(List<UserActivityModel> contents) {
        // Status is only fetched for a logged-in user; null or empty contents also return early.
        if (!UserManager.getInstance().isLogined())
            return;
        if (contents == null || contents.size() == 0) {
            return;
        }
        ArrayList<Long> ids = new ArrayList<Long>();
        // Collects the ids in list order and passes them to updateUserActivityByIds.
        for (UserActivityModel activityModel : contents) {
            ids.add(activityModel.id);
        }
        updateUserActivityByIds(ids);
    }

    /**
     * Wraps a single id in a list so it uses the same request path as a batch.
     */
    public void updateUserActivityById(long likeable_id) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(likeable_id);
        updateUserActivityByIds(ids);
    }

    public void updateUserActivityByIds(List<Long> ids) {
        if (!UserManager.getInstance().isLogined())
            return;
        // The ids are joined with commas into the query; for example ids 12 and 34 give
        // target_ids=12,34, and the queue tag is the list's text form "[12, 34]".
        ObjectArrayRequest<StatusModel> request = AppClientManager.getUserActivityStatus("statuses.json?target_type=UserActivity&target_ids=" + TextUtils.join(",", ids), new ObjectArrayRequest.ObjectArrayListener<StatusModel>(){
            @Override
            public void onResponse(List<StatusModel> statusModels) {
                List<UserActivityModel> contents = (List<UserActivityModel>) getContents();
                if (contents != null) {
                    // Each model takes the first status whose id matches; models with no match
                    // keep their values.
                    for (UserActivityModel activityModel : contents) {
                        for (StatusModel statusModel : statusModels) {
                            if (statusModel.id == activityModel.id) {
                                activityModel.likesCount = statusModel.likes_count;
                                activityModel.commentsCount = statusModel.comments_count;
                                activityModel.current_user_liked = statusModel.current_user_liked;
                                activityModel.current_user_commented = statusModel.current_user_commented;
                                activityModel.favorites_count = statusModel.favorites_count;
                                activityModel.current_user_favorited = statusModel.current_user_favorited;
                                break;
                            }
                        }
                    }
                    // Redraws once after all models are updated, and only when the list is
                    // non-null.
                    notifyDataSetChanged();
                }
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<StatusModel>() {
            @Override
            public void onRequestError(VolleyError volleyError, boolean isCacheResponse) {

            }
        });
        AppClientManager.addToRequestQueue(request, ids.toString());
    }
}
