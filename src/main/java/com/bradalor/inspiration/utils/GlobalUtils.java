/*
 * Shows long Snackbars on the content view of the Activity held in topActivity, with share and
 * re-upload actions tied to a user activity id. Every method first checks topActivity and its
 * content view and silently does nothing if either is missing. The delayed overload posts to a
 * Handler and later calls the two-argument overload. The re-upload action resets the stored
 * record's upload state, queues the record with PhotoUploadManager and posts a PhotoSuccess event.
 */
package com.bradalor.inspiration.utils;

import android.app.Activity;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.PhotoUploadManager;
import com.bradalor.inspiration.model.event.PhotoSuccess;
import com.bradalor.inspiration.model.realm.RealmActivityObject;

import de.greenrobot.event.EventBus;

public class GlobalUtils {

    /**
     * Shared by all methods and read at call or click time, so it must point at the Activity
     * currently in front.
     */
    public static Activity topActivity;


    /**
     * The action labelled "分享" opens the share screen for user_activity_id.
     */
    public static void showSnakeBar(String msg, final long user_activity_id) {
        if (topActivity != null) {
            View contentView =topActivity.findViewById(android.R.id.content);
            if (contentView != null) {
                Snackbar.make(contentView, msg, Snackbar.LENGTH_LONG)
                        .setAction("分享", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // topActivity is read when the user clicks, not when the Snackbar
                                // was made.
                                ActivityController.openTripShareActivity(topActivity, user_activity_id);
                            }
                        }).show();
            }
        }
    }

    public static void showSnakeBarWithUserActivity(final long user_activity_id, final boolean success, long delayTime) {
        // new Handler() binds to the calling thread's Looper, so the caller must be on a thread
        // that has one, normally the main thread. delayTime is in milliseconds.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // topActivity is read when the Runnable runs, so the Snackbar appears on whatever
                // Activity is on top at that moment.
                showSnakeBarWithUserActivity(user_activity_id, success);
            }
        }, delayTime);
    }

    public static void showSnakeBarWithUserActivity(final long user_activity_id, final boolean success) {
        if (topActivity != null) {
            View contentView =topActivity.findViewById(android.R.id.content);
            if (contentView != null) {
                Snackbar.make(contentView, success ? "氢游记上传成功" : "氢游记上传失败", Snackbar.LENGTH_LONG)
                        .setAction(success ? "" : "重新上传", success ? null : new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(success)
                                {
                                    MobclickAgentUtil.onEvent("share_activity_from","snake_bar");
                                    ActivityController.openTripShareActivity(topActivity, user_activity_id);
                                }
                                else
                                {
                                    // Finds the first stored record with this id; if there is
                                    // none, the click does nothing.
                                    RealmActivityObject item = RealmHelper.getInstance().getRealm().where(RealmActivityObject.class).equalTo("userActivityId",user_activity_id).findFirst();
                                    if(item != null)
                                    {
                                        // Realm only allows writes inside a transaction, so the
                                        // state reset is wrapped before the record is handed to
                                        // the upload queue.
                                        RealmHelper.getInstance().getRealm().beginTransaction();
                                        item.setUploadState(0);
                                        RealmHelper.getInstance().getRealm().commitTransaction();


                                        PhotoUploadManager.getInstance().addUploadModel(item);
                                        // Posted after queueing, so PhotoSuccess subscribers on
                                        // EventBus see the record already queued.
                                        EventBus.getDefault().post(new PhotoSuccess());
                                        MobclickAgentUtil.onEvent("reupload");
                                    }
                                }
                            }
                        }).show();
            }
        }
    }

    /**
     * The action text repeats msg, but with a null listener Snackbar hides the button.
     */
    public static void showSnakeBar(String msg) {
        if (topActivity != null) {
            View contentView =topActivity.findViewById(android.R.id.content);
            if (contentView != null) {
                // LENGTH_LONG hides it after a timeout, since it has no action to dismiss it.
                Snackbar.make(contentView, msg, Snackbar.LENGTH_LONG)
                        .setAction(msg, null).show();
            }
        }
    }
}
