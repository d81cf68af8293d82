/*
 * Static helpers that open the app's screens from any caller. Most of them build an explicit
 * Intent for one target screen, pack their arguments into a Bundle under fixed string keys, and
 * start it from the given Context. Bundle keys are case-sensitive and differ between screens, so
 * each key here must match exactly what its target reads. A few helpers are gated on login through
 * checkAuthorization, which opens the login screen as a side effect. Overloads usually forward to
 * a fuller variant and supply default values. No state is kept between calls.
 */
package com.bradalor.inspiration.activities.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.AlbumActivity;
import com.bradalor.inspiration.activities.WebActivity;
import com.bradalor.inspiration.activities.card.CardDetailActivity;
import com.bradalor.inspiration.activities.card.CardListActivity;
import com.bradalor.inspiration.activities.card.DestinationCategoryActivity;
import com.bradalor.inspiration.activities.image.SingleImageActivity;
import com.bradalor.inspiration.activities.image.wiki.WikiSingleImageActivity;
import com.bradalor.inspiration.activities.login.LoginActivity;
import com.bradalor.inspiration.activities.map.MapActivity;
import com.bradalor.inspiration.activities.plan.PlanCandidateActivity;
import com.bradalor.inspiration.activities.plan.PlanDestinationSortActivity;
import com.bradalor.inspiration.activities.plan.PlanListActivity;
import com.bradalor.inspiration.activities.plan.PlanMapActivity;
import com.bradalor.inspiration.activities.plan.PlanWishActivity;
import com.bradalor.inspiration.activities.search.SearchActivity;
import com.bradalor.inspiration.activities.search.SearchDestinationActivity;
import com.bradalor.inspiration.activities.search.SearchUserActivity;
import com.bradalor.inspiration.activities.search.SearchUserActivityActivity;
import com.bradalor.inspiration.activities.share.TripShareActivity;
import com.bradalor.inspiration.activities.trip.TripDetailActivity;
import com.bradalor.inspiration.activities.trip.TripFilterActivity;
import com.bradalor.inspiration.activities.trip.TripListActivity;
import com.bradalor.inspiration.activities.user.EditUserActivity;
import com.bradalor.inspiration.activities.user.PeopleActivity;
import com.bradalor.inspiration.activities.user.UserFansActivity;
import com.bradalor.inspiration.activities.user.trip.CreateTripActivity;
import com.bradalor.inspiration.activities.user.trip.TripTagsActivity;
import com.bradalor.inspiration.activities.wiki.DestinationWikiDetailActivity;
import com.bradalor.inspiration.activities.wiki.WikiAttractionMapActivity;
import com.bradalor.inspiration.activities.wiki.WikiListActivity;
import com.bradalor.inspiration.activities.wiki.WikiRelatedContentActivity;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.model.V1.Category;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.V1.destination.District;
import com.bradalor.inspiration.model.V1.destination.InspirationCategory;
import com.bradalor.inspiration.model.V2.MapPoint;
import com.bradalor.inspiration.model.V2.PlanDestination;
import com.bradalor.inspiration.model.V2.PlanPoint;
import com.bradalor.inspiration.model.V2.WikiDestination;
import com.bradalor.inspiration.model.V2.wiki.PageObject;
import com.bradalor.inspiration.model.V2.wiki.WikiPhoto;
import com.bradalor.inspiration.model.V2.wiki.WikiSection;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 集中管理页面跳转
 */
public class ActivityController {

	/**
	 * Uses the application instance instead of a caller's context, so it can be called anywhere
	 * without arguments. When the network is not valid it shows the network_error toast before
	 * returning false, so callers don't need their own message.
	 */
	public static boolean isNetWorkConnected() {
		boolean isConnected = NetWorkManager.isNetworkValid(MyApplication.getInstance());
		if (!isConnected) ToastUtil.show(R.string.network_error);
		return isConnected;
	}

    /**
     * 判断用户是否登录，未登录时打开登录页
     */
	public static boolean checkAuthorization(Context activity) {
        // Returns true and starts nothing when logged in. Otherwise it starts the login screen and
        // returns false, so callers should only continue with gated navigation on true, as the
        // openCreateTripActivity overloads do.
        boolean isLogin = UserManager.getInstance().isLogined();
        if (!isLogin) {
            Intent intent = new Intent(activity, LoginActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets the login screen start even when the given Context is
            // not an Activity, such as an application context, which cannot otherwise start
            // activities.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        return isLogin;
    }

    /**
     * 打开用户页面（这里不区分打开自己的还是别人的）
     */
    public static void openPeopleActivity(Context activity, long user_id) {
        // The id goes under the uppercase key "USER_ID". openUserFansActivity uses "userId"
        // instead, and because keys are case-sensitive the two cannot be swapped.
        Intent intent = new Intent(activity, PeopleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("USER_ID", user_id);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 打开目的地页面
     */
    public static void openCardCategoryActivity(Context activity,
                                                Destination item,
                                                boolean needDisplaySuffix,
                                                int index) {
        // Fullest variant. The shorter overloads chain into it: openCardCategoryActivity(ctx,
        // dest) calls (ctx, dest, true), which calls (ctx, dest, true, 0). So by default the
        // suffix is shown and openIndex is 0.
        Intent intent = new Intent(activity,
                DestinationCategoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("destination", item);
        bundle.putBoolean("needDisplaySuffix", needDisplaySuffix);
        bundle.putInt("openIndex", index);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Keeps needDisplaySuffix at true and forwards the caller's index unchanged.
     */
    public static void openCardCategoryActivity(Context activity,
                                                Destination item, int index) {
        openCardCategoryActivity(activity, item, true, index);
    }

    /**
     * Forwards with openIndex fixed at 0.
     */
    public static void openCardCategoryActivity(Context activity,
                                                Destination item,
                                                boolean needDisplaySuffix) {
        openCardCategoryActivity(activity, item, needDisplaySuffix, 0);
    }

    public static void openCardCategoryActivity(Context activity,
                                                Destination item) {
        // Goes through the three-argument overload, so it ends with needDisplaySuffix true and
        // openIndex 0.
        openCardCategoryActivity(activity, item, true);
    }

    /**
     * 打开卡片列表
     */
    public static void openCardListActivity(Context activity, InspirationCategory item) {
        Intent intent = new Intent(activity, CardListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("InspirationCategory", item);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * This variant sets only "url". The "title" key is absent, so Bundle.getString("title") on the
     * receiving side yields null.
     */
    public static void openWebView(Context activity, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Same target and "url" key as the one-argument overload, plus a "title" extra.
     */
    public static void openWebView(Context activity, String title, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Opens TripFilterActivity with four filter keys at once. month arrives as an int but is
     * stored with putLong, so it must be read back as a long. This matches how
     * openTripListActivityByMonth stores "month".
     */
    public static void openTripListActivity (Context activity, long inspiration_activity_id, long district_id, long category_id, int month) {
        Intent intent = new Intent(activity, TripFilterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("inspiration_activity_id", inspiration_activity_id);
        bundle.putLong("district_id", district_id);
        bundle.putLong("category_id", category_id);
        bundle.putLong("month", month);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Sets only title, category_id and hiddenRight. The other filter keys used by the sibling
     * helpers stay absent from the bundle.
     */
    public static void openTripListActivityByCategoryId(Context activity, long id, String name, boolean hiddenRight) {
        Intent intent = new Intent(activity, TripFilterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", name);
        bundle.putLong("category_id", id);
        bundle.putBoolean("hiddenRight", hiddenRight);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Forwards with hiddenRight set to false.
     */
    public static void openTripListActivityByCategoryId(Context activity, long id, String name) {
        openTripListActivityByCategoryId(activity, id, name, false);
    }

    /**
     * month is already a long here, so "month" has the same stored type as in
     * openTripListActivity.
     */
    public static void openTripListActivityByMonth(Context activity, long month, String name) {
        Intent intent = new Intent(activity, TripFilterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", name);
        bundle.putLong("month", month);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void openTripListActivityByDistrictId(Context activity, long district_id, String name, MapPoint mapPoint) {
        Intent intent = new Intent(activity, TripFilterActivity.class);
        Bundle bundle = new Bundle();
        // Appends the fixed suffix "游记" to name. For name "Kyoto" the title is "Kyoto游记", and a
        // null name gives "null游记" through Java string concatenation. The POI variant below uses
        // name unchanged.
        bundle.putString("title", name + "游记");
        bundle.putLong("district_id", district_id);
        bundle.putParcelable("map_point", mapPoint);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Same shape as the district variant, but keyed by "poi_id" and without the title suffix. The
     * map point goes under "map_point" in both.
     */
    public static void openTripListActivityByPOIId(Context activity, long poi_id, String name, MapPoint mapPoint) {
        Intent intent = new Intent(activity, TripFilterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", name);
        bundle.putLong("poi_id", poi_id);
        bundle.putParcelable("map_point", mapPoint);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Only "inspiration_activity_id" is set, with no title, unlike the other filter helpers.
     */
    public static void openTripListActivityByInspirationActivityId(Context activity, long inspiration_activity_id) {
        Intent intent = new Intent(activity, TripFilterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("inspiration_activity_id", inspiration_activity_id);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Precondition: photos must actually be an ArrayList, because the cast in
     * putParcelableArrayList throws ClassCastException for other List types. The same holds for
     * every helper here that passes a List this way. position is stored as given and is not
     * checked against photos.size().
     */
    public static void openImageViewActivity(Context activity, List<Photo> photos, int position) {
        Intent intent = new Intent(activity, SingleImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("current_position", position);
        bundle.putParcelableArrayList("photos", (ArrayList<? extends Parcelable>) photos);
        intent.putExtras(bundle);
        // The cast on the next line requires activity to be an Activity. With a plain Context the
        // screen is already started before that cast throws. overridePendingTransition must follow
        // startActivity so the fade applies to this launch in place of the default animation.
        activity.startActivity(intent);
        ((Activity)activity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Mirrors openImageViewActivity with the same keys, but for WikiPhoto lists and
     * WikiSingleImageActivity.
     */
    public static void openWikiImageViewActivity(Context activity, List<WikiPhoto> photos, int position) {
        Intent intent = new Intent(activity, WikiSingleImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("current_position", position);
        bundle.putParcelableArrayList("photos", (ArrayList<? extends Parcelable>) photos);
        intent.putExtras(bundle);
        // Same ordering and Activity-cast requirement as in openImageViewActivity.
        activity.startActivity(intent);
        ((Activity)activity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }



    /**
     * When not logged in, checkAuthorization starts the login screen and this method returns
     * without opening CreateTripActivity. Nothing resumes afterwards, so the user has to trigger
     * creation again after logging in.
     */
    public static void openCreateTripActivity(Context activity, UserActivityModel activityModel) {
        if (checkAuthorization(activity)){
            Intent intent = new Intent(activity, CreateTripActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("USERACTIVITY", activityModel);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Same login gate and "USERACTIVITY" key as the first overload, plus "localTripId".
     */
    public static void openCreateTripActivity(Context activity, UserActivityModel activityModel, long localTripId) {
        if (checkAuthorization(activity)){
            Intent intent = new Intent(activity, CreateTripActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("USERACTIVITY", activityModel);
            bundle.putLong("localTripId", localTripId);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Same login gate and "USERACTIVITY" key, plus a District under "district".
     */
    public static void openCreateTripActivity(Context activity, UserActivityModel activityModel, District district) {
        if (checkAuthorization(activity)){
            Intent intent = new Intent(activity, CreateTripActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("USERACTIVITY", activityModel);
            bundle.putParcelable("district", district);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * target_type is only put when non-null, so a null leaves the key absent rather than present
     * with a null value. title is not placed in the bundle.
     */
    public static void openCardDetailActivity(Context activity,String title,long cardId, String target_type) {
        Intent intent = new Intent(activity, CardDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("cardId", cardId);
        if (target_type != null) {
            bundle.putString("target_type", target_type);
        }
        intent.putExtras(bundle);
        // NEW_TASK allows this to be started from a non-Activity context, as in
        // checkAuthorization.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Same as the four-argument overload, except activityCollectionId is always stored, even when
     * it is 0.
     */
    public static void openCardDetailActivity(Context activity,String title,long cardId, String target_type, long activityCollectionId) {
        Intent intent = new Intent(activity, CardDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("cardId", cardId);
        bundle.putLong("activityCollectionId", activityCollectionId);
        if (target_type != null) {
            bundle.putString("target_type", target_type);
        }
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Passes the whole model under "UserActivity". The overload below passes only an id under
     * "user_activity_id", so exactly one of the two keys is set per launch.
     */
    public static void openTripShareActivity(Context activity, UserActivityModel userActivityModel) {
        Intent intent = new Intent(activity, TripShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable("UserActivity", userActivityModel);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Id-only form of the share launch. Like the model form, it also uses NEW_TASK, set before the
     * extras.
     */
    public static void openTripShareActivity(Context activity, long user_activity_id) {
        Intent intent = new Intent(activity, TripShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putLong("user_activity_id", user_activity_id);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Single-item form that passes only "userActivityId". The overload below passes a list
     * instead.
     */
    public static void openTripDetailActivity(Context activity, long id) {
        Intent intent = new Intent(activity, TripDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("userActivityId", id);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * List form: the screen gets the whole list under "useractivitys" plus select_index, which is
     * not range-checked here. The list must be an ArrayList for the cast.
     */
    public static void openTripDetailActivity(Context activity,String title,int select_index,List<UserActivityModel> userActivityModels){
    	Intent intent = new Intent(activity, TripDetailActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("title", title);
    	bundle.putInt("select_index", select_index);
    	bundle.putParcelableArrayList("useractivitys",(ArrayList<? extends Parcelable>) userActivityModels);
    	intent.putExtras(bundle);
    	activity.startActivity(intent);
    }

    /**
     * userModel and hasBack are forwarded as given, with no login check here.
     */
    public static void openEditUserInfoActivity(Context activity, UserModel userModel, boolean hasBack) {
        Intent intent=new Intent(activity,EditUserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("UserModel", userModel);
        bundle.putBoolean("hasBack", hasBack);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Defaults otherUser to false and gender to 2. i is stored under the key "position".
     */
    public static void openUserFansActivity(Context activity,int i, long userId){
    	openUserFansActivity(activity, i, userId, false, 2);
    }
    
    /**
     * Full variant: all four values are stored under their own keys with no validation.
     */
    public static void openUserFansActivity(Context activity,int i, long userId,boolean otherUser,int gender){
    	Intent intent=new Intent(activity, UserFansActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putInt("position", i);
    	bundle.putBoolean("otherUser", otherUser);
    	bundle.putLong("userId", userId);
    	bundle.putInt("gender", gender);
    	intent.putExtras(bundle);
    	activity.startActivity(intent);
    }

    /**
     * q and destinationId are stored as given. A null q is stored as a null string.
     */
    public static void openSearchActivity(Context activity, String q, long destinationId) {
        Intent intent = new Intent(activity, SearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("q", q);
        bundle.putLong("destinationId", destinationId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Opens SearchUserActivityActivity. The next helper opens the separate SearchUserActivity, and
     * both pass only "q".
     */
    public static void openSearchUserActivityActivity(Context activity, String q) {
        Intent intent = new Intent(activity, SearchUserActivityActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("q", q);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Same "q" key as the helper above, but with SearchUserActivity as the target.
     */
    public static void openSearchUserActivity(Context activity, String q) {
        Intent intent = new Intent(activity, SearchUserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("q", q);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * The id is stored under "albumId".
     */
    public static void openAlbumActivity(Context activity, long id) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("albumId", id);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * categories go under "tags" and must be an ArrayList for the cast.
     */
    public static void openTripTagActivity(Context activity, List<Category> categories) {
        Intent intent = new Intent(activity, TripTagsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("tags", (ArrayList<? extends Parcelable>) categories);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * removed_points must be an ArrayList for the cast. It is stored next to destination_id.
     */
    public static void openCandidateActivity(Context mContext, long destination_id, List<PlanPoint> removed_points) {
        Intent intent = new Intent(mContext, PlanCandidateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("destination_id",destination_id);
        bundle.putParcelableArrayList("removed_points", (ArrayList<? extends Parcelable>) removed_points);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Same shape as openCandidateActivity, but with the list under "invalid_points" and
     * PlanWishActivity as the target.
     */
    public static void openPlanWishActivity(Context mContext, long destination_id, List<PlanPoint> invalid_points) {
        Intent intent = new Intent(mContext, PlanWishActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("destination_id",destination_id);
        bundle.putParcelableArrayList("invalid_points", (ArrayList<? extends Parcelable>) invalid_points);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * The destinations list must be an ArrayList for the cast. destination_id goes under the same
     * key as the other plan helpers.
     */
    public static void openPlanDestinationActivity(Context mContext, long destination_id,List<PlanDestination> destinations) {
        Intent intent = new Intent(mContext, PlanDestinationSortActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("destination_id",destination_id);
        bundle.putParcelableArrayList("destinations", (ArrayList<? extends Parcelable>) destinations);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * displayDayIndex is forwarded unchecked next to destination_id.
     */
    public static void openDestinationPlanMapActivity(Context mContext, long destination_id, int displayDayIndex) {
        Intent intent = new Intent(mContext, PlanMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("destination_id",destination_id);
        bundle.putInt("displayDayIndex", displayDayIndex);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Opens the same PlanListActivity as openPlanListActivity, but passes only an id under
     * "select_destination_id" instead of a Destination under "destination".
     */
    public static void openPlanActivity(Context mContext, long destination_id) {
        Intent intent = new Intent(mContext, PlanListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("select_destination_id", destination_id);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * The map point goes under "point" here, while the trip filter helpers use "map_point" for the
     * same type.
     */
    public static void openMapActivity(Context mContext, MapPoint mapPoint) {
        Intent intent = new Intent(mContext, MapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("point", mapPoint);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * The section is stored under "WikiSection", with a capitalised key.
     */
    public static void openWikiMapActivity(Context mContext, WikiSection section) {
        Intent intent = new Intent(mContext, WikiAttractionMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("WikiSection", section);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Passes the full Destination plus showAddPlan. The id-only entry is openPlanActivity.
     */
    public static void openPlanListActivity(Context mContext, Destination item, boolean showAddPlan) {
        Intent intent = new Intent(mContext, PlanListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("destination", item);
        bundle.putBoolean("showAddPlan", showAddPlan);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Opens SearchDestinationActivity, despite the method name, with the destination under
     * "destination".
     */
    public static void openDestinationActivity(Context mContext, Destination destination) {
        Intent intent = new Intent(mContext,SearchDestinationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("destination",destination);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Opens TripListActivity rather than TripFilterActivity, keyed by parent_district_id and
     * userId.
     */
    public static void openUserTripListActivity(Context mContext, String title,long parent_district_id, long userId) {
        Intent intent = new Intent(mContext,TripListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("parent_district_id", parent_district_id);
        bundle.putLong("userId", userId);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * currentPage is stored as given next to the "wiki_destination" object.
     */
    public static void openWikiDetailActivity(Context mContext, WikiDestination destination, int currentPage) {
        Intent intent = new Intent(mContext, DestinationWikiDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("wiki_destination", destination);
        bundle.putInt("currentPage", currentPage);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Uses the same "wiki_destination" key as openWikiDetailActivity, but WikiListActivity is the
     * target and no page index is passed.
     */
    public static void openWikiActivity(Context mContext, WikiDestination destination) {
        Intent intent = new Intent(mContext, WikiListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("wiki_destination",destination);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * The pageObject and the showMenu flag are forwarded unchanged.
     */
    public static void openWikiRelatedContentActivity(Context mContext, PageObject pageObject, boolean showMenu) {
        Intent intent = new Intent(mContext, WikiRelatedContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("pageObject",pageObject);
        bundle.putBoolean("showMenu", showMenu);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
