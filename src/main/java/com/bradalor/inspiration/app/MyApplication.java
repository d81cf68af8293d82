/*
 * Application subclass that sets up process-wide services at startup and holds state reached
 * through the static getInstance: the user id, encrypted token, current user model, device id and
 * top resumed activity. onCreate stores the instance, initializes local storage, configures push
 * handling, the API client and image loading, and restores the saved user. setCurrentUser keeps an
 * OkHttp authenticator in step with that user's token. The activity lifecycle callbacks track the
 * top activity and whether ClassicsPlanActivity is visible. Other helpers fetch an upload token,
 * register the device with the server and derive device identifiers.
 */
package com.bradalor.inspiration.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.activities.v2.plan.ClassicsPlanActivity;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.OkHttpClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.api.help.RequestFactory;
import com.bradalor.inspiration.manager.AppUpdateChecker;
import com.bradalor.inspiration.manager.CacheManager;
import com.bradalor.inspiration.manager.SharedPreferencesManager;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.model.V1.CYJUserModel;
import com.bradalor.inspiration.utils.ChannelUtil;
import com.bradalor.inspiration.utils.ImageLoaderUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.NotificationUtils;
import com.bradalor.inspiration.utils.RealmHelper;
import com.bradalor.inspiration.utils.StorageUtils;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.sqlite.SharedSqlite;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Request;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String PROPERTY_ID = "YOUR_GA_PROPERTY_ID";

    /**
     * Set first in onCreate; getInstance returns null before that.
     */
    private static MyApplication INSTANCE_;

    private PushAgent mPushAgent;
    private Tracker mTracker;

    private String mDeviceId;
    /**
     * Loaded from SharedSqliteUtils at startup; a value of 0 or less never matches in
     * isMatchLoginUser.
     */
    private long userId;
    private String encrypted_token;

    /**
     * Static, so the model is shared across the process and read at challenge time by the
     * authenticator installed in setCurrentUser.
     */
    private static CYJUserModel mCurrentUser;

    /**
     * Written by the lifecycle callbacks below.
     */
    public static Activity topActivity;
    public static boolean isClassicsPlanActivityVisible;

    /**
     * Creates the Analytics tracker on first call; synchronized so concurrent first calls share
     * one tracker instead of creating two.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(PROPERTY_ID);
        }
        return mTracker;
    }

    public static MyApplication getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        // Assigned before anything else, so the initializers below that receive INSTANCE_ get a
        // non-null value.
        INSTANCE_ = this;
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        AppUpdateChecker.getInstance().setContext(INSTANCE_);
        RealmHelper.getInstance();
        // Storage is initialized before userId, encrypted_token and the stored user are read
        // further down; getStoredUser reads through SharedSqlite.getInstance.
        SharedSqlite.initialize(INSTANCE_);
        SharedPreferencesManager.getInstance().init(INSTANCE_);
        mPushAgent = PushAgent.getInstance(MyApplication.this);
        mPushAgent.setDebugMode(true);
        try {
            ViewConfiguration config = ViewConfiguration.get(MyApplication.this);
            // Reflection sets ViewConfiguration's private sHasPermanentMenuKey to false, so the
            // framework treats the device as having no hardware menu key and action bars show the
            // overflow menu. If the field is absent or inaccessible, the exception is ignored and
            // startup continues.
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {

        }
        userId = SharedSqliteUtils.getCYUserId();
        encrypted_token = SharedSqliteUtils.getEncryptedToken();

        initUmengPushAgent();
        initApiClient();
        initImageLoader();

        // Restores the user saved as JSON and, through setCurrentUser, installs the authenticator
        // for its token.
        setCurrentUser(getStoredUser());
    }

    /**
     * Resolves mDeviceId and stores it in SharedSqlite under "mDeviceId", so later calls reuse the
     * stored value and skip the telephony lookup. On Android 6 and later the telephony id is read
     * only when READ_PHONE_STATE is granted. Below Android 6 it is read directly. In both cases
     * ANDROID_ID is the fallback when the id is empty, and telephony ids are lowercased.
     */
    public void generateDeviceId() {
        mDeviceId = SharedSqlite.getInstance().getStringValue("mDeviceId", null);
        if (StringUtil.emptyOrNull(mDeviceId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (!StringUtil.isEmpty(tm.getDeviceId())) {
                        mDeviceId = tm.getDeviceId().toLowerCase();
                    }
                }
                if (StringUtil.emptyOrNull(mDeviceId)) {
                    mDeviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } else {
                TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (!StringUtil.isEmpty(tm.getDeviceId())) {
                    mDeviceId = tm.getDeviceId().toLowerCase();
                }
            }
            if (StringUtil.emptyOrNull(mDeviceId)) {
                mDeviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            // Persisted only when newly computed; a stored non-empty id is returned unchanged.
            SharedSqlite.getInstance().addValue("mDeviceId", mDeviceId);
        }
        LogUtils.d("generateDeviceId: " + mDeviceId);
    }

    /**
     * Combines ANDROID_ID, the telephony device id and the SIM serial into a UUID and passes its
     * text through the cache file name generator, returning "" if anything throws.
     */
    private String getUniqueId() {
        String device_IMEI = null;
        try {
            TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

            // Concatenating with "" turns a null id into the text "null", so hashCode is never
            // called on null.
            final String tmDevice = "" + tm.getDeviceId();
            final String tmSerial = "" + tm.getSimSerialNumber();
            final String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            // The UUID's high half is the ANDROID_ID hash; the low half puts the device-id hash in
            // the upper 32 bits and ORs in the serial hash.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            device_IMEI = CacheManager.getDefaultFileNameGenerator().generate(deviceUuid.toString());
        } catch (Exception e) {
        }
        if (device_IMEI == null) {
            device_IMEI = "";
        }
        return device_IMEI;
    }

    /**
     * Fetches an upload token and stores it through SharedSqliteUtils, queued under the tag
     * "qiniu.json". A network error stores an empty token, and a reply without "token" stores
     * nothing.
     */
    public static void getPhotoUploadToken() {
        AppClientManager.addToRequestQueue(AppClientManager.getRequest("qiniu.json", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            SharedSqliteUtils.addUploadToken(response.getString("token"));
                        } catch (JSONException e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SharedSqliteUtils.addUploadToken("");
            }
        }), "qiniu.json");
    }

    /**
     * Registers two push callbacks: one builds the notification shown for an incoming message, the
     * other opens HomeActivity when a notification is tapped.
     */
    private void initUmengPushAgent() {
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // builder_id 0 gets a notification with the default notification sound that
                // cancels itself when tapped; any other id uses the library's default builder.
                switch (msg.builder_id) {
                    case 0:
                        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Notification jzNotification = new NotificationCompat.Builder(context)
                                .setSmallIcon(NotificationUtils.getNotificationIcon())
                                .setAutoCancel(true)
                                .setContentTitle(msg.title)
                                .setTicker(msg.ticker)
                                .setSound(defaultSoundUri)
                                .setContentText(msg.text)
                                .build();
                        return jzNotification;
                    default:
                        return super.getNotification(context, msg);
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

            @Override
            public void handleMessage(Context context, UMessage msg) {
                try {
                    Intent intent = new Intent(context, HomeActivity.class);
                    // The custom JSON picks what HomeActivity shows: n_type and n_id become extras
                    // only when both are present and the type matches one listed below, ignoring
                    // case. SystemNotification, Follow, ActivityCategory, Album and Favorite carry
                    // n_id as a long; Like, Comment and URL keep it as a string. For example
                    // {"n_type":"follow","n_id":"42"} adds n_type "follow" and n_id 42L.
                    if (!StringUtils.isEmpty(msg.custom)) {
                        JSONObject json = new JSONObject(msg.custom);
                        String n_type = null, n_id = null;
                        if (json.has("n_type")) {
                            n_type = json.getString("n_type");
                        }
                        if (json.has("n_id")) {
                            n_id = json.getString("n_id");
                        }
                        if (n_id != null && n_type != null) {
                            if ("SystemNotification".equalsIgnoreCase(n_type)) {
                                long id = Long.valueOf(n_id);
                                intent.putExtra("n_type", n_type);
                                intent.putExtra("n_id", id);
                            } else if ("Follow".equalsIgnoreCase(n_type)) {
                                long id = Long.valueOf(n_id);
                                intent.putExtra("n_type", n_type);
                                intent.putExtra("n_id", id);
                            } else if ("Like".equalsIgnoreCase(n_type)) {
                                intent.putExtra("n_type", n_type);
                                intent.putExtra("n_id", n_id);
                            } else if ("Comment".equalsIgnoreCase(n_type)) {
                                intent.putExtra("n_type", n_type);
                                intent.putExtra("n_id", n_id);
                            } else if ("URL".equalsIgnoreCase(n_type)) {
                                intent.putExtra("n_type", n_type);
                                intent.putExtra("n_id", n_id);
                            } else if ("ActivityCategory".equalsIgnoreCase(n_type)) {
                                // ActivityCategory also forwards target_title and category_type
                                // when present and not empty.
                                long id = Long.valueOf(n_id);
                                intent.putExtra("n_type", n_type);
                                intent.putExtra("n_id", id);

                                if (json.has("target_title")) {
                                    String target_title = json.getString("target_title");
                                    if (StringUtil.isNotEmpty(target_title)) {
                                        intent.putExtra("target_title", target_title);
                                    }
                                }
                                if (json.has("category_type")) {
                                    String category_type = json.getString("category_type");
                                    if (StringUtil.isNotEmpty(category_type)) {
                                        intent.putExtra("category_type", category_type);
                                    }
                                }
                            } else if ("Album".equalsIgnoreCase(n_type)) {
                                long id = Long.valueOf(n_id);
                                intent.putExtra("n_type", n_type);
                                intent.putExtra("n_id", id);
                            } else if ("Favorite".equalsIgnoreCase(n_type)) {
                                long id = Long.valueOf(n_id);
                                intent.putExtra("n_type", n_type);
                                intent.putExtra("n_id", id);
                            }
                        }
                    }
                    // Starting an activity from a context that is not an activity requires
                    // NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Reached only if parsing succeeded: malformed JSON or a non-numeric n_id for
                    // a long-typed type throws, the catch discards it, and no activity is opened.
                    context.startActivity(intent);
                } catch (Exception e) {

                }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    private void initImageLoader() {
        // Image loading uses three worker threads, a weak-reference memory cache and FIFO task
        // order. Its unlimited disk cache is given the default cache directory as both cache and
        // reserve directory, and the same file name generator names its files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(INSTANCE_)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(3)
                .memoryCache(new WeakMemoryCache())
                .diskCache(new UnlimitedDiskCache(StorageUtils.getDefaultCacheDir(INSTANCE_),
                        StorageUtils.getDefaultCacheDir(INSTANCE_),
                        ImageLoaderUtils.getDefaultFileNameGenerator()))
                .diskCacheFileNameGenerator(ImageLoaderUtils.getDefaultFileNameGenerator())
                .writeDebugLogs()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void initApiClient() {
        // Injects a RequestFactory bound to this application into AppClientManager.
        AppClientManager.injectRequestFactory(new RequestFactory(INSTANCE_));
    }

    // 应用程序的渠道名
    public String getAppMarketName() {
        return ChannelUtil.getChannel(INSTANCE_);
    }

    // 当前应用程序版本号
    public String getAppVersion() {
        return ChannelUtil.getVersionName(INSTANCE_);
    }

    /**
     * Resolves the device id on first use; generateDeviceId either returns the stored value or
     * computes and stores a new one.
     */
    public String getDeviceId_2() {
        if (StringUtil.emptyOrNull(mDeviceId)) {
            generateDeviceId();
        }
        return mDeviceId;
    }

    public String getEncryptedToken() {
        return encrypted_token;
    }

    public void setEncryptedToken(String token) {
        encrypted_token = token;
    }

    public long getUserId_2() {
        return userId;
    }

    public void setUserId(long userId) {
        LogUtils.d("setUserId");
        this.userId = userId;
    }

    /**
     * Sends the push token and mDeviceId to the server with a PUT; the outcome is only logged.
     * mDeviceId is read as is, so it is null unless generateDeviceId has run, for example through
     * getDeviceId_2.
     */
    public void registDeviceUsers() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("umeng_token", SharedSqliteUtils.getUmengToken());
            jsonObject.put("muid", mDeviceId);
            AppClientManager.addToRequestQueue(AppClientManager.doBaseRequest(com.android.volley.Request.Method.PUT,
                    AppClientManager.BASE_API + "ping.json", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.d("registDeviceUsers__success");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.d("registDeviceUsers:" + error.getMessage());
                }
            }), "registDeviceUsers");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isMatchLoginUser(long id) {
        // True only for a logged-in session whose userId is positive and equals id; with userId 0
        // no id matches.
        return UserManager.getInstance().isLogined() && userId > 0 && userId == id;
    }

    public CYJUserModel getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * A user with a non-empty token gets an authenticator installed, and null removes it. A
     * non-null user with an empty token leaves whatever authenticator was set before.
     */
    public void setCurrentUser(CYJUserModel currentUser) {
        mCurrentUser = currentUser;
        if (mCurrentUser != null) {
            if (StringUtil.isNotEmpty(mCurrentUser.token)) {
                // The authenticator reads mCurrentUser when a challenge arrives, not when
                // installed, so a later user change is picked up; returning null gives up on the
                // challenge. For token "abc" the retry carries Authorization "Basic YWJj".
                OkHttpClientManager.getClinet().setAuthenticator(new Authenticator() {
                    public Request authenticate(Proxy proxy, com.squareup.okhttp.Response response) throws IOException {
                        CYJUserModel user = mCurrentUser;
                        if (user == null || user.token == null) {
                            return null;
                        }
                        return response.request().newBuilder()
                                .header("Authorization", "Basic " + new String(Base64.encode(user.token.getBytes(), Base64.NO_WRAP)))
                                .build();
                    }

                    public Request authenticateProxy(Proxy proxy, com.squareup.okhttp.Response response) {
                        return null; // Null indicates no attempt to authenticate.
                    }
                });
            }
        } else {
            OkHttpClientManager.getClinet().setAuthenticator(null);
        }
    }

    /**
     * Returns null when nothing is stored under "cyj_user_object"; otherwise parses the JSON with
     * the shared Gson instance.
     */
    private CYJUserModel getStoredUser() {
        String userJson = SharedSqlite.getInstance().getStringValue("cyj_user_object", null);
        return StringUtil.isNotEmpty(userJson) ? GsonHelper.getGsonInstance().fromJson(userJson, CYJUserModel.class) : null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex is installed here, before onCreate runs, so classes in secondary dex files can
        // load during startup.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // topActivity keeps the last resumed activity and is not cleared when that activity pauses.
        // It is cleared when that activity is destroyed.
        topActivity = activity;
        // Set on resume and cleared on stop, so the flag is true from a ClassicsPlanActivity's
        // resume until its stop.
        if (activity instanceof ClassicsPlanActivity) {
            isClassicsPlanActivityVisible = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof ClassicsPlanActivity) {
            isClassicsPlanActivityVisible = false;

        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity, so destroying any other activity leaves topActivity as it is.
        if (topActivity == activity) {
            topActivity = null;
        }
    }
}
