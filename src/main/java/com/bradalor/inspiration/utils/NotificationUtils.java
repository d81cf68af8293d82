/*
 * Posts a simple auto-cancelling notification with a small icon chosen by OS version.
 */
package com.bradalor.inspiration.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bradalor.inspiration.R;

public class NotificationUtils {
    public static int getNotificationIcon() {
        // From Lollipop on, the system draws small icons from their alpha channel only, so a
        // separate icon is used there.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_notification5 : R.drawable.icon_notification4;
    }


    public static void createNotification(int id, Context mContext, String title, String text, PendingIntent pendingIntent) {
        // A null context posts nothing.
        if (mContext != null) {
            // setAutoCancel removes the notification when the user taps it, which also fires
            // pendingIntent.
            Notification notification = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(getNotificationIcon())
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(text)
                    .build();

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again with the same id replaces the earlier notification.
            notificationManager.notify(id, notification);
        }
    }
}
