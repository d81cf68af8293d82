/*
 * Shows a user's profile as a list header above a paged list of that user's activities, and lets
 * the viewer follow or unfollow them. onViewCreated reads the user id from the arguments, builds
 * the header, then starts two independent requests: the profile, which fills the header, and the
 * first page of activities via firstLoad. Each page of activities triggers a second request for
 * like and comment statuses, which are merged into the models by id. A TripStatusUpdate event
 * repeats that status request for every loaded item.
 */
package com.bradalor.inspiration.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.adapter.UserActivityAdapter;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.object.JSONRequest;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.base.fragment.RefreshFragment;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.StatusModel;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.event.TripStatusUpdate;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.ToastUtil;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PeopleFragment extends RefreshFragment {

    /**
     * Argument key for the profiled user's id; a Bundle given to the second newInstance must carry
     * it as a long, or the id reads as 0.
     */
    public static final String USER_ID = "USER_ID";
    private View headerLayout;
    private TextView userNameView, userDescView, followedView;
    private ImageView userGenderView;
    private CircleImageView userImageView;
    private UserModel userModel;
    private UserActivityAdapter mAdapter;
    /**
     * Set in onViewCreated and used in every request for this user and in their tags, e.g.
     * "getUserProfiles42".
     */
    private long user_id;

    public static PeopleFragment newInstance(long user_id) {
        PeopleFragment peopleFragment = new PeopleFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(USER_ID, user_id);
        peopleFragment.setArguments(bundle);
        return peopleFragment;
    }

    public static PeopleFragment newInstance(Bundle bundle) {
        PeopleFragment peopleFragment = new PeopleFragment();
        peopleFragment.setArguments(bundle);
        return peopleFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        user_id = getArguments().getLong(USER_ID);
        // Inflated without a parent; the view is attached only through addHeaderView below.
        headerLayout = getActivity().getLayoutInflater().inflate(R.layout.layout_user_header_view, null);
        userNameView = (TextView) headerLayout.findViewById(R.id.user_name);
        userDescView = (TextView) headerLayout.findViewById(R.id.user_desc);
        followedView = (TextView) headerLayout.findViewById(R.id.followed);
        userGenderView = (ImageView) headerLayout.findViewById(R.id.genderView);
        userImageView = (CircleImageView) headerLayout.findViewById(R.id.profile_image);

        followedView.setOnClickListener((v) -> {
            onFollowedViewClick();
        });

        // The header is added before setAdapter, which older ListView versions require.
        getListView().addHeaderView(headerLayout);

        mandatoryHidenEmptyView();

        mAdapter = new UserActivityAdapter(getActivity(), null);
        mAdapter.setNeedShowUserHeader(false);
        getListView().setAdapter(mAdapter);
        getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_padding));
        getListView().setHeaderDividersEnabled(false);
        getListView().setFooterDividersEnabled(false);

        // The profile and the first page load in parallel, and either may finish first.
        getUserProfiles();
        firstLoad();
    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    private void getUserProfiles() {
        // A failed profile request is ignored: the header stays unfilled and the follow button
        // does nothing, since onFollowedViewClick needs userModel.
        ObjectRequest<UserModel> objectRequest = AppClientManager.getUserProfiles(user_id,
                new Response.Listener<UserModel>() {
                    @Override
                    public void onResponse(UserModel userModel) {
                        PeopleFragment.this.userModel = userModel;
                        fillUserInfo();
                    }
                }, new ObjectRequest.ObjectErrorListener<UserModel>() {
                    @Override
                    public void onRequestError(VolleyError volleyError, boolean isCache) {

                    }
                }
        );
        AppClientManager.addToRequestQueue(objectRequest, "getUserProfiles" + user_id);
    }

    /**
     * Toggles follow state optimistically: the button flips before the request is sent and flips
     * back on error. Nothing happens until the profile has loaded, and the call returns early when
     * there is no network or ActivityController.checkAuthorization returns false.
     */
    public void onFollowedViewClick() {
        // 关注or取消关注
        if (userModel != null) {
            if (!NetWorkManager.isNetworkValid(getActivity())) {
                ToastUtil.show(R.string.network_error);
                return;
            }
            if (ActivityController.checkAuthorization(getActivity())) {
                try {
                    // The state before the click is captured once; the callbacks use it to pick
                    // the toast and to restore the button. Example: an unfollowed user sends
                    // follow_type "follow", shows the followed look at once, and reverts to
                    // unfollowed if the request fails.
                    boolean isFollowed = userModel.followed;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_id", String.valueOf(userModel.id));
                    jsonObject.put("follow_type", isFollowed ? "unfollow" : "follow");
                    updateFollowView(!isFollowed);
                    JSONRequest jsonRequest = AppClientManager.postRequest("follows.json",
                            jsonObject, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Only a new follow is confirmed with a toast; unfollowing
                                    // succeeds silently.
                                    if (!isFollowed) {
                                        ToastUtil.show("关注成功！");
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    LogUtils.d("follows.json---error" + error.getMessage());
                                    updateFollowView(isFollowed);
                                }
                            });
                    AppClientManager.addToRequestQueue(jsonRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Also writes the state into userModel.followed, so the next click reads the state now shown.
     */
    public void updateFollowView(boolean isFollowed) {
        if (userModel != null) {
            userModel.followed = isFollowed;
            // The pronoun comes from the gender code: 0 and 1 pick the gendered pronouns, anything
            // else keeps "TA". Example: gender 1, not followed, shows "关注他".
            String gender = "TA";
            switch (userModel.gender) {
                case 0:
                    gender = "她";
                    break;
                case 1:
                    gender = "他";
                    break;
            }
            followedView.setText(userModel.followed ? "已关注" : String.format("关注%s", gender));
            followedView.setBackgroundResource(userModel.followed ? R.drawable.gray_stroke : R.drawable.blue_stroke);
            followedView.setTextColor(getResources().getColor(userModel.followed ? R.color.unfollowed_text_color : R.color.followed_text_color));
            // Padding is set again after setBackgroundResource, because replacing a background
            // drawable can reset the view's padding to the drawable's own.
            followedView.setPadding(getResources().getDimensionPixelSize(R.dimen.default_padding),
                    getResources().getDimensionPixelSize(R.dimen.default_small_padding),
                    getResources().getDimensionPixelSize(R.dimen.default_padding),
                    getResources().getDimensionPixelSize(R.dimen.default_small_padding));
        }
    }

    private void fillUserInfo() {
        if (null != userModel) {
            setTitle(userModel.name);
            ImageLoaderUtils.displayPic(userModel.photoUrl, userImageView);
            userNameView.setText(userModel.name);
            // Example: 3 followings and 12 followers render as "关注3，粉丝12".
            userDescView.setText(String.format("关注%d，粉丝%d", userModel.followings_count, userModel.followers_count));
            setTitle(userModel.name);
            updateFollowView(userModel.followed);
            // 0 marks no icon; only codes 0 and 1 map to a drawable, so any other code hides the
            // gender view.
            int genderResId = 0;
            switch (userModel.gender) {
                case 0:
                    genderResId = R.drawable.gender_w;
                    break;
                case 1:
                    genderResId = R.drawable.gender_m;
                    break;
            }
            if (genderResId > 0) {
                userGenderView.setBackground(getResources().getDrawable(genderResId));
                userGenderView.setVisibility(View.VISIBLE);
            } else {
                userGenderView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void loadData() {
        getTextModelData();
    }

    /**
     * Requests page mPageIndex of the user's activities. For page 1 the adapter is cleared before
     * sending and the contents are replaced on response; later pages append.
     */
    private void getTextModelData() {

        ObjectArrayRequest<UserActivityModel> feedModelObjectArrayRequest = AppClientManager.getUserTripByUserId(user_id, mPageIndex, new ObjectArrayRequest.ObjectArrayListener<UserActivityModel>() {
            @Override
            public void onResponse(List<UserActivityModel> feedModels) {
                List<Long> objectIds = new ArrayList<>();
                for (UserActivityModel model : feedModels) {
                    objectIds.add(model.id);
                }
                // Statuses are requested before the page reaches the adapter, but their response
                // is asynchronous, so the merge and its notify happen afterwards.
                getStatuses(objectIds, feedModels);
                if (mPageIndex == 1) {
                    mAdapter.setContents(feedModels);
                } else {
                    mAdapter.addAll(feedModels);
                }
                mAdapter.notifyDataSetChanged();
                // A full page means more may follow, and a shorter or null page ends paging.
                // Example: if DEFAULT_LOAD_ITEM_COUNT is 10, a page of 10 keeps hasMoreData true
                // and a page of 7 sets it false.
                hasMoreData = (feedModels != null && feedModels.size() == DEFAULT_LOAD_ITEM_COUNT);
                loadDataComplete(hasMoreData);
                // The index advances only on a successful response; a failed request leaves it
                // unchanged.
                mPageIndex++;
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<UserActivityModel>() {
            @Override
            public void onRequestError(VolleyError volleyError, boolean isCache) {
                loadDataComplete(false);
            }
        });

        // Clearing happens before the request is queued, so a refresh empties the list even if the
        // request then fails.
        if (mAdapter != null && mPageIndex == 1) {
            mAdapter.resetData();
        }
        AppClientManager.addToRequestQueue(feedModelObjectArrayRequest, "get_trip_by_is_text" + user_id);
    }

    /**
     * @param objectIds      UserActivity id
     * @param userActivities 对象
     */
    private void getStatuses(List<Long> objectIds, List<UserActivityModel> userActivities) {
        // Skips the request when there are no ids or no models to update.
        if (objectIds.size() == 0 || userActivities == null) return;
        // All ids go in one query, e.g. ids 5 and 9 give target_ids=5,9; every status request
        // shares one tag.
        ObjectArrayRequest<StatusModel> statusModelObjectArrayRequest = AppClientManager.getUserActivityStatus("statuses.json?target_type=UserActivity&target_ids=" + TextUtils.join(",", objectIds), new ObjectArrayRequest.ObjectArrayListener<StatusModel>() {
            @Override
            public void onResponse(List<StatusModel> statuses) {
                if (statuses != null && userActivities != null) {
                    // Each activity takes the status with the same id, and the inner loop stops at
                    // the first match; activities with no matching status keep their current
                    // counts and flags.
                    for (UserActivityModel userActivity : userActivities) {
                        for (StatusModel status : statuses) {
                            if (status.id == userActivity.id) {
                                userActivity.likesCount = status.likes_count;
                                userActivity.commentsCount = status.comments_count;
                                userActivity.current_user_liked = status.current_user_liked;
                                userActivity.current_user_commented = status.current_user_commented;
                                break;
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, new ObjectArrayRequest.ObjectArrayErrorListener<StatusModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean isCache) {
            }
        });
        AppClientManager.addToRequestQueue(statusModelObjectArrayRequest, "get_status_from_home");
    }

    /**
     * Clears the adapter's like and comment flags, then fetches statuses again for every loaded
     * item and merges them as a new page would.
     */
    public void onEvent(TripStatusUpdate event) {
        if (mAdapter != null && mAdapter.getContents() != null && mAdapter.getContents().size() > 0) {
            mAdapter.resetLikeAndCommentFlag();
            List<Long> objectIds = new ArrayList<>();
            for (UserActivityModel model : mAdapter.getContents()) {
                objectIds.add(model.id);
            }
            getStatuses(objectIds, mAdapter.getContents());
        }
    }
}
