/*
 * Sends links and images to WeChat chats or the timeline through the WeChat SDK. Each sharing
 * method first checks with isWechatSupport that WeChat is installed and supports the API, then
 * records an analytics event and registers the app id. It builds a WXMediaMessage with a 150 by
 * 150 thumbnail compressed at quality 30 and sends it, with timeLine choosing the timeline or a
 * single chat. shareToWechat waits for a Volley download of the thumbnail before sending, while
 * the other two send at once.
 */
package com.bradalor.inspiration.activities.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.utils.BitmapUtils;
import com.bradalor.inspiration.utils.PackageUtils;
import com.bradalor.inspiration.utils.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ShareManager {

	/**
	 * App id used by every createWXAPI and registerApp call here.
	 */
	public static final String WECHAT_APP_KEY = "YOUR_WECHAT_APP_ID";
	/**
	 * Edge in pixels of the square thumbnail, also used as the requested size of the downloaded
	 * share image.
	 */
	private static final int THUMB_SIZE = 150;

	/**
	 * Shares a web page whose thumbnail is downloaded from image. The message is built and sent
	 * only inside the download's success listener, and only for a non-null bitmap, so a failed
	 * download sends nothing. Returns silently when WeChat is unsupported.
	 */
	public static void shareToWechat(final Activity activity,
			final String title, final String content, final String targetUrl, String image , final boolean timeLine) {
		if(!isWechatSupport(activity)){
			return;
		}
		MobclickAgent.onEvent(activity, timeLine ? "share_to_wxtimeline" : "share_to_wxsession");
		final IWXAPI api = WXAPIFactory.createWXAPI(activity, WECHAT_APP_KEY,
				true);
		api.registerApp(WECHAT_APP_KEY);

		try {

			AppClientManager.addToRequestQueue(new ImageRequest(image,
					new Response.Listener<Bitmap>() {

						@Override
						public void onResponse(Bitmap bitmap) {
							if (bitmap != null) {
								WXWebpageObject webpage = new WXWebpageObject();
								webpage.webpageUrl = targetUrl;
								final WXMediaMessage msg = new WXMediaMessage(
										webpage);
								msg.title = title;
								msg.description = content;

								// The bitmap is cropped square, then scaled. createScaledBitmap
								// may return the same object when no resize is needed, so the
								// source is recycled only when a new bitmap came back, which
								// leaves thumbBmp usable.
								bitmap = BitmapUtils.cropSquare(bitmap, true);
								Bitmap thumbBmp = Bitmap.createScaledBitmap(
										bitmap, THUMB_SIZE, THUMB_SIZE, true);
								if (bitmap != null && thumbBmp != bitmap) {
									bitmap.recycle();
								}
								msg.thumbData = BitmapUtils
										.compressToByteArrayByQuality(thumbBmp,
												30);

								SendMessageToWX.Req req = new SendMessageToWX.Req();
								// The current time serves as the request's transaction id.
								req.transaction = String.valueOf(System
										.currentTimeMillis());
								req.message = msg;
								req.scene = timeLine ? SendMessageToWX.Req.WXSceneTimeline
										: SendMessageToWX.Req.WXSceneSession;
								api.sendReq(req);
							}
						}
					}, THUMB_SIZE, THUMB_SIZE, ImageView.ScaleType.CENTER_CROP,
					Bitmap.Config.ARGB_8888, null), "getsharePic");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 比较正常的分享
	 * 
	 * @param activity
	 * @param title
	 * @param content
	 * @param targetUrl
	 * @param image
	 * @param timeLine
	 */
	public static void shareAppToWeChat(final Activity activity,
			final String title, final String content, final String targetUrl,
			final String image, final boolean timeLine) {
		// Uses the bundled add-trip icon as the thumbnail, so nothing is downloaded and the
		// request is sent at once; an unsupported WeChat returns silently.
		if(!isWechatSupport(activity)){
			return;
		}
		MobclickAgent.onEvent(activity, timeLine ? "moment" : "friends");

		final IWXAPI api = WXAPIFactory.createWXAPI(activity, WECHAT_APP_KEY,
				true);
		api.registerApp(WECHAT_APP_KEY);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = targetUrl;
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;

		Bitmap localBitmap = BitmapFactory.decodeResource(
				activity.getResources(), R.drawable.icon_add_trip);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(localBitmap, THUMB_SIZE,
				THUMB_SIZE, true);
		if (localBitmap != null && thumbBmp != localBitmap) {
			localBitmap.recycle();
		}

		msg.thumbData = BitmapUtils.compressToByteArrayByQuality(thumbBmp, 30);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = timeLine ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * 比较正常的分享
	 * 
	 * @param activity
	 * @param image
	 * @param timeLine
	 */
	public static void shareAppToWeChat(final Activity activity, File image,
			final boolean timeLine) {
		// Shares a local image file. Unlike the other two methods, an unsupported WeChat shows a
		// toast instead of returning silently.
		if (isWechatSupport(activity)) {
			MobclickAgent.onEvent(activity, timeLine ? "moment" : "friends");
			final IWXAPI api = WXAPIFactory.createWXAPI(activity,
					WECHAT_APP_KEY, true);
			api.registerApp(WECHAT_APP_KEY);
			WXImageObject imageObject = new WXImageObject();
			imageObject.setImagePath(image.getPath());

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imageObject;
			msg.title = "氢气球旅行";

			Bitmap scaleBitmp = BitmapUtils.getBitmapFromFile(image, THUMB_SIZE,
					THUMB_SIZE);
			// If the file cannot be decoded, the message is still sent, just without thumbData.
			if (scaleBitmp != null && !scaleBitmp.isRecycled()) {
				Bitmap thumbBmp = Bitmap.createScaledBitmap(scaleBitmp,
						THUMB_SIZE, THUMB_SIZE, true);
				if (!scaleBitmp.isRecycled() && scaleBitmp != thumbBmp) {
					scaleBitmp.recycle();
				}
				msg.thumbData = BitmapUtils
						.compressToByteArrayByQuality(thumbBmp, 30);
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = timeLine ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;

			api.sendReq(req);
		}else{
			ToastUtil.show("你没有安装微信");
		}
	}

	/**
	 * Creates and registers a fresh API instance on each call; returns true only when the app is
	 * installed and supports the API.
	 */
	public static boolean isWechatSupport(Activity context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_KEY, true);
		api.registerApp(WECHAT_APP_KEY);
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	public static boolean isQQSupport(Activity context) {
		// Checks only that the named package is installed; no version or API check is made.
		boolean isInstalled = PackageUtils.isPackageAvailable(context, "com.tencent.mobileqq");
		return isInstalled;
	}
}
