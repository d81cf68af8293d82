/*
 * Keeps the current top activity in a static field and uses it to show long Snackbars over that
 * activity's content view. One form shows a given message with an action that opens the trip share
 * activity for an id. Another picks its text and action from an upload success flag. On failure,
 * its action resets the stored record's upload state, queues it again with the upload manager and
 * posts a PhotoSuccess event. A delayed variant posts that same call to a Handler, and every
 * method does nothing while topActivity is null or has no content view.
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

public class Global {

    /**
     * Read when a Snackbar is built and again inside each click handler, so a click made after
     * this field changes acts on the newer activity.
     */
    public static Activity topActivity;

    public static void showSnakeBar(String msg,final long user_activity_id) {
        if (topActivity != null) {
            View contentView = topActivity.findViewById(android.R.id.content);
            if (contentView != null) {
                Snackbar.make(contentView, msg, Snackbar.LENGTH_LONG)
                        .setAction("分享", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityController.openTripShareActivity(topActivity, user_activity_id);
                            }
                        })
                        .show();
            }
        }
    }

    public static void showSnakeBarWithUserActivity(final long user_activity_id, final boolean success,long delayTime) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one; the call then runs on that thread after delayTime
        // milliseconds.
        Handler handler  = new  Handler();
        Runnable r=new Runnable() {
            public void run() {
                showSnakeBarWithUserActivity(user_activity_id,success);
            }
        };
        handler.postDelayed(r, delayTime);
    }

    public static void showSnakeBarWithUserActivity(final long user_activity_id, final boolean success) {
        if (topActivity != null) {
            View contentView = topActivity.findViewById(android.R.id.content);
            if (contentView != null) {
                // The same success flag chooses the message, the action label and which branch the
                // click takes below.
                Snackbar.make(contentView, success?"氢游记上传成功":"氢游记上传失败", Snackbar.LENGTH_LONG)
                        .setAction(success ? "分享好友" : "重新上传", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (success) {
                                    MobclickAgentUtil.onEvent("share_activity_from", "snake_bar");
                                    ActivityController.openTripShareActivity(topActivity, user_activity_id);
                                }else {
                                    // Reset the upload state and queue the trip for upload again
                                    RealmActivityObject item = RealmHelper.getInstance().getRealm().where(RealmActivityObject.class).equalTo("userActivityId", user_activity_id).findFirst();
                                    // findFirst yields null when no record has this
                                    // userActivityId, and then the retry does nothing.
                                    if (item != null) {
                                        // Realm only allows object changes inside a transaction;
                                        // state 0 is written and committed before the item is
                                        // handed to the upload queue.
                                        RealmHelper.getInstance().getRealm().beginTransaction();
                                        item.setUploadState(0);
                                        RealmHelper.getInstance().getRealm().commitTransaction();
                                        PhotoUploadManager.getInstance().addUploadModel(item);
                                        EventBus.getDefault().post(new PhotoSuccess());
                                    }
                                }
                            }
                        })
                        .show();
            }
        }
    }
}
