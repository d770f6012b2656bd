/*
 * Turns a scheduled alarm broadcast into a visible notification. The intent's message extra
 * becomes the text, the app label and icon become the title and small icon, and tapping opens the
 * ZeusSlots activity and clears the notification.
 */
package com.belvirex.slotmachines;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

/**
 * Posts a local notification that ZeusSlots.scheduleLocalNotification scheduled, when its alarm
 * goes off: the message under the app's name and icon, opening the game when tapped.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    /**
     * The scheduler must set these extras on the alarm intent. The id is reused as the
     * notification id, so a later alarm with the same id replaces the earlier notification.
     */
    static final String EXTRA_ID = "id";
    static final String EXTRA_MESSAGE = "message";
    private static final String CHANNEL_ID = "local_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ApplicationInfo app = context.getApplicationInfo();
        CharSequence appName = context.getPackageManager().getApplicationLabel(app);
        Notification.Builder builder;
        // Android 8.0 and later need a channel, and creating an existing channel id again adds no
        // duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = new Intent(context, ZeusSlots.class);
        builder.setSmallIcon(app.icon)
                .setContentTitle(appName)
                .setContentText(intent.getStringExtra(EXTRA_MESSAGE))
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);
        // An intent without an id extra posts under id 0.
        manager.notify(intent.getIntExtra(EXTRA_ID, 0), builder.build());
    }
}
