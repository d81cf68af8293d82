/*
 * Shows the home feed of trip activities and keeps each row's follow, like, favourite and comment
 * state in step with the rest of the app. Rows are bound in onBindData, and the per-row "more"
 * menu and follow link send Volley requests through AppClientManager. The constructor registers
 * the adapter on the default EventBus, so the onEvent methods receive trip, follow and profile
 * changes posted from anywhere, patch the matching items in getContents() and redraw.
 * getHomeItemsStatus and updateUserActivityByIds fetch fresh counters from the server for the
 * listed activities and copy them onto the stored models.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.model.V1.HomeUserActivityModel;
import com.bradalor.inspiration.model.V1.StatusModel;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.event.FollowEvent;
import com.bradalor.inspiration.model.event.TripCollectStateUpdate;
import com.bradalor.inspiration.model.event.TripDelete;
import com.bradalor.inspiration.model.event.TripLikeStateUpdate;
import com.bradalor.inspiration.model.event.TripStatusUpdate;
import com.bradalor.inspiration.model.event.UserProfileUpdate;
import com.bradalor.inspiration.ui.TripViewHolder;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.ToastUtil;
import com.bradalor.inspiration.view.BottomToolItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeTripAdapter extends AbsUserActivityAdapter<HomeUserActivityModel> {
    public HomeTripAdapter(Context context, List<HomeUserActivityModel> contents) {
        super(context, contents);
        // Registering here is what routes every posted TripCollectStateUpdate,
        // TripLikeStateUpdate, TripDelete, TripStatusUpdate, UserActivityModel and FollowEvent
        // into the onEvent methods below, including events this adapter posts itself.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBindData(HomeUserActivityModel homeObject, TripViewHolder viewHolder, int position) {
        UserActivityModel mActivityModel = homeObject.activity;
        if (mActivityModel != null) {
            boolean isFollowed = followsIds.contains(homeObject.activity.user.id);
            boolean isLoginedUser = MyApplication.getInstance().isMatchLoginUser(homeObject.activity.user.id);
            if (isLoginedUser) {
                isFollowed = true;
            }
            if (!isFollowed && homeObject.event_type.equalsIgnoreCase("recommend")) {
                String prefix = "来自";
                String userName = String.format(" %s ",homeObject.user.name);
                // The span starts after the prefix and covers the space-padded name. For example,
                // with a two-character prefix and the name "Ann", userName is " Ann " (5 chars),
                // so chars 2 to 7 get the blue style and the trailing suffix stays plain.
                SpannableString ss = new SpannableString(String.format("%s%s推荐",prefix,userName));
                ss.setSpan(new TextAppearanceSpan(mContext.getApplicationContext(), R.style.font_blue_14), prefix.length(), prefix.length() + userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.featuredInfoView.setText(ss);
                String genderDesc;
                // Gender 0 picks the female pronoun and 1 the male one. Any other value falls back
                // to the neutral "TA".
                switch (homeObject.activity.user.gender) {
                    case 0:
                        genderDesc = "她";
                        break;
                    case 1:
                        genderDesc = "他";
                        break;
                    default:
                        genderDesc = "TA";
                        break;
                }
                viewHolder.followInfoView.setText(isFollowed ? "已关注" : String.format("关注%s",genderDesc));
                viewHolder.featuredInfoView.setVisibility(View.VISIBLE);
                viewHolder.followInfoView.setVisibility(isFollowed ? View.GONE : View.VISIBLE);
            } else {
                viewHolder.followInfoView.setVisibility(View.GONE);
                viewHolder.featuredInfoView.setVisibility(View.GONE);
            }

            viewHolder.configUserActivity(mActivityModel);
            displayText(mActivityModel, viewHolder);
            // The model is stored as the tag on the three clickable views so that onMoreItemClick,
            // onFollowedViewClick and onFeaturedViewClick can recover it from the view alone.
            viewHolder.moreToolItem.setTag(homeObject);
            viewHolder.followInfoView.setTag(homeObject);
            viewHolder.featuredInfoView.setTag(homeObject);
        }
    }

    @Override
    public void onMoreItemClick(View v) {
        // A view without a tag gets no menu.
        HomeUserActivityModel homeUserActivityModel = (HomeUserActivityModel)v.getTag();
        if (homeUserActivityModel == null) {
            return;
        }
        final UserActivityModel mActivityModel = homeUserActivityModel.activity;
        final boolean isMatchLoginUser = MyApplication.getInstance().isMatchLoginUser(mActivityModel.user.id);
        final boolean isLogined = UserManager.getInstance().isLogined();
        // Share is always offered. Edit and delete are added only for the author's own activity,
        // and "recommend to followers" only for other users' activities.
        PopupMenu popupMenu = new PopupMenu(mContext, v);
        popupMenu.getMenu().add(10, user_home_more_share, 10, "分享");
        if (isMatchLoginUser) {
            popupMenu.getMenu().add(10, user_home_more_edit, 10, "修改");
            popupMenu.getMenu().add(10, user_home_more_delete, 10, "删除");
        }
        if (!isMatchLoginUser) {
            popupMenu.getMenu().add(10, user_home_more_recommend, 10, "推荐给粉丝");
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case user_home_more_share: {
                        MobclickAgentUtil.onEvent("share_activity_from", "more_buttom");
                        ActivityController.openTripShareActivity(mContext, mActivityModel);
                        break;
                    }
                    case user_home_more_recommend:
                        // checkAuthorization must pass before the POST to recommends.json is
                        // built. The analytics event is recorded as soon as the request is queued,
                        // not when it succeeds.
                        if (ActivityController.checkAuthorization(mContext)) {
                            try {
                                JSONObject requestData = new JSONObject();
                                requestData.put("target_type", "UserActivity");
                                requestData.put("target_id", mActivityModel.id);
                                // The request is tagged "user_home_more_recommend" in the queue.
                                // On failure the user gets no message; the error is only logged.
                                AppClientManager.addToRequestQueue(AppClientManager.postRequest("recommends.json", requestData, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        ToastUtil.show("推荐成功");
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        LogUtils.d("user_home_more_recommend--error--" + volleyError.getMessage());
                                    }
                                }), "user_home_more_recommend");
                                MobclickAgentUtil.onEvent("recommend_user_activity");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case user_home_more_view_card:
                        ActivityController.openCardDetailActivity(mContext, mActivityModel.inspiration_activity.id);
                        break;
                    case user_home_more_edit:
                        MobclickAgentUtil.onEvent("modify_activity");
                        // fromView is set before opening the create screen so that screen receives
                        // the same model marked for editing.
                        mActivityModel.fromView = "编辑";
                        ActivityController.openCreateTripActivity(mContext, mActivityModel);
                        break;
                    case user_home_more_delete: {
                        MaterialDialog mDialog = new MaterialDialog.Builder(mContext).title(R.string.dialog_title).content(R.string.trip_delete_title).positiveText(R.string.dialog_delete).negativeText(R.string.dialog_cancle).callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // The network check happens only after the user confirms. Without
                                // a connection no DELETE is sent and the item stays.
                                if (!NetWorkManager.isNetworkValid(mContext)) {
                                    ToastUtil.show(R.string.network_error);
                                    return;
                                }
                                // The DELETE targets "user_activities/<id>.json". For example, id
                                // 42 gives "user_activities/42.json".
                                String url = String.format("user_activities/%d.json", Long.valueOf(mActivityModel.id));
                                AppClientManager.addToRequestQueue(AppClientManager.doRequest(com.android.volley.Request.Method.DELETE, url, null, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        // Local removal happens only after the server confirms.
                                        // Posting TripDelete then lets every other registered
                                        // screen drop the same activity.
                                        removeItem(homeUserActivityModel);
                                        notifyDataSetChanged();
                                        ToastUtil.show("删除成功");
                                        EventBus.getDefault().post(new TripDelete(homeUserActivityModel.activity.id));
                                        MobclickAgentUtil.onEvent("delete_activity_from", "more_button");
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        ToastUtil.show("删除失败");
                                    }
                                }), "user_home_more_delete");
                            }
                        }).build();
                        mDialog.show();
                        break;
                    }
                }
                // Returning false leaves the click unconsumed for the menu.
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onFollowedViewClick(View v) {
        // The network check runs before the login check, so an offline user sees the network toast
        // even when logged out.
        if (!NetWorkManager.isNetworkValid(mContext)) {
            ToastUtil.show(R.string.network_error);
            return;
        }
        if (ActivityController.checkAuthorization(mContext)) {
            final HomeUserActivityModel item = (HomeUserActivityModel) v.getTag();
            if (item != null) {
                try {
                    JSONObject requestParam = new JSONObject();
                    // The previous follow state is captured before the view is switched, so the
                    // error handler can restore exactly what was shown.
                    final boolean isFollowed = followsIds.contains(item.activity.user.id);
                    requestParam.put("user_id", String.valueOf(item.activity.user.id));
                    requestParam.put("follow_type", "follow");
                    final TextView followedTextView = (TextView) v;
                    // The follow label is updated optimistically before the request. On success,
                    // UserProfileUpdate is posted. On error, the captured isFollowed value is
                    // written back.
                    updateFollowView(followedTextView, item, true);
                    JSONRequest mRequest = AppClientManager.postRequest("follows.json", requestParam, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            ToastUtil.show("关注成功！");
                            MobclickAgentUtil.onEvent("follow_by_recommend");
                            EventBus.getDefault().post(new UserProfileUpdate());
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            LogUtils.d("follows.json---error" + volleyError.getMessage());
                            updateFollowView(followedTextView, item, isFollowed);
                        }
                    });
                    AppClientManager.addToRequestQueue(mRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFeaturedViewClick(View v) {
        HomeUserActivityModel item = (HomeUserActivityModel) v.getTag();
        if (item != null) {
            // This opens the profile of the recommending user (item.user), not the activity's
            // author.
            ActivityController.openPeopleActivity(mContext, item.user.id);
        }
    }

    @Override
    public void updateLikeItem(BottomToolItem itemView, UserActivityModel item, boolean liked) {
        super.updateLikeItem(itemView, item, liked);
        // The posted event also reaches this adapter's own onEvent(TripLikeStateUpdate). That
        // handler changes likesCount only when the stored liked flag still differs from the event
        // state, so a flag that already matches is not counted twice.
        EventBus.getDefault().post(new TripLikeStateUpdate(item.id, liked));
    }

    @Override
    public void updateFavItem(BottomToolItem itemView, UserActivityModel item, boolean fav) {
        super.updateFavItem(itemView, item, fav);
    }

    public void getHomeItemsStatus(List<HomeUserActivityModel> list) {
        // Nothing is requested when logged out or when the list is null or empty. For activities 5
        // and 9 the ids become [5, 9], sent as target_ids=5,9.
        if (UserManager.getInstance().isLogined() && list != null && list.size() != 0) {
            List<Long> ids = new ArrayList<Long>();
            for (HomeUserActivityModel model : list) {
                ids.add(Long.valueOf(model.activity.id));
            }
            updateUserActivityByIds(ids);
        }
    }

    public void onEvent(TripCollectStateUpdate event) {
        LogUtils.d("TripCollectStateUpdate " + event.state);
        if (getContents() != null) {
            for (HomeUserActivityModel homeActivityModel : getContents()) {
                // The count changes only when the stored flag differs from the event state, so a
                // repeated event has no effect. For example, favorites_count 3 with favorited
                // false and an event state of true gives 4 and true; a second identical event
                // leaves 4. The redraw runs even when no item matched.
                if (homeActivityModel.activity.id == event.id) {
                    if (homeActivityModel.activity.current_user_favorited != event.state) {
                        if (event.state)
                            homeActivityModel.activity.favorites_count++;
                        else
                            homeActivityModel.activity.favorites_count--;
                        homeActivityModel.activity.current_user_favorited = event.state;
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    public void onEvent(TripLikeStateUpdate event) {
        LogUtils.d("TripLikeStateUpdate " + event.state);
        if (getContents() != null) {
            for (HomeUserActivityModel homeActivityModel : getContents()) {
                // Uses the same rule as the favourite handler: likesCount moves by one only when
                // current_user_liked differs from the event state, and the loop stops after the
                // first item it changes.
                if (homeActivityModel.activity.id == event.id) {
                    if (homeActivityModel.activity.current_user_liked != event.state) {
                        if (event.state)
                            homeActivityModel.activity.likesCount++;
                        else
                            homeActivityModel.activity.likesCount--;
                        homeActivityModel.activity.current_user_liked = event.state;
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    public void onEvent(TripDelete event) {
        LogUtils.d("TripDelete ");
        if (getContents() != null) {
            // The item is removed through the iterator so it can be deleted during the loop
            // without a ConcurrentModificationException. Only the first item with the id is
            // removed.
            Iterator<HomeUserActivityModel> ite = getContents().iterator();
            while (ite.hasNext()) {
                HomeUserActivityModel homeActivityModel = ite.next();
                if (homeActivityModel.activity.id == event.id) {
                    ite.remove();
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void onEvent(TripStatusUpdate event) {
        // Re-fetches server status for this single activity instead of trusting fields on the
        // event.
        updateUserActivityById(event.id);
    }

    @Override
    public void updateUserActivityByIds(List<Long> ids) {
        // The ids are comma-joined into the query string, and the request is tagged
        // "get_status_from_home" in the queue.
        AppClientManager.addToRequestQueue(AppClientManager.getUserActivityStatus("statuses.json?target_type=UserActivity&target_ids=" + TextUtils.join(",", ids), new ObjectArrayRequest.ObjectArrayListener<StatusModel>() {
            @Override
            public void onResponse(List<StatusModel> response) {
                List<HomeUserActivityModel> homeUserActivityModelList = getContents();
                if (homeUserActivityModelList != null) {
                    // Each stored activity takes the first status with the same id, and its likes,
                    // comments, favourites and current-user flags are overwritten. Activities with
                    // no matching status keep their values.
                    for (HomeUserActivityModel homeUserActivityModel : homeUserActivityModelList) {
                        for (StatusModel statusModel : response) {
                            if (statusModel.id == homeUserActivityModel.activity.id) {
                                homeUserActivityModel.activity.likesCount = statusModel.likes_count;
                                homeUserActivityModel.activity.commentsCount = statusModel.comments_count;
                                homeUserActivityModel.activity.current_user_liked = statusModel.current_user_liked;
                                homeUserActivityModel.activity.current_user_commented = statusModel.current_user_commented;
                                homeUserActivityModel.activity.current_user_favorited = statusModel.current_user_favorited;
                                homeUserActivityModel.activity.favorites_count = statusModel.favorites_count;
                                break;
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<StatusModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean isCacheResponse) {

            }
        }), "get_status_from_home");
    }

    /**
     * A posted UserActivityModel replaces the stored activity with the same id. First, its
     * counters and current-user flags are overwritten with the stored ones, so the replacement
     * keeps the locally tracked like, comment and favourite state. The event object itself is
     * modified and kept. It redraws only when a match was found.
     */
    public void onEvent(UserActivityModel event) {
        LogUtils.d("UserActivityModel");
        List<HomeUserActivityModel> homeUserActivityModelList = getContents();
        if (homeUserActivityModelList == null || homeUserActivityModelList.size() == 0) {
            return;
        }
        int index = -1;
        int count = homeUserActivityModelList.size();
        for (int i = 0; i < count; i++) {
            HomeUserActivityModel homeUserActivityModel = homeUserActivityModelList.get(i);
            if (homeUserActivityModel.activity.id == event.id) {
                event.likesCount = homeUserActivityModel.activity.likesCount;
                event.commentsCount = homeUserActivityModel.activity.commentsCount;
                event.current_user_liked = homeUserActivityModel.activity.current_user_liked;
                event.current_user_commented = homeUserActivityModel.activity.current_user_commented;
                event.favorites_count = homeUserActivityModel.activity.favorites_count;
                event.current_user_favorited = homeUserActivityModel.activity.current_user_favorited;
                homeUserActivityModel.activity = event;
                index = i;
                break;
            }
        }
        if (index >= 0) {
            notifyDataSetChanged();
            LogUtils.d("replace:" + index);
        }
    }

    /**
     * Updates the followed-user ids that onBindData and onFollowedViewClick read, then redraws so
     * follow labels and recommendation banners reflect the change.
     */
    public void onEvent(FollowEvent event) {
        if (event.follow) {
            addFollowIds(event.user_id);
        } else {
            removeFollowsIds(event.user_id);
        }
        notifyDataSetChanged();
    }
}
