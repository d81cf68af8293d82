/*
 * Application singleton that sets up shared services at process start and holds the user id and
 * encrypted token for the rest of the app. onCreate records the instance first, then initialises
 * local storage, the Umeng push agent, the request factory used by AppClientManager and the image
 * loader, loads the stored user data, and ends by registering the device with the server. Other
 * methods queue network requests through AppClientManager: one fetches an upload token into
 * SharedSqliteUtils, another removes a wish and announces the change on EventBus. Push
 * notification clicks open MainActivity with extras parsed from the message's custom JSON.
 */
package com.bradalor.inspiration.app;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.ViewConfiguration;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.MainActivity;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.RequestFactory;
import com.bradalor.inspiration.model.event.UserWishListUpdate;
import com.bradalor.inspiration.model.event.WishListUpdate;
import com.bradalor.inspiration.utils.ChannelUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.NotificationUtils;
import com.bradalor.inspiration.utils.RealmHelper;
import com.bradalor.inspiration.utils.StorageUtils;
import com.bradalor.inspiration.utils.sqlite.SharedSqlite;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import ctrip.business.login.CTLoginManager;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class AppApplication extends Application {
    /**
     * Set as the first step of onCreate, so getInstance returns null until the application object
     * has been created.
     */
    private static AppApplication INSTANCE_;
    /**
     * In-memory user id; isMatchLoginUser treats 0 or below as no user.
     */
    private long userId;

    private String encrypted_token;
    private PushAgent mPushAgent;
    private String mDeviceId;

    public static AppApplication getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        // Assigned before anything else, so the initialisers called below can already reach the
        // instance through getInstance.
        INSTANCE_ = this;
        super.onCreate();


        RealmHelper.getInstance();

        // Initialised ahead of the SharedSqliteUtils reads further down in this method.
        SharedSqlite.initialize(this);

        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setMergeNotificaiton(false);
        mPushAgent.setDebugMode(true);


        // Force the overflow menu to show even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Reflection on a private platform field: if the field is absent or inaccessible on a
            // device's Android version, the exception is swallowed and startup continues.
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
        }

        setUserId(SharedSqliteUtils.getCYUserId());

        initUmengPushAgent();

        // The request factory is injected before registDeviceUsers queues its request at the end
        // of onCreate.
        initApiClient();

        initImageLoader();

        encrypted_token = SharedSqliteUtils.getEncryptedToken();

        registDeviceUsers();

    }


    /**
     * Static, so it needs no instance. On success it stores the response's "token" field through
     * SharedSqliteUtils. On a network error it stores an empty string. A response without "token"
     * throws JSONException, which is swallowed and leaves the stored value unchanged.
     */
    public static void getPhotoUploadToken() {
        AppClientManager.addToRequestQueue(AppClientManager.getRequest("qiniu.json", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    JSONObject jsonObject = response;
                    String uploadToken = jsonObject.getString("token");
                    SharedSqliteUtils.addUploadToken(uploadToken);
                } catch (JSONException e) {
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                SharedSqliteUtils.addUploadToken("");
            }
        }), "qiniu.json");
    }


    private void initUmengPushAgent() {
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // builder_id 0 gets an auto-cancelling notification with the default notification
                // sound and the message's title, ticker and text; any other builder id falls back
                // to the library's default notification.
                switch (msg.builder_id) {
                    case 0:
                        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        NotificationCompat.Builder builder1 = new NotificationCompat.Builder(context)
                                .setSmallIcon(NotificationUtils.getNotificationIcon())
                                .setAutoCancel(true)
                                .setContentTitle(msg.title)
                                .setTicker(msg.ticker)
                                .setSound(defaultSound)
                                .setContentText(msg.text);
                        return builder1.build();


                    default:
                        return super.getNotification(context, msg);
                }
            }
        };

        mPushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void handleMessage(Context context, UMessage uMessage) {
                try {
                    Intent intent = new Intent(context, MainActivity.class);
                    // An empty or missing custom payload still opens MainActivity, just without
                    // extras.
                    if (!StringUtils.isEmpty(uMessage.custom)) {
                        JSONObject json = new JSONObject(uMessage.custom);
                        String n_type = null;
                        String n_id = null;
                        if (json.has("n_type")) {
                            n_type = json.getString("n_type");
                        }
                        if (json.has("n_id")) {
                            n_id = json.getString("n_id");
                        }
                        // Extras are added only when both n_type and n_id are present. Type names
                        // match case-insensitively but are stored in fixed case.
                        // SystemNotification and Follow put n_id as a long (e.g. "42" becomes
                        // 42L), while Like and Comment keep it a string. An unrecognised type adds
                        // no extras.
                        if (n_id != null && n_type != null) {
                            if ("SystemNotification".equalsIgnoreCase(n_type)) {
                                // A non-numeric id throws NumberFormatException here; the catch
                                // below swallows it, so no activity is started.
                                long aLong = Long.valueOf(n_id);
                                intent.putExtra("n_type", "SystemNotification");
                                intent.putExtra("n_id", aLong);
                            } else if ("Follow".equalsIgnoreCase(n_type)) {
                                long aLong = Long.valueOf(n_id);
                                intent.putExtra("n_type", "Follow");
                                intent.putExtra("n_id", aLong);
                            } else if ("Like".equalsIgnoreCase(n_type)) {
                                intent.putExtra("n_type", "Like");
                                intent.putExtra("n_id", n_id);
                            } else if ("Comment".equalsIgnoreCase(n_type)) {
                                intent.putExtra("n_type", "Comment");
                                intent.putExtra("n_id", n_id);
                            }
                        }
                    }

                    if (intent != null) {
                        // Starting an activity from a context that is not an Activity requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {

                }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    private void initImageLoader() {
        // Three loader threads take tasks first-in first-out. The memory cache holds weak
        // references and keeps one size per image. The disk cache in the default cache directory
        // has no size limit and uses the same file name generator that is also set on the builder.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(3)
                .memoryCache(new WeakMemoryCache())
                .diskCache(new UnlimitedDiskCache(StorageUtils.getDefaultCacheDir(this), StorageUtils.getDefaultCacheDir(this), ImageLoaderUtils.getDefaultFileNameGenerator()))
                .diskCacheFileNameGenerator(ImageLoaderUtils.getDefaultFileNameGenerator())
                .writeDebugLogs()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();

        // ImageLoader must be initialised like this before any image is displayed through
        // ImageLoader.getInstance().
        ImageLoader.getInstance().init(config);
    }

    private void initApiClient() {
        RequestFactory requestFactory = new RequestFactory(this);
        AppClientManager.injectRequestFactory(requestFactory);
    }

    public String getAppMarketName() {
        return ChannelUtil.getChannel(this);
    }

    public String getAppVersion() {
        return ChannelUtil.getVersionName(this);
    }


    public String getDeviceId_2() {
        return mDeviceId;
    }


    /**
     * Loaded from SharedSqliteUtils in onCreate; setEncryptedToken changes only this in-memory
     * copy.
     */
    public String getEncryptedToken() {
        return encrypted_token;
    }

    public void setEncryptedToken(String encrypted_token) {
        this.encrypted_token = encrypted_token;
    }

    public long getUserId_2() {
        return userId;
    }

    /**
     * Changes only the in-memory value; onCreate seeds it from SharedSqliteUtils.getCYUserId().
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Sends the stored push token as "umeng_token" in a PUT to the ping endpoint, tagged
     * "registDeviceUsers". Success and failure are only logged. A JSONException while building the
     * body skips the request entirely.
     */
    public void registDeviceUsers() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("umeng_token", SharedSqliteUtils.getUmengToken());
            AppClientManager.addToRequestQueue(AppClientManager.doBaseRequest(Request.Method.PUT, "http://api.host.example/api/ping.json", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    LogUtils.d("registDeviceUsers__success");
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError volleyError) {
                    LogUtils.d("registDeviceUsers:" + volleyError.getMessage());
                }
            }), "registDeviceUsers");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the login manager reports a login and the stored id is positive and equal to
     * the argument; with a stored id of 0 it is false even for userId 0.
     */
    public boolean isMatchLoginUser(long userId) {
        return CTLoginManager.getInstance().isLogined() && this.userId > 0 && this.userId == userId;
    }

    /**
     * Queues a remove request for the wish id. Only on success does it post WishListUpdate with
     * that id and then UserWishListUpdate. Errors are ignored, so no event is posted and
     * subscribers keep their current lists.
     */
    public void removeWishFromList(final long id) {
        AppClientManager.addToRequestQueue(AppClientManager.doWishRequest(id, "remove", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                EventBus.getDefault().post(new WishListUpdate(id));
                EventBus.getDefault().post(new UserWishListUpdate());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }), "doWishRequest");
    }
}
