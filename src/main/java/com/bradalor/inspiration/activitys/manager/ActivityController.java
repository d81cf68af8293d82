/*
 * Builds explicit Intents for the app's screens, puts each screen's arguments into a Bundle under
 * fixed string keys, and starts the target activity from the caller's Context. The keys written
 * here must match the keys each receiving activity reads, so renaming a key on only one side
 * quietly drops that argument. There are two guard helpers: isNetWorkConnected shows a toast when
 * offline, and checkAuthorization sends the user to the login screen when they are not logged in
 * as a member. Only the create-trip openers call the authorization guard themselves. Some openers
 * add FLAG_ACTIVITY_NEW_TASK, which lets them start an activity from a non-Activity Context.
 */
package com.bradalor.inspiration.activitys.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.activitys.WebActivity;
import com.bradalor.inspiration.activitys.card.CardCategoryActivity;
import com.bradalor.inspiration.activitys.card.CardDetailActivity;
import com.bradalor.inspiration.activitys.card.CardListActivity;
import com.bradalor.inspiration.activitys.image.SingleImageActivity;
import com.bradalor.inspiration.activitys.login.LoginActivity;
import com.bradalor.inspiration.activitys.share.TripShareActivity;
import com.bradalor.inspiration.activitys.trip.TripDetailActivity;
import com.bradalor.inspiration.activitys.trip.TripFilterActivity;
import com.bradalor.inspiration.activitys.user.CreateTripActivity;
import com.bradalor.inspiration.activitys.user.EditUserActivity;
import com.bradalor.inspiration.activitys.user.PeopleActivity;
import com.bradalor.inspiration.app.AppApplication;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.Photo;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.model.V1.destination.DestinationCategory;
import com.bradalor.inspiration.model.V1.destination.District;
import com.bradalor.inspiration.utils.NetWorkManager;
import com.bradalor.inspiration.utils.ToastUtil;

import ctrip.business.login.CTLoginManager;
import ctrip.business.login.config.CTLoginConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 跳转管理器
 * 
 */
public class ActivityController{

	/**
	 * Checks connectivity using the application instance rather than a caller's Context. When
	 * offline it shows the network error toast as a side effect, so callers only need to branch on
	 * the returned value.
	 */
	public static boolean isNetWorkConnected() {
		boolean result = NetWorkManager.isNetworkValid(AppApplication.getInstance());
		if (!result) {
			ToastUtil.show(R.string.network_error);
		}
		return result;
	}

	/**
	 * Returns true only when the login manager reports MemberLogin; any other status starts
	 * LoginActivity and returns false. startActivity does not wait for the login to finish, so the
	 * caller's action is dropped rather than resumed after the user signs in.
	 */
	public static boolean checkAuthorization(Context activity) {
		boolean result = CTLoginManager.getInstance().getLoginStatus() == CTLoginConfig.LoginStatusEnum.MemberLogin;
		if (!result) {
			// 未登录
			Intent intent = new Intent(activity, LoginActivity.class);
			// Without FLAG_ACTIVITY_NEW_TASK, starting an activity from an application or service
			// Context fails, so this flag lets the guard accept any Context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
		return result;
	}

	public static void openPeopleActivity(Context activity, long user_id) {
		Intent intent = new Intent(activity, PeopleActivity.class);
		Bundle bundle = new Bundle();
		// The key "USER_ID" is upper case, unlike most keys in this class; Bundle keys are
		// case-sensitive, so the receiving screen must use the same spelling.
		bundle.putLong("USER_ID", user_id);

		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public static void openCardCategoryActivity(Context activity, Destination item) {
		Intent intent = new Intent(activity, CardCategoryActivity.class);
		Bundle bundle = new Bundle();
		// The key is "destination" in lower case, while openCardListActivity uses
		// "DestinationCategory"; each receiver has to read its own exact key.
		bundle.putParcelable("destination", item);

		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public static void openCardListActivity(Context activity, DestinationCategory item) {
		Intent intent = new Intent(activity, CardListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("DestinationCategory", item);

		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public static void openWebView(Context activity, String url) {
		Intent intent = new Intent(activity, WebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);

		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	/**
	 * Same as the one-argument overload but also sends "title"; with the shorter form the "title"
	 * extra is simply absent.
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
	 * Sets all four filters at once. month is widened from int and stored with putLong, so the
	 * receiver must read it with getLong, which is also how openTripListActivityByMonth stores it.
	 */
	public static void openTripListActivity(Context activity, long inspiration_activity_id, long district_id, long category_id, int month) {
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
	 * The by-category, by-month and by-district variants each set "title" plus a single filter key
	 * and leave the other filter keys absent, so TripFilterActivity has to cope with missing keys.
	 */
	public static void openTripListActivityByCategoryId(Context activity, long id, String name) {
		Intent intent = new Intent(activity, TripFilterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", name);
		bundle.putLong("category_id", id);

		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public static void openTripListActivityByMonth(Context activity, long month, String name) {
		Intent intent = new Intent(activity, TripFilterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", name);
		bundle.putLong("month", month);

		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public static void openTripListActivityByDistrictId(Context activity, long district_id, String name) {
		Intent intent = new Intent(activity, TripFilterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", name);
		bundle.putLong("district_id", district_id);

		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * 根据活动ID，打开行程列表界面
	 * 
	 * @param activity
	 * @param inspiration_activity_id
	 */
	public static void openTripListActivityByInspirationActivityId(Context activity, long inspiration_activity_id) {
		Intent intent = new Intent(activity, TripFilterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("inspiration_activity_id", inspiration_activity_id);

		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * photos is cast to ArrayList, so passing any other List implementation throws
	 * ClassCastException, and position indexes into that list. The Context is also cast to
	 * Activity for the fade transition after start, so a non-Activity Context fails there.
	 */
	public static void openImageViewActivity(Context activity, List<Photo> photos, int position) {
		Intent intent = new Intent(activity, SingleImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("current_position", position);
		bundle.putParcelableArrayList("photos", (ArrayList<? extends Parcelable>) photos);

		intent.putExtras(bundle);
		activity.startActivity(intent);
		((Activity) activity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * 打开新建行程页面
	 * 
	 * @param activity
	 * @param activityModel
	 */
	public static void openCreateTripActivity(Context activity, UserActivityModel activityModel) {
		// When the user is not logged in, checkAuthorization has already opened the login screen,
		// and the create-trip screen is never opened by this call.
		if (checkAuthorization(activity)) {
			Intent intent = new Intent(activity, CreateTripActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("USERACTIVITY", activityModel);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Same as the single-model overload but also sends the district under "district"; both
	 * overloads share the "USERACTIVITY" key.
	 */
	public static void openCreateTripActivity(Context activity, UserActivityModel activityModel, District district) {
		if (checkAuthorization(activity)) {
			Intent intent = new Intent(activity, CreateTripActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("USERACTIVITY", activityModel);
			bundle.putParcelable("district", district);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}
	/**
	 * 打开Card Detail页面
	 * 
	 * @param activity
	 * @param title
	 * @param cardId
	 */
	public static void openCardDetailActivity(Context activity, String title, long cardId) {
		Intent intent = new Intent(activity, CardDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("cardId", cardId);
		intent.putExtras(bundle);
		// NEW_TASK lets this opener be used from a non-Activity Context, as in checkAuthorization.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
	
	/**
	 * 打开Trip Share页面
	 * 
	 * @param activity
	 * @param userActivityModel
	 */
	public static void openTripShareActivity(Context activity, UserActivityModel userActivityModel) {
		Intent intent = new Intent(activity, TripShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		// The model goes under "UserActivity", while the id overload uses "user_activity_id". The
		// share screen therefore has to check which key is present to know how it was launched.
		bundle.putParcelable("UserActivity", userActivityModel);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * 打开Trip Share页面
	 * 
	 * @param activity
	 * @param user_activity_id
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
	 * Sends only an id under "userActivityId". The list overload instead sends "useractivitys"
	 * with "select_index" as the starting entry and a "title".
	 */
	public static void openTripDetailActivity(Context activity, long id) {
		Intent intent = new Intent(activity, TripDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("userActivityId", id);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public static void openTripDetailActivity(Context activity, String title, int select_index, List<UserActivityModel> userActivityModels) {
		Intent intent = new Intent(activity, TripDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putInt("select_index", select_index);
		// Has the same requirement as openImageViewActivity: the list must already be an ArrayList
		// or the cast throws.
		bundle.putParcelableArrayList("useractivitys", (ArrayList<? extends Parcelable>) userActivityModels);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	


	/**
	 * hasBack is passed through unchanged for EditUserActivity to read under "hasBack".
	 */
	public static void openEditUserInfoActivity(Context activity, UserModel userModel, boolean hasBack) {
		Intent intent = new Intent(activity, EditUserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("UserModel", userModel);
		bundle.putBoolean("hasBack", hasBack);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

}
