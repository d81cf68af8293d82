/*
 * Queues activities whose photos must be uploaded and sends each photo as a multipart POST, using
 * an upload token cached through SharedSqliteUtils. addUploadModel wraps a RealmActivityObject in
 * a PhotoUploadModel and offers it to mPool; when no token is cached it fetches one first, and the
 * token callback then polls one queued model and starts it. A PhotoUploadModel posts every photo
 * of its activity asynchronously and funnels each outcome, whether success, error, already
 * uploaded or missing file, through goNext. goNext writes the running counts to Realm, posts
 * progress events and, once every photo is accounted for, either keeps or removes the activity.
 * autoUploadPhoto is a separate one-shot path that always fetches a fresh token and uploads a
 * single file.
 */
package com.bradalor.inspiration.manager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradalor.inspiration.api.AppClientManager;
import com.bradalor.inspiration.api.OkHttpClientManager;
import com.bradalor.inspiration.model.event.PhotoProgress;
import com.bradalor.inspiration.model.event.TripListUpdate;
import com.bradalor.inspiration.model.realm.RealmActivityObject;
import com.bradalor.inspiration.model.realm.RealmPhotoObject;
import com.bradalor.inspiration.utils.FileUtils;
import com.bradalor.inspiration.utils.GlobalUtils;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.MobclickAgentUtil;
import com.bradalor.inspiration.utils.RealmHelper;
import com.bradalor.inspiration.utils.StringUtil;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadManager {
    /**
     * Unbounded, so offer() keeps the new model even while another model is still waiting to be
     * polled.
     */
    BlockingQueue<PhotoUploadModel> mPool = new LinkedBlockingQueue<PhotoUploadModel>();

    /**
     * Private so the single instance is only reached through getInstance.
     */
    private PhotoUploadManager() {

    }

    private static PhotoUploadManager sInstance;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static PhotoUploadManager getInstance() {
        if (null == sInstance) {
            sInstance = new PhotoUploadManager();
        }
        return sInstance;
    }


    /**
     * Each call enqueues exactly one model and, when a token is cached, polls exactly one model,
     * so models start in the order they were added. With an empty token the model stays queued
     * until the token response arrives and its callback polls the queue.
     */
    public synchronized void addUploadModel(RealmActivityObject model) {
        mPool.offer(new PhotoUploadModel(model));
        String token = SharedSqliteUtils.getUploadToken();
        if (StringUtil.emptyOrNull(token)) {
            getPhotoUploadToken();
        } else {
            startUpload();
        }
    }

    /**
     * On success the "token" field is cached and one queued model is started. A missing field
     * throws JSONException, which is swallowed, so the model stays queued. On a network error the
     * cached token is set to empty, so the next addUploadModel or PhotoUploadModel.startUpload
     * requests a token again.
     */
    public synchronized void getPhotoUploadToken() {
        AppClientManager.addToRequestQueue(AppClientManager.getRequest("qiniu.json", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    SharedSqliteUtils.addUploadToken(jsonObject.getString("token"));
                    startUpload();
                } catch (JSONException e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                SharedSqliteUtils.addUploadToken("");
            }
        }), "qiniu.json");
    }

    /**
     * poll returns null on an empty queue, in which case nothing starts.
     */
    private void startUpload() {
        PhotoUploadModel mObject = mPool.poll();
        if (null != mObject) {
            mObject.startUpload();
        }
    }

    /**
     * Unlike addUploadModel, this path ignores any cached token and always requests a new one
     * before uploading. type and magic_id travel as the x:magic_type and x:magic_id form fields.
     * An upload failure is ignored; a success records an analytics event only for the
     * "UserHeaderPhoto" type.
     */
    public void autoUploadPhoto(final long magic_id, final String photoPath, final String type) {
        AppClientManager.addToRequestQueue(AppClientManager.getRequest("qiniu.json", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    SharedSqliteUtils.addUploadToken(jsonObject.getString("token"));
                    final File file = new File(photoPath);
                    OkHttpClientManager.getUploadDelegate().postAsyn("https://upload.qiniu.com", "file", file, new OkHttpClientManager.Param[]{
                            new OkHttpClientManager.Param("token", SharedSqliteUtils.getUploadToken()),
                            new OkHttpClientManager.Param("x:magic_type", type),
                            new OkHttpClientManager.Param("x:magic_id", String.valueOf(magic_id))
                    }, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                        }

                        @Override
                        public void onResponse(String result) {
                            if (type.equalsIgnoreCase("UserHeaderPhoto")) {
                                MobclickAgentUtil.onEvent("change_cover_pictures");
                            }
                        }
                    }, "upload" + String.valueOf(magic_id));
                    // Also starts the next queued model, since a fresh token has just been cached.
                    startUpload();
                } catch (JSONException e) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                SharedSqliteUtils.addUploadToken("");
            }
        }), "qiniu.json");
    }


    /**
     * Inner class, so it can call the manager's getPhotoUploadToken and read the shared token
     * state.
     */
    public class PhotoUploadModel {
        public RealmActivityObject activityModel;
        /**
         * Copied at construction and used by goNext for the removal by id and for every posted
         * event.
         */
        public long user_activity_id;

        public PhotoUploadModel(RealmActivityObject model) {
            this.activityModel = model;
            user_activity_id = activityModel.getUserActivityId();
        }

        /**
         * Each upload callback and goNext checks this and returns early when the activity
         * reference is null.
         */
        private boolean isUploadObjectDeletedd() {
            return activityModel == null;
        }


        /**
         * totalPhotoCount counts down once per finished photo in goNext; the two tallies only ever
         * go up.
         */
        private int totalPhotoCount;
        private int taskSuccessCount;
        private int taskErrorCount;

        public void startUpload() {
            if (null != activityModel) {
                // The total is written to Realm before any upload starts, so progress readers see
                // the full count from the first event.
                totalPhotoCount = activityModel.getPhotos().size();
                RealmHelper.getInstance().getRealm().beginTransaction();
                activityModel.setTotalCount(totalPhotoCount);
                RealmHelper.getInstance().getRealm().commitTransaction();

                String token = SharedSqliteUtils.getUploadToken();
                if (StringUtil.emptyOrNull(token)) {
                    // The token callback polls the next queued model from mPool; it does not
                    // re-run this one, which was already polled.
                    getPhotoUploadToken();
                } else {

                    for (final RealmPhotoObject item : activityModel.getPhotos()) {
                        // State 1 is what a successful upload writes, so an already uploaded photo
                        // counts as a success without being sent again. Example: 3 photos with one
                        // in state 1 gives taskSuccessCount 1 and totalPhotoCount 2 after that
                        // first goNext.
                        if (item.getUploadState() == 1) {
                            taskSuccessCount++;
                            goNext();
                            continue;
                        }
                        final File file = new File(item.getSavedPath());
                        // A photo whose local file is gone counts as an error, which later makes
                        // the whole activity end in state 2.
                        if (!file.exists()) {
                            LogUtils.d("not found image!!!");
                            taskErrorCount++;
                            goNext();
                            continue;
                        }

                        // Each photo goes out as its own asynchronous request, tagged "upload"
                        // plus the photo id. Results can arrive in any order, which is why all
                        // accounting happens in goNext.
                        OkHttpClientManager.getUploadDelegate().postAsyn("https://upload.qiniu.com", "file", file, new OkHttpClientManager.Param[]{
                                new OkHttpClientManager.Param("token", token),
                                new OkHttpClientManager.Param("x:magic_type", "UserActivityContent"),
                                new OkHttpClientManager.Param("x:magic_id", String.valueOf(item.getPhotoId()))
                        }, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                // A failed photo is marked state 2 inside a Realm transaction and
                                // its local file is kept.
                                if (isUploadObjectDeletedd()) return;
                                if (item != null) {
                                    taskErrorCount++;
                                    RealmHelper.getInstance().getRealm().beginTransaction();
                                    item.setUploadState(2);
                                    RealmHelper.getInstance().getRealm().commitTransaction();
                                    goNext();
                                }
                            }
                            @Override
                            public void onResponse(String string) {
                                // On success the local file is deleted first (an IOException is
                                // ignored), then the photo is marked state 1.
                                if (isUploadObjectDeletedd()) return;
                                    taskSuccessCount++;
                                    //删除本地文件
                                    try {
                                        FileUtils.deleteFile(file.getAbsolutePath());
                                    } catch (IOException e) {
                                    }

                                    RealmHelper.getInstance().getRealm().beginTransaction();
                                    item.setUploadState(1);
                                    RealmHelper.getInstance().getRealm().commitTransaction();
                                    goNext();
                            }
                        }, "upload" + String.valueOf(item.getPhotoId()));
                    }
                }
            }

        }

        /**
         * Synchronized on the model because upload callbacks for different photos can finish at
         * the same time; each call accounts for exactly one photo. Example: 3 photos, one failing,
         * so the third call brings totalPhotoCount to 0 with taskErrorCount 1. upload_state
         * becomes 2 and the activity is saved; with no errors it is removed by user_activity_id
         * instead.
         */
        private synchronized void goNext() {
            if (isUploadObjectDeletedd()) return;
            totalPhotoCount--;
            RealmHelper.getInstance().getRealm().beginTransaction();
            activityModel.setErrorCount(taskErrorCount);
            activityModel.setSuccessCount(taskSuccessCount);
            RealmHelper.getInstance().getRealm().commitTransaction();
            if (totalPhotoCount == 0) {
                int upload_state = taskErrorCount > 0 ? 2 : 1;
                RealmHelper.getInstance().getRealm().beginTransaction();
                activityModel.setUploadState(upload_state);
                RealmHelper.getInstance().getRealm().commitTransaction();
                if (upload_state == 2) {
                    RealmHelper.getInstance().saveObject(activityModel);
                } else {
                    RealmHelper.getInstance().removeRealmActivityObjectById(user_activity_id);
                }
            }
            // Posted on every call, including the last one, so listeners see the remaining count
            // fall to 0.
            EventBus.getDefault().post(new PhotoProgress(user_activity_id, totalPhotoCount, taskErrorCount));
            // Only after the last photo: the trip list is told to refresh and a snackbar reports
            // whether every photo succeeded.
            if (totalPhotoCount == 0) {
                EventBus.getDefault().post(new TripListUpdate());
                GlobalUtils.showSnakeBarWithUserActivity(user_activity_id,taskErrorCount == 0);
            }

        }

    }
}
