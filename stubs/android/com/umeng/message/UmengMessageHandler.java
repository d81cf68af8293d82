// Stand-in for the Umeng push SDK's UmengMessageHandler (not served): builds the notification for a push
// message; the app overrides getNotification and falls back to this plain one.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public Notification getNotification(Context context, UMessage msg) {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .setContentTitle(msg.title)
                .setTicker(msg.ticker)
                .setContentText(msg.text)
                .build();
    }
}
