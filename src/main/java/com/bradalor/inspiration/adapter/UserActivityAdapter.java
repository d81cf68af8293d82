/*
 * Shows a user's trip activities in the shared AbsUserActivityAdapter rows and adds two things: a
 * per-row "more" menu (share, recommend, edit, delete) and a follow button. It also keeps the list
 * in step with the rest of the app through EventBus. onBindData tags each row's more button with
 * its model, and onMoreItemClick and the menu actions read that model back. Server calls go
 * through AppClientManager requests, and their success paths post events such as TripDelete,
 * FollowEvent and the like and favorite updates. The adapter is itself a subscriber, so these
 * events, whether posted here or elsewhere, change getContents() or the followed-user ids and then
 * refresh the list.
 */
package com.bradalor.inspiration.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.manager.ActivityController;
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

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivityAdapter extends AbsUserActivityAdapter<UserActivityModel> {

    /**
     * Registers this instance as an EventBus subscriber. Each public onEvent method below then
     * receives matching events from anywhere in the app, including the events this adapter posts
     * itself.
     */
    public UserActivityAdapter(Context context, List<UserActivityModel> content) {
        super(context, content);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBindData(UserActivityModel activityModel, TripViewHolder viewHolder, int position) {
        // Both views are hidden before the row is configured, so a reused holder starts without
        // them. configUserActivity and displayText then fill the row from the model.
        viewHolder.followInfoView.setVisibility(View.GONE);
        viewHolder.featuredInfoView.setVisibility(View.GONE);
        viewHolder.configUserActivity(activityModel);
        displayText(activityModel, viewHolder);
        // This tag is the only link from the more button back to its model; onMoreItemClick casts
        // it back to UserActivityModel.
        viewHolder.moreToolItem.setTag(activityModel);
    }

    /**
     * Builds the menu by ownership. Share (id 1) is always there. The owner also gets edit (4) and
     * delete (5) only when isEditable() is true, and any other user gets recommend (2). An owner
     * on a non-editable list sees only share. View card (3) is never added here.
     */
    @Override
    public void onMoreItemClick(View v) {
        final UserActivityModel activityModel = (UserActivityModel) v.getTag();
        // isMatchUser compares the activity's author id with the logged-in user and decides which
        // entries are added below.
        boolean isMatchUser = MyApplication.getInstance().isMatchLoginUser(activityModel.user.id);
        PopupMenu popupMenu = new PopupMenu(mContext, v);
        popupMenu.getMenu().add(10, user_home_more_share, 10, "分享");
        if (isMatchUser && isEditable()) {
            popupMenu.getMenu().add(10, user_home_more_edit, 10, "修改");
            popupMenu.getMenu().add(10, user_home_more_delete, 10, "删除");

        } else if (!isMatchUser) {
            popupMenu.getMenu().add(10, user_home_more_recommend, 10, "推荐给粉丝");
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The listener returns false for every item; each branch finishes its work before
                // returning.
                switch (menuItem.getItemId()) {
                    case user_home_more_share:
                        MobclickAgentUtil.onEvent("share_activity_from", "more_buttom");
                        ActivityController.openTripShareActivity(mContext, activityModel);
                        break;
                    case user_home_more_recommend: {
                        // Recommending needs a logged-in user; if checkAuthorization fails,
                        // nothing is sent. The body names the target as a UserActivity with this
                        // activity's id.
                        if (ActivityController.checkAuthorization(mContext)) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("target_type", "UserActivity");
                                jsonObject.put("target_id", activityModel.id);
                                JSONRequest request = AppClientManager.postRequest("recommends.json", jsonObject, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        ToastUtil.show("推荐成功");
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        LogUtils.d("user_home_more_recommend" + "--error--" + volleyError.getMessage());
                                    }
                                });
                                // The analytics event is recorded as soon as the request is
                                // queued, before the server answers. A failed request is only
                                // logged and the user sees no message.
                                AppClientManager.addToRequestQueue(request, "user_home_more_recommend");
                                MobclickAgentUtil.onEvent("recommend_user_activity");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case user_home_more_view_card:
                        ActivityController.openCardDetailActivity(mContext,
                                activityModel.inspiration_activity.id);
                        break;
                    case user_home_more_edit:
                        MobclickAgentUtil.onEvent("modify_activity");
                        // fromView tells the create-trip screen it was opened for editing. The
                        // model passed is the list's own object, so its fromView field stays set
                        // afterwards.
                        activityModel.fromView = "编辑";
                        ActivityController.openCreateTripActivity(mContext, activityModel);
                        break;
                    case user_home_more_delete: {
                        // Deleting asks for confirmation first; only the positive button does any
                        // work.
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                                .title(R.string.dialog_title)
                                .content(R.string.trip_delete_title)
                                .positiveText(R.string.dialog_delete)
                                .negativeText(R.string.dialog_cancle)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        // The network is checked only after confirmation, so the
                                        // dialog still opens offline and the network-error toast
                                        // appears on confirm.
                                        if (!NetWorkManager.isNetworkValid(mContext)) {
                                            ToastUtil.show(R.string.network_error);
                                        } else {
                                            // Sends a DELETE with no body to a path built from the
                                            // id; for example, id 42 gives
                                            // "user_activities/42.json".
                                            AppClientManager.addToRequestQueue(AppClientManager.doRequest(Request.Method.DELETE, String.format("user_activities/%d.json", activityModel.id), null, new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject jsonObject) {
                                                    // On success the item is removed here and the list
                                                    // redrawn before TripDelete goes out. Other
                                                    // subscribers, including this adapter's own
                                                    // TripDelete handler, then drop any entry with the
                                                    // same id.
                                                    removeItem(activityModel);
                                                    notifyDataSetChanged();
                                                    ToastUtil.show("删除成功");
                                                    EventBus.getDefault().post(new TripDelete(activityModel.id));
                                                    MobclickAgentUtil.onEvent("delete_activity_from");
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError volleyError) {
                                                    // A failed delete only shows a toast; the list stays
                                                    // as it was.
                                                    ToastUtil.show("删除失败");
                                                }
                                            }), "user_home_more_delete");
                                        }
                                    }
                                });
                        builder.show();
                    }
                    break;
                }
                return false;
            }
        });
        popupMenu.show();

    }

    @Override
    public void updateLikeItem(final BottomToolItem itemView, final UserActivityModel item, final boolean lastState) {
        // super updates the row, then the event carries the posted state to every list showing the
        // same trip. The like handler below changes only models whose flag differs, so a list that
        // already shows that state is not counted twice.
        super.updateLikeItem(itemView, item, lastState);
        EventBus.getDefault().post(new TripLikeStateUpdate(item.id, lastState));
    }

    @Override
    public void updateFavItem(final BottomToolItem itemView, final UserActivityModel item, final boolean lastState) {
        // Same pattern for favorites; receivers apply it through the TripCollectStateUpdate
        // handler.
        super.updateFavItem(itemView, item, lastState);
        EventBus.getDefault().post(new TripCollectStateUpdate(item.id, lastState));
    }

    @Override
    public void onFollowedViewClick(View v) {
        // The checks run in order: network, then login, then a tagged model. Only the network
        // failure shows a message; the other two stop without one.
        if (!NetWorkManager.isNetworkValid(mContext)) {
            ToastUtil.show(R.string.network_error);
        } else {
            if (ActivityController.checkAuthorization(mContext)) {
                final UserActivityModel item = (UserActivityModel) v.getTag();
                if (item != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // isFollowed is read before the button is switched, so the error path can
                        // restore the exact earlier state.
                        final boolean isFollowed = followsIds.contains(item.user.id);
                        jsonObject.put("user_id", String.valueOf(item.user.id));
                        // The body always asks to follow; isFollowed is used only to undo the
                        // button on failure.
                        jsonObject.put("follow_type", "follow");
                        final TextView followedTextView = (TextView) v;
                        // The button shows "followed" at once, before the server answers.
                        updateFollowView(followedTextView, item, true);
                        JSONRequest request = AppClientManager.postRequest("follows.json", jsonObject, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                ToastUtil.show("关注成功！");
                                MobclickAgentUtil.onEvent("follow_by_recommend");
                                // This adapter receives its own FollowEvent, which adds the user
                                // id to its followed set.
                                EventBus.getDefault().post(new UserProfileUpdate());
                                EventBus.getDefault().post(new FollowEvent(true, item.user.id));
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                LogUtils.d("follows.json---error" + volleyError.getMessage());
                                updateFollowView(followedTextView, item, isFollowed);
                            }
                        });
                        AppClientManager.addToRequestQueue(request);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Applies a favorite change to the first entry that has this id and a different flag, moving
     * favorites_count by one. Example: count 5, flag false and event state true give 6 and true;
     * the same event again finds the flags equal and changes nothing. The list is redrawn even
     * when nothing matched.
     */
    public void onEvent(TripCollectStateUpdate event) {
        LogUtils.d("TripCollectStateUpdate " + event.state);
        if (getContents() != null) {
            for (UserActivityModel model : getContents()) {
                if (model.id == event.id && model.current_user_favorited != event.state) {
                    if (event.state) {
                        model.favorites_count++;
                    } else {
                        model.favorites_count--;
                    }
                    model.current_user_favorited = event.state;
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Same rule for likes; for example, likesCount 10 with liked true and an event state of false
     * becomes 9 and false.
     */
    public void onEvent(TripLikeStateUpdate event) {
        LogUtils.d("TripLikeStateUpdate " + event.state);
        if (getContents() != null) {
            for (UserActivityModel model : getContents()) {
                if (model.id == event.id && model.current_user_liked != event.state) {
                    if (event.state) {
                        model.likesCount++;
                    } else {
                        model.likesCount--;
                    }
                    model.current_user_liked = event.state;
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first entry with the deleted id. It removes through the iterator so the
     * list can change during the loop.
     */
    public void onEvent(TripDelete event) {
        LogUtils.d("TripDelete ");
        if (getContents() != null) {
            for (Iterator<UserActivityModel> it = getContents().iterator(); it.hasNext(); ) {
                UserActivityModel model = it.next();
                if (model.id == event.id) {
                    it.remove();
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Refreshing a single entry by id is left to the base class's updateUserActivityById.
     */
    public void onEvent(TripStatusUpdate event) {
        updateUserActivityById(event.id);
    }

    /**
     * Replaces the entry with the same id by the incoming model. First it copies the list's like,
     * comment and favorite counts and current-user flags into that model, so those locally kept
     * values survive while every other field comes from the event. The incoming object is itself
     * changed and then stored. A null or empty list, or no match, leaves everything as it is and
     * skips the redraw.
     */
    public void onEvent(UserActivityModel event) {
        LogUtils.d("UserActivityModel");
        List<UserActivityModel> datas = getContents();
        if (datas != null && datas.size() != 0) {
            int size = datas.size();
            int index = -1;
            for (int i = 0; i < size; i++) {
                UserActivityModel model = datas.get(i);
                if (model.id == event.id) {
                    event.likesCount = model.likesCount;
                    event.commentsCount = model.commentsCount;
                    event.current_user_liked = model.current_user_liked;
                    event.current_user_commented = model.current_user_commented;
                    event.favorites_count = model.favorites_count;
                    event.current_user_favorited = model.current_user_favorited;
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                datas.set(index, event);
                notifyDataSetChanged();
                LogUtils.d("replace:" + index);
            }
        }

    }

    /**
     * Keeps the followed-user ids in step with follow changes from anywhere, then redraws so the
     * rows can reflect them.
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
