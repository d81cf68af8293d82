/*
 * Static helpers that open the app's screens, plus two gate checks for network and login. Each
 * opener builds an explicit Intent for one screen, fills a Bundle of typed extras under fixed
 * string keys, and calls startActivity on the Context it is given. Many overloads only fill in
 * defaults, such as a dayId of 0, and pass the call to a fuller overload. The create-trip openers
 * call checkAuthorization first, so a user who is not logged in is sent to the login screen. The
 * class keeps no state; the checks read the application and user-manager singletons.
 */
package com.bradalor.inspiration.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activities.AlbumActivity;
import com.bradalor.inspiration.activities.WebActivity;
import com.bradalor.inspiration.activities.card.CardCategoryActivity;
import com.bradalor.inspiration.activities.card.CardDetailActivity;
import com.bradalor.inspiration.activities.card.CardListActivity;
import com.bradalor.inspiration.activities.card.DestinationCategoryActivity;
import com.bradalor.inspiration.activities.card.GoogleSearchCardActivity;
import com.bradalor.inspiration.activities.card.SearchCardActivity;
import com.bradalor.inspiration.activities.image.SingleImageActivity;
import com.bradalor.inspiration.activities.image.wiki.WikiSingleImageActivity;
import com.bradalor.inspiration.activities.login.LoginActivity;
import com.bradalor.inspiration.activities.map.MapActivity;
import com.bradalor.inspiration.activities.search.SearchActivity;
import com.bradalor.inspiration.activities.search.v1.SearchUserActivity;
import com.bradalor.inspiration.activities.search.v1.SearchUserActivityActivity;
import com.bradalor.inspiration.activities.share.TripShareActivity;
import com.bradalor.inspiration.activities.trip.TripDetailActivity;
import com.bradalor.inspiration.activities.trip.TripFilterActivity;
import com.bradalor.inspiration.activities.trip.TripListActivity;
import com.bradalor.inspiration.activities.user.EditUserActivity;
import com.bradalor.inspiration.activities.user.PeopleActivity;
import com.bradalor.inspiration.activities.user.UserFansActivity;
import com.bradalor.inspiration.activities.user.trip.CreateTripActivity;
import com.bradalor.inspiration.activities.user.trip.TripTagsActivity;
import com.bradalor.inspiration.activities.v2.destination.DestinationYellowPageActivity;
import com.bradalor.inspiration.activities.v2.destination.HomeDestinationActivity;
import com.bradalor.inspiration.activities.v2.destination.SearchDestinationActivity;
import com.bradalor.inspiration.activities.v2.destination.SubDestinationActivity;
import com.bradalor.inspiration.activities.v2.plan.ClassicsPlanActivity;
import com.bradalor.inspiration.activities.v2.plan.PlanListActivity;
import com.bradalor.inspiration.activities.v2.plan.PlanMapActivity;
import com.bradalor.inspiration.activities.v2.plan.PlanWishActivity;
import com.bradalor.inspiration.activities.v2.plan.SortPlanListActivity;
import com.bradalor.inspiration.activities.v2.wiki.DestinationWikiDetailActivity;
import com.bradalor.inspiration.activities.v2.wiki.WikiAttractionMapActivity;
import com.bradalor.inspiration.activities.v2.wiki.WikiListActivity;
import com.bradalor.inspiration.activities.v2.wiki.WikiRelatedContentActivity;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.model.V1.Category;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.V1.destination.District;
import com.bradalor.inspiration.model.V1.destination.InspirationCategory;
import com.bradalor.inspiration.model.V1.plan.PlanModel;
import com.bradalor.inspiration.model.V2.MapPoint;
import com.bradalor.inspiration.model.V2.plan.PlanDay;
import com.bradalor.inspiration.model.V2.plan.PlanPoint;
import com.bradalor.inspiration.model.V2.wiki.PageObject;
import com.bradalor.inspiration.model.V2.wiki.WikiDestination;
import com.bradalor.inspiration.model.V2.wiki.WikiPhoto;
import com.bradalor.inspiration.model.V2.wiki.WikiSection;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.ToastUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields and only static methods. Each extra's key string must match the key the target
 * screen reads, because Bundle lookups use the exact, case-sensitive key.
 */
public class ActivityController {

    /**
     * Uses the application instance rather than a caller's Context, so it can run anywhere. It
     * shows a toast only when the network is down and returns the same flag, so a caller can
     * simply stop when it gets false.
     */
    public static boolean isNetWorkConnected() {
        boolean isConnected = NetWorkManager.isNetworkValid(MyApplication.getInstance());
        if (!isConnected) {
            ToastUtil.show(R.string.network_error);
        }
        return isConnected;
    }

    /**
     * Returns the current login state. On false it also starts LoginActivity as a side effect, so
     * callers should just abandon their own action. FLAG_ACTIVITY_NEW_TASK lets this start from a
     * Context that is not an Activity.
     */
    public static boolean checkAuthorization(Context activity) {
        boolean isLogin = UserManager.getInstance().isLogined();
        if (!isLogin) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        return isLogin;
    }

    /**
     * 打开用户个人详情页
     */
    public static void openPeopleActivity(final Context activity, long user_id) {
        // The key is the uppercase "USER_ID". openUserFansActivity uses "userId" for its own
        // extras, and the two are not interchangeable.
        Intent intent = new Intent(activity, PeopleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("USER_ID", user_id);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 跳转到灵感分类
     */
    public static void openCardCategoryActivity(Context activity, Destination item,boolean needDisplaySuffix, int index) {
        // Passes item.name, item.id and a dayId of 0 to the title/destinationId/dayId overload
        // near the end of the class. That overload opens CardCategoryActivity. Both fields are
        // read directly, so item must not be null.
        openCardCategoryActivity(activity,item.name,item.id,0);
    }
    public static void openCardCategoryActivity(Context activity, Destination item,boolean needDisplaySuffix) {
        // Forwards with an index of 0. The call openCardCategoryActivity(ctx, item) therefore goes
        // 2-arg, then 3-arg with true, then 4-arg with 0, then the String overload with item.name,
        // item.id and 0.
        openCardCategoryActivity(activity, item, needDisplaySuffix,0);
    }

    public static void openCardCategoryActivity(Context activity, Destination item) {
        openCardCategoryActivity(activity, item,true);
    }

    public static void openCardListActivity(Context activity, InspirationCategory item) {
        // Uses a dayId of 0 when the caller has no day context.
        openCardListActivity(activity,item,0);
    }
    public static void openCardListActivity(Context activity, InspirationCategory item,long dayId) {
        Intent intent = new Intent(activity, CardListActivity.class);
        Bundle bundle = new Bundle();
        // The category travels as a Parcelable under the key "InspirationCategory". The dayId goes
        // alongside it, even when it is 0.
        bundle.putParcelable("InspirationCategory", item);
        bundle.putLong("dayId",dayId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 打开Web页面
     *
     * @param activity
     * @param url
     */
    public static void openWebView(Context activity, String url) {
        // Sets only "url"; unlike the overload below, no "title" extra is present.
        Intent intent = new Intent(activity, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void openWebView(Context activity, String title, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 游记列表
     *
     * @param activity
     * @param id
     */
    public static void openTripListActivityByCategoryId(Context activity, long id, String name, boolean hiddenRight) {
        // TripFilterActivity is also opened by the month, district, POI and inspiration-activity
        // helpers. Each helper sets a different id key ("category_id", "month", "district_id",
        // "poi_id", "inspiration_activity_id"), so the key present is what differs between them in
        // the extras.
        Intent intent = new Intent(activity, TripFilterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", name);
        bundle.putLong("category_id", id);
        bundle.putBoolean("hiddenRight", hiddenRight);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
    public static void openTripListActivityByCategoryId(Context activity, long id, String name) {
        // Defaults hiddenRight to false.
        openTripListActivityByCategoryId(activity,id,name,false);
    }

    /**
     * 按月份游记
     *
     * @param activity
     * @param month
     */
    public static void openTripListActivityByMonth(Context activity,  long month, String name) {
        Intent intent = new Intent(activity, TripFilterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", name);
        // The month is stored as a long under "month". This helper puts in no map point and no
        // hiddenRight flag.
        bundle.putLong("month", month);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
    /**
     * 区域游记
     * @param activity
     * @param district_id
     * @param name
     * @param mapPoint 地区的经纬度
     */
    public static void openTripListActivityByDistrictId(Context activity, long district_id, String name, MapPoint mapPoint) {
        Intent intent = new Intent(activity, TripFilterActivity.class);
        Bundle bundle = new Bundle();
        // The title is the name with the fixed suffix "游记" appended. For example, a name of
        // "Kyoto" becomes "Kyoto游记". A null name becomes "null游记" through Java string
        // concatenation.
        bundle.putString("title", name + "游记");
        bundle.putLong("district_id", district_id);
        // A null mapPoint is still stored under the key, because Bundle accepts null Parcelable
        // values.
        bundle.putParcelable("map_point", mapPoint);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
    /**
     * 地点游记
     *
     * @param activity
     * @param poi_id
     */
    public static void openTripListActivityByPOIId(Context activity, long poi_id, String name, MapPoint mapPoint) {
        Intent intent = new Intent(activity, TripFilterActivity.class);
        Bundle bundle = new Bundle();
        // The POI title is passed unchanged, unlike the district helper, which adds a suffix.
        bundle.putString("title", name);
        bundle.putLong("poi_id", poi_id);
        bundle.putParcelable("map_point", mapPoint);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    public static void openTripListActivityByInspirationActivityId(Context activity, long inspiration_activity_id) {
        Intent intent = new Intent(activity, TripFilterActivity.class);
        Bundle bundle = new Bundle();
        // Only the id is sent, with no title or map point.
        bundle.putLong("inspiration_activity_id", inspiration_activity_id);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void openImageViewActivity(final Context activity, final List<Photo> photos, int position){
        Intent intent = new Intent(activity, SingleImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("current_position", position);
        // The cast requires photos to be an ArrayList or null; any other List type throws
        // ClassCastException. The position is the index within this list to show first.
        bundle.putParcelableArrayList("photos", (ArrayList<? extends android.os.Parcelable>) photos);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        ((Activity)activity).overridePendingTransition(android.R.anim.fade_in ,android.R.anim.fade_out);

    }

    public static void openWikiImageViewActivity(final Context activity, final List<WikiPhoto> photos, int position){
        Intent intent = new Intent(activity, WikiSingleImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("current_position", position);
        // Same rules as the Photo version: the list must be an ArrayList, and the Context must be
        // an Activity because of the fade transition.
        bundle.putParcelableArrayList("photos", (ArrayList<? extends android.os.Parcelable>) photos);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        ((Activity)activity).overridePendingTransition(android.R.anim.fade_in ,android.R.anim.fade_out);
    }

    public static void openCreateTripActivity(final Context activity, UserActivityModel activityModel){
        // When the user is not logged in, only the login screen opens and CreateTripActivity is
        // not started.
        if (checkAuthorization(activity)) {
            Intent intent = new Intent(activity, CreateTripActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("USERACTIVITY", activityModel);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public static void openCreateTripActivity(final Context activity, UserActivityModel activityModel, long localTripId){
        if (checkAuthorization(activity)) {
            Intent intent = new Intent(activity, CreateTripActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("USERACTIVITY", activityModel);
            // Identical to the two-argument form, apart from the added "localTripId" long.
            bundle.putLong("localTripId", localTripId);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public static void openCreateTripActivity(final Context activity, UserActivityModel activityModel, District district){
        if (checkAuthorization(activity)) {
            Intent intent = new Intent(activity, CreateTripActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("USERACTIVITY", activityModel);
            // Identical to the two-argument form, apart from the added "district" Parcelable.
            bundle.putParcelable("district", district);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public static void openCardDetailActivity(Context activity, long cardId,long dayId) {
        Intent intent = new Intent(activity, CardDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("cardId", cardId);
        bundle.putLong("dayId", dayId);
        intent.putExtras(bundle);
        // The new-task flag lets callers pass a non-Activity Context. Both card-detail overloads
        // and the Google card helper set it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void openGoogleCardDetailActivity(Context activity, long cardId,long dayId,String topic) {
        Intent intent = new Intent(activity, GoogleSearchCardActivity.class);
        Bundle bundle = new Bundle();
        // The cardId argument is stored under the key "destinationId", not "cardId", along with
        // dayId and topic.
        bundle.putLong("destinationId", cardId);
        bundle.putLong("dayId", dayId);
        bundle.putString("topic",topic);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
    public static void openCardDetailActivity(Context activity, long cardId) {
        // Sets no "dayId" extra at all, whereas the three-argument overload always sets one.
        Intent intent = new Intent(activity, CardDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("cardId", cardId);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
    public static void openTripShareActivity(final Context activity, final UserActivityModel userActivityModel){
        // Sends the whole model under "UserActivity". The overload below sends only the id under
        // "user_activity_id". Both set the new-task flag.
        Intent intent = new Intent(activity, TripShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable("UserActivity", userActivityModel);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
    public static void openTripShareActivity(final Context activity, final long user_activity_id){
        Intent intent = new Intent(activity, TripShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putLong("user_activity_id",user_activity_id);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
    public static void openTripDetailActivity(final Context activity, long id){
        Intent intent = new Intent(activity, TripDetailActivity.class);
        Bundle bundle = new Bundle();
        // Opens the trip by a single id stored under "userActivityId".
        bundle.putLong("userActivityId", id);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
    public static void openTripDetailActivity(final Context activity, String title, int select_index, List<UserActivityModel> userActivityModels){
        Intent intent = new Intent(activity, TripDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("select_index", select_index);
        // Sends a whole list instead of an id. The list must be an ArrayList for the cast to
        // succeed, and select_index marks which entry to show.
        bundle.putParcelableArrayList("useractivitys", (ArrayList<? extends android.os.Parcelable>) userActivityModels);

        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void openEditUserInfoActivity(final Context activity, UserModel userModel,boolean hasBack) {
        Intent intent = new Intent(activity, EditUserActivity.class);
        Bundle bundle = new Bundle();
        // hasBack is sent as its own boolean next to the parcelled user.
        bundle.putParcelable("UserModel", userModel);
        bundle.putBoolean("hasBack", hasBack);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
    public static void openUserFansActivity(final Context activity,int position,long userId){
        // Fills in false for "otherUser" and 2 for "gender".
        openUserFansActivity(activity, position, userId, false, 2);
    }
    public static void openUserFansActivity(final Context activity,int position,long userId,boolean other,int gender){
        Intent intent = new Intent(activity, UserFansActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position",position);
        bundle.putBoolean("otherUser",other);
        bundle.putLong("userId",userId);
        bundle.putInt("gender", gender);
        intent.putExtras(bundle);
        activity.startActivity(intent);

    }
    public static void openSearchActivity(final Context activity,String q,long destinationId) {
        // The query and destination id go under "q" and "destinationId".
        Intent intent = new Intent(activity, SearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("q",q);
        bundle.putLong("destinationId",destinationId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
    public static void openHomeDestinationDetailActivity(final Context activity,long destinationId){
        Intent intent = new Intent(activity, HomeDestinationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("destinationId", destinationId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
    public static void openSearchUserActivityActivity(final Context activity,String q) {
        // Uses the same "q" key as openSearchUserActivity below, but opens a different screen.
        Intent intent = new Intent(activity, SearchUserActivityActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("q",q);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void openSearchUserActivity(final Context activity,String q) {
        Intent intent = new Intent(activity, SearchUserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("q",q);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void openAlbumActivity(final Context activity,long id) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        Bundle bundle = new Bundle();
        // The id is stored as "albumId".
        bundle.putLong("albumId", id);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void openTripTagActivity(final Context activity, List<Category> categories) {
        Intent intent = new Intent(activity, TripTagsActivity.class);
        Bundle bundle = new Bundle();
        // The categories list must be an ArrayList or null for the cast.
        bundle.putParcelableArrayList("tags", (ArrayList<? extends android.os.Parcelable>) categories);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void openPlanWishActivity(final Context mContext, long destination_id, List<PlanPoint> invalid_points){
        Intent intent = new Intent(mContext, PlanWishActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("destination_id",destination_id);
        // invalid_points must be an ArrayList or null. It is sent with destination_id.
        bundle.putParcelableArrayList("invalid_points",(ArrayList<? extends android.os.Parcelable>) invalid_points);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openDestinationPlanMapActivity(final Context mContext, long destination_id, int displayDayIndex){
        // PlanMapActivity is opened by five helpers with different key sets. This one sends
        // destination_id and displayDayIndex.
        Intent intent = new Intent(mContext, PlanMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("destination_id",destination_id);
        bundle.putInt("displayDayIndex",displayDayIndex);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openPlanMapActivity(final Context mContext, long destination_id, int displayType){
        Intent intent = new Intent(mContext, PlanMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("destination_id",destination_id);
        // Same target and destination_id as the helper above, but it sets "displayType" instead of
        // "displayDayIndex".
        bundle.putInt("displayType",displayType);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openDestinationPlanMapActivity(final Context mContext, List<PlanDay> days, int displayDayIndex){
        Intent intent = new Intent(mContext, PlanMapActivity.class);
        Bundle bundle = new Bundle();
        // Sends the day list under "days" with no destination_id. days must be an ArrayList or
        // null.
        bundle.putParcelableArrayList("days",(ArrayList<? extends android.os.Parcelable>) days);
        bundle.putInt("displayDayIndex",displayDayIndex);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openDestinationPlanMapActivity(final Context mContext, List<PlanDay> destinations, LatLng moveToPosition,int selectIndex){
        Intent intent = new Intent(mContext, PlanMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("destinations",(ArrayList<? extends android.os.Parcelable>) destinations);
        // Uses the key "destinations" rather than "days" and always sets displayDayIndex to -1.
        // moveToPosition is added only when it is non-null, so a null leaves the key out entirely.
        bundle.putInt("displayDayIndex", -1);
        if (moveToPosition != null){
            bundle.putParcelable("moveToPosition", moveToPosition);
        }
        bundle.putInt("bottomViewScrollToIndex",selectIndex);

        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openDestinationPlanMapActivity(final Context mContext, List<PlanDay> destinations){
        // Fills in no move-to position and a scroll index of 0.
        openDestinationPlanMapActivity(mContext, destinations, null, 0);
    }
    public static void openMapActivity(final Context mContext, MapPoint mapPoint){
        Intent intent = new Intent(mContext, MapActivity.class);
        Bundle bundle = new Bundle();
        // The single point goes under "point".
        bundle.putParcelable("point", mapPoint);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openWikiMapActivity(final Context mContext, WikiSection section){
        Intent intent = new Intent(mContext, WikiAttractionMapActivity.class);
        Bundle bundle = new Bundle();
        // The section goes under "WikiSection", matching the class name in case.
        bundle.putParcelable("WikiSection", section);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openPlanListActivity(final Context mContext, Destination item, boolean showAddPlan){
        Intent intent = new Intent(mContext, PlanListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("destination",item);
        bundle.putBoolean("showAddPlan",showAddPlan);
        // "sorted" is always false on this path.
        bundle.putBoolean("sorted",false);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openPlanListActivity(final Context mContext, Destination item,long inspirationId){
        Intent intent = new Intent(mContext, PlanListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("destination",item);
        // "showAddPlan" is always true here, and inspirationId is added. "sorted" stays false, as
        // in the overload above.
        bundle.putBoolean("showAddPlan",true);
        bundle.putLong("inspirationId",inspirationId);
        bundle.putBoolean("sorted",false);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openSearchDestinationActivity(final Context mContext, String title, long destinationId){
        Intent intent = new Intent(mContext, SearchDestinationActivity.class);
        Bundle bundle = new Bundle();
        // The title and destinationId are both sent unchanged.
        bundle.putString("title",title);
        bundle.putLong("destinationId", destinationId);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openUserTripListActivity(final Context mContext, String title, long parent_district_id, long userId){
        Intent intent = new Intent(mContext, TripListActivity.class);
        Bundle bundle = new Bundle();
        // Three extras: parent_district_id, userId and title.
        bundle.putLong("parent_district_id", parent_district_id);
        bundle.putLong("userId",userId);
        bundle.putString("title",title);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openWikiDetailActivity(final Context mContext, WikiDestination destination,int currentPage){
        Intent intent = new Intent(mContext, DestinationWikiDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("wiki_destination", destination);
        // currentPage is sent with the parcelled destination under "wiki_destination".
        bundle.putInt("currentPage", currentPage);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openWikiActivity(final Context mContext, WikiDestination destination){
        Intent intent = new Intent(mContext, WikiListActivity.class);
        Bundle bundle = new Bundle();
        // Uses the same "wiki_destination" key as the detail helper, but sends no page.
        bundle.putParcelable("wiki_destination", destination);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openWikiRelatedContentActivity(final Context mContext, PageObject pageObject,boolean showMenu){
        Intent intent = new Intent(mContext, WikiRelatedContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("pageObject",pageObject);
        // showMenu is sent next to the parcelled PageObject.
        bundle.putBoolean("showMenu", showMenu);

        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openYellowDestinationDetailActivity(final Context mContext, long destination_id, boolean openWithSection){
        Intent intent = new Intent(mContext, DestinationYellowPageActivity.class);
        Bundle bundle = new Bundle();
        // The destination id is stored under "openId".
        bundle.putLong("openId",destination_id);
        bundle.putBoolean("openWithSection",openWithSection);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openYellowDestinationDetailActivity(final Context mContext, long destination_id){
        Intent intent = new Intent(mContext, DestinationYellowPageActivity.class);
        Bundle bundle = new Bundle();
        // Leaves "openWithSection" unset; only the three-argument overload sends it.
        bundle.putLong("openId",destination_id);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openClassicsPlanActivity(final Context mContext, PlanModel plan){
        Intent intent = new Intent(mContext, ClassicsPlanActivity.class);
        Bundle bundle = new Bundle();
        // The plan goes as a single Parcelable under "plan".
        bundle.putParcelable("plan",plan);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openSortPlanListActivity(final Context mContext, Destination item, boolean showAddPlan,boolean showTopMap,int position){
        Intent intent = new Intent(mContext, SortPlanListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("destination",item);
        bundle.putBoolean("showAddPlan",showAddPlan);
        // The showTopMap argument is stored under the key "sorted". The plan-list helpers use that
        // same key for a fixed false.
        bundle.putBoolean("sorted",showTopMap);
        bundle.putInt("position",position);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openDestination(final Context mContext, Destination destination){
        // Does nothing when destination is null. Otherwise it forwards only destination.id to
        // openHomeDestinationDetailActivity.
        if (destination != null){
            openHomeDestinationDetailActivity(mContext, destination.id);
        }
    }
    public static void openSubDestination(final Context mContext,String title,long dayId,long destination_id){
        // Sends title, dayId and destination_id, the last under "destinationId".
        Intent intent = new Intent(mContext, SubDestinationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putLong("dayId",dayId);
        bundle.putLong("destinationId",destination_id);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
    public static void openCardCategoryActivity(Context activity, String title,long destinationId,long dayId) {
        // All the Destination-based openCardCategoryActivity overloads end here.
        Intent intent = new Intent(activity, CardCategoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putLong("destinationId",destinationId);
        bundle.putLong("dayId",dayId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void openAliasModelCardCategoryActivity(Context context, long id, String name) {
        // Uses a dayId of 0.
        openAliasModelCardCategoryActivity(context,id,0,name);
    }
    public static void openAliasModelCardCategoryActivity(Context context, long id,long dayId, String name) {
        // This overload and the one below take two longs and a String in different orders.
        // Argument order decides whether the second long is sent as "dayId" or "categoryId".
        Intent intent = new Intent(context, DestinationCategoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title",name);
        bundle.putLong("destinationId",id);
        bundle.putLong("dayId",dayId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    public static void openAliasModelCardCategoryActivity(Context context, String title,long destinationId,long categoryId) {
        Intent intent = new Intent(context, DestinationCategoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putLong("destinationId",destinationId);
        // Sets "categoryId" and no "dayId", so what arrives differs from the overload above.
        bundle.putLong("categoryId",categoryId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openSearchCardActivity(Context context,long destinationId){
        // Uses a dayId of 0.
        openSearchCardActivity(context,destinationId,0);
    }
    public static void openSearchCardActivity(Context context,long destinationId,long dayId){
        Intent intent = new Intent(context, SearchCardActivity.class);
        Bundle bundle = new Bundle();
        // Both extras are always set, even when dayId is 0.
        bundle.putLong("destinationId",destinationId);
        bundle.putLong("dayId",dayId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
