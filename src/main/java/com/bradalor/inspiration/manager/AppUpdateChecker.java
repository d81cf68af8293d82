/*
 * Checks a server for a newer app release, asks the user whether to update, and can hand the APK
 * to the system download manager. checkAppUpdate fetches apks/latest.json with Volley and parses
 * it into AppInfo. showUpdateDialog then compares that version with the installed one and shows a
 * three-button dialog on the top activity. Accepting stores the APK URL and notifies the callback.
 * goToDownloadApk later reads that URL and needs setContext to have been called first. The auto
 * flag keeps background checks silent on failure or when already current, and only those honour a
 * skipped version; checks the user starts show toasts.
 */
package com.bradalor.inspiration.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.model.V2.AppInfo;
import com.bradalor.inspiration.utils.ChannelUtil;
import com.bradalor.inspiration.utils.RealmHelper;
import com.bradalor.inspiration.utils.StorageUtils;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.ToastUtil;

import java.io.File;

import org.json.JSONObject;

public class AppUpdateChecker {

    /**
     * Called with the APK URL when the user accepts the update.
     */
    public interface OnAppUpdateCheckerCallBack {
        void onGotNewVersion(String apkUrl);
    }

    private static AppUpdateChecker sInstance;
    private String mApkUrl;
    private Context mContext;

    public static AppUpdateChecker getInstance() {
        if (sInstance == null) {
            sInstance = new AppUpdateChecker();
        }

        return sInstance;
    }

    private AppUpdateChecker() {

    }

    public String getApkUrl() {
        return mApkUrl;
    }

    public void setApkUrl(String mApkUrl) {
        this.mApkUrl = mApkUrl;
    }

    /**
     * The request is queued under the tag "apks_latest". A response that GsonHelper cannot turn
     * into AppInfo is dropped without any message.
     */
    public void checkAppUpdate(final boolean auto, final OnAppUpdateCheckerCallBack callBack) { //auto == false 表示主动检测版本，auto == true 表示自动检测版本

        AppClientManager.addToRequestQueue(AppClientManager.doBaseRequest(Request.Method.GET, AppClientManager.BASE_HOST + "apks/latest.json", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppInfo appInfo = GsonHelper.jsonToType(response.toString(), AppInfo.class);
                if (appInfo != null) {
                    show(appInfo, auto, callBack);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!auto) { //只有主动检测版本的时候，才会反馈
                    ToastUtil.show("检查更新失败");
                }
            }
        }), "apks_latest");

    }

    private void show(AppInfo appInfo, boolean auto, OnAppUpdateCheckerCallBack callBack) {
        if (appInfo != null) {
            showUpdateDialog(appInfo, auto, callBack);
        }
    }


    /**
     * Returns without showing anything when no activity is on top or the reported version is
     * empty.
     */
    public void showUpdateDialog(final AppInfo mAppInfo, boolean auto, final OnAppUpdateCheckerCallBack callBack) {

        Context topContext = MyApplication.topActivity;

        if (topContext == null || StringUtil.isEmptyOrNull(mAppInfo.version)) {
            return;
        }

        if (auto) {
            // Only background checks respect the version the user chose to skip. The match ignores
            // case, and the "" default cannot match because an empty version already returned
            // above.
            String update_skip_version = RealmHelper.getInstance().getStringValue("update_skip_version", "");
            if (update_skip_version.equalsIgnoreCase(mAppInfo.version)) {
                return;
            }

        }

        boolean isHigher = isHigherThanCurrentVersion(ChannelUtil.getVersionName(topContext), mAppInfo.version);

        if (!isHigher) {
            if (!auto) { //只有主动检测版本的时候，才会反馈
                ToastUtil.show("已是最新版");
            }
            return;
        }

        // The positive button updates, the negative one reminds next time and saves nothing, and
        // the neutral one means never ask again. Tapping outside does not close the dialog.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(topContext)
                .title(mAppInfo.title)
                .content(mAppInfo.detail)
                .positiveText("更新")
                .negativeText("下次提醒")
                .neutralText("不再询问");
        builder.canceledOnTouchOutside(false);

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                setApkUrl(mAppInfo.app_url);
                if (callBack != null) {
                    callBack.onGotNewVersion(mAppInfo.app_url);
                }
            }
        });

        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

            }
        });

        builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The stored version suppresses later automatic prompts for that exact version
                // only, so a newer version prompts again.
                RealmHelper.getInstance().addValue("update_skip_version", mAppInfo.version);
            }
        });

        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Does nothing until setContext has supplied a Context and either an accepted dialog or
     * setApkUrl has supplied a URL.
     */
    public void goToDownloadApk() {


        if (mContext == null || StringUtil.isEmptyOrNull(getApkUrl())) {
            return;
        }

        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(getApkUrl()));


        File file = StorageUtils.getDownloadCacheDir(mContext);
        String apk_path = null;
        // A millisecond timestamp name keeps each download from overwriting an earlier one.
        String apk_name = System.currentTimeMillis() + ".apk";
        if (file != null) {
            apk_path = file.getAbsolutePath();
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apk_name);
        // Before Honeycomb the older notification call is used. Later versions keep the
        // notification visible after the download completes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            request.setShowRunningNotification(true);
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setTitle("正在更新氢气球旅行");
        request.setDescription("氢气球旅行");
        long downloadId = downloadManager.enqueue(request);
        // Saves the download id, plus a path made of the download cache directory and the
        // generated name, so other code can find the result.
        RealmHelper.getInstance().addValue("downloadId", downloadId);
        RealmHelper.getInstance().addValue("apk_path", apk_path + File.separator + apk_name);
    }


    /**
     * Returns true only when newVersionName is strictly greater. Parts split on dots are compared
     * as numbers from left to right, and the first difference decides. Example: for old "1.9" and
     * new "1.10", 9 < 10 gives res = -1, so the result is true. A part that is not a number makes
     * Integer.valueOf throw NumberFormatException. Empty or null input gives false.
     */
    public boolean isHigherThanCurrentVersion(String oldVersionName, String newVersionName) {
        if (!StringUtil.isEmptyOrNull(newVersionName) && !StringUtil.isEmptyOrNull(oldVersionName)) {

            int res = 0;
            String[] oldNumbers = oldVersionName.split("\\.");
            String[] newNumbers = newVersionName.split("\\.");
            int maxIndex = Math.min(oldNumbers.length, newNumbers.length);
            for (int i = 0; i < maxIndex; i++) {
                int oldVersionPart = Integer.valueOf(oldNumbers[i]);
                int newVersionPart = Integer.valueOf(newNumbers[i]);
                if (oldVersionPart < newVersionPart) {
                    res = -1;
                    break;
                } else if (oldVersionPart > newVersionPart) {
                    res = 1;
                    break;
                }
            }
            if (res == 0 && oldNumbers.length != newNumbers.length) {
                String[] longer = oldNumbers.length > newNumbers.length ? oldNumbers : newNumbers;
                for (int i = maxIndex; i < longer.length; i++) {
                    if (!longer[i].matches("0+")) {
                        res = longer == oldNumbers ? 1 : -1;
                        break;
                    }
                }
            }

            if (res == -1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }


    /**
     * Must be set before goToDownloadApk, which needs it for DownloadManager and the cache
     * directory.
     */
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }
}
