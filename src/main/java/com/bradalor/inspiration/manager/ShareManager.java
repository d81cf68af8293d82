/*
 * Static helpers that share to WeChat through its SDK, each one creating and registering an IWXAPI
 * with WECHAT_APP_KEY and first checking isWechatSupport. shareToWechat downloads a remote image
 * with Volley, turns it into a THUMB_SIZE square thumbnail and sends a web page message from a
 * Handler. The two shareAppToWeChat overloads send either a web page with a bundled drawable as
 * thumbnail or a local image file. compareTimeLine picks the timeline scene when true and the chat
 * session scene otherwise.
 */
package com.bradalor.inspiration.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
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
    public static final String WECHAT_APP_KEY = "YOUR_WECHAT_APP_ID";
    /**
     * Thumbnail edge in pixels, used both as the Volley download size limit and as the scaled
     * bitmap size.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * The ImageRequest gets a null error listener, so a failed or null download sends nothing and
     * shows no message.
     */
    public static void shareToWechat(final Activity context, final String title, final String content, final String targetUrl, String imageUrl, final boolean compareTimeLine) {
        if (isWechatSupport(context)) {
            final IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_KEY, true);
            api.registerApp(WECHAT_APP_KEY);
            // Created on the calling thread, so the message is built and sent on that thread's
            // looper; the caller must therefore run on a thread that has a Looper.
            final Handler mHandler = new Handler();
            try {
                ImageRequest ir = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(final Bitmap response) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (response != null) {
                                    WXWebpageObject webPage = new WXWebpageObject();
                                    webPage.webpageUrl = targetUrl;
                                    WXMediaMessage msg = new WXMediaMessage(webPage);
                                    msg.title = title;
                                    msg.description = content;
                                    // 设置缩略图
                                    Bitmap loadedImage = response;
                                    // The cropped bitmap is scaled to exactly THUMB_SIZE by
                                    // THUMB_SIZE.
                                    loadedImage = BitmapUtils.cropSquare(loadedImage,true);
                                    Bitmap thumbBmp = Bitmap.createScaledBitmap(loadedImage, THUMB_SIZE, THUMB_SIZE, true);
                                    // createScaledBitmap can hand back the same instance when no
                                    // scaling is needed, so the source is recycled only when a new
                                    // bitmap was made.
                                    if (loadedImage != null && thumbBmp != loadedImage) {
                                        loadedImage.recycle();
                                    }
                                    // Quality 30 keeps the thumbnail bytes small.
                                    msg.thumbData = BitmapUtils.compressToByteArrayByQuality(thumbBmp, 30);
                                    // 构造一个Req
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    // The current time in milliseconds serves as the transaction
                                    // string that tells one request from another.
                                    req.transaction = String.valueOf(System.currentTimeMillis());
                                    req.message = msg;
                                    req.scene = compareTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                                    // 调用api接口发送数据到微信
                                    api.sendReq(req);
                                }
                            }
                        });

                    }
                }, THUMB_SIZE, THUMB_SIZE, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, null);
                // Adding the current time to the tag gives each image request its own tag.
                AppClientManager.addToRequestQueue(ir, "get_share_image" + System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Shown only when WeChat is missing or its API is not supported.
            ToastUtil.show("你没有安装微信");
        }
    }

    /**
     * Logs a "moment" or "friends" analytics event, then sends a web page message with the bundled
     * icon as thumbnail. This overload shows no message when WeChat is unavailable.
     */
    public static void shareAppToWeChat(Activity context, String title, String content, String targetUrl, String imageUrl, boolean compareTimeLine) {
        if (isWechatSupport(context)) {
            MobclickAgent.onEvent(context, compareTimeLine ? "moment" : "friends");
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_KEY, true);
            // 将应用的appId注册到微信
            api.registerApp(WECHAT_APP_KEY);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = targetUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = content;
            Bitmap localBitmap= BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_add_trip);
            // Same recycle rule as in shareToWechat: the decoded icon is recycled only when
            // scaling produced a new bitmap.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(localBitmap, THUMB_SIZE, THUMB_SIZE, true);
            if (localBitmap != null && thumbBmp != localBitmap) {
                localBitmap.recycle();
            }
            msg.thumbData = BitmapUtils.compressToByteArrayByQuality(thumbBmp, 30);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = compareTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }

    }

    /**
     * Sends the image itself by file path; the thumbnail is a THUMB_SIZE decode of the same file.
     */
    public static void shareAppToWeChat(Activity context, File imagePath, boolean compareTimeLine) {
        if (isWechatSupport(context)) {
            MobclickAgent.onEvent(context, compareTimeLine ? "moment" : "friends");
            IWXAPI api =  WXAPIFactory.createWXAPI(context, WECHAT_APP_KEY, true);
            api.registerApp(WECHAT_APP_KEY);


            // 初始化一个WXImageObject对象
            WXImageObject imageObject = new WXImageObject();
            // 设置文件路径
            imageObject.setImagePath(imagePath.getPath());
            // 初始化WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;
            // Fixed title for every image share.
            msg.title = "氢气球旅行";
            // 设置缩略图
            Bitmap thumbBmp = BitmapUtils.getBitmapFromFile(imagePath, THUMB_SIZE, THUMB_SIZE);
            // When no usable bitmap comes back, the message is sent without thumbData.
            if (thumbBmp != null && !thumbBmp.isRecycled()) {
                msg.thumbData = BitmapUtils.compressToByteArrayByQuality(thumbBmp, 30);
            }
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = compareTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            // 调用api接口发送数据到微信
            api.sendReq(req);
        } else {
            ToastUtil.show("你没有安装微信");
        }

    }

    /**
     * Requires both an installed WeChat app and a supported SDK API; either check failing returns
     * false.
     */
    public static boolean isWechatSupport(Activity context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_KEY, true);
        api.registerApp(WECHAT_APP_KEY);
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    /**
     * Checks whether the QQ mobile app package is available on the device.
     */
    public static boolean isQQSupport(Activity context) {
        return PackageUtils.isPackageAvailable(context, "com.tencent.mobileqq");
    }
}
