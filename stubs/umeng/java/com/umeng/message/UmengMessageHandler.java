// Stand-in for the Umeng push SDK (com.umeng.message.UmengMessageHandler): the served one fails
// bytecode verification on the JVM.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.umeng.message.entity.UMessage;

/** What happens when a push message arrives: a notification is shown, a custom message is the app's. */
public class UmengMessageHandler {
    private static final String CHANNEL_ID = "umeng_push";

    /** Shows the message's notification, keeping at most PushAgent's display number of them. */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Notification notification = getNotification(context, msg);
        if (notification != null) {
            PushAgent.getInstance(context).show(notification);
        }
    }

    /** Custom messages are the app's to handle; by default they are dropped. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** The default notification: title, text and ticker of the message. */
    public Notification getNotification(Context context, UMessage msg) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.ticker)
                .setSmallIcon(getSmallIconId(context, msg))
                .setAutoCancel(true);
        Bitmap largeIcon = getLargeIcon(context, msg);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        if (PushAgent.getInstance(context).playsSound()) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        return builder.build();
    }

    /** Messages here carry no picture, so there is no large icon. */
    public Bitmap getLargeIcon(Context context, UMessage msg) {
        return null;
    }

    /** The app's icon, or a stock one when the app has none. */
    public int getSmallIconId(Context context, UMessage msg) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.stat_notify_chat;
    }
}
