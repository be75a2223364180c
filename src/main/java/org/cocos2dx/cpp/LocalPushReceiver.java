/*
 * Turns the alarm broadcasts set by JNIHelper's schedulers into notifications, choosing the text
 * by the intent's "id" extra, and creates the "default_notif" channel those notifications post to.
 * On Android 8.0 and later, createNotifChannel must have run before a notification on that channel
 * can appear. Tapping a notification opens PlatformActivity with a boolean extra naming which
 * alarm fired.
 */
package org.cocos2dx.cpp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cylarel.battletext.R;

public class LocalPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra becomes an empty string, which matches neither branch, so nothing is
        // shown.
        String id = intent.hasExtra("id") ? intent.getStringExtra("id") : "";

        if (id.equalsIgnoreCase("daily-challenge-expire")) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default_notif")
                    .setTicker("Your Daily Challenges have been reset! Come play now to complete them before it's too late!")
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("Your Daily Challenges have been reset! Come play now to complete them before it's too late!")
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(R.drawable.invite);

            Intent defaultIntent = new Intent(context, PlatformActivity.class);
            defaultIntent.putExtra("daily-challenge-expire", true);

            // Both branches use request code 0 and the same target class. Extras do not tell
            // PendingIntents apart, so FLAG_UPDATE_CURRENT overwrites the extras of any existing
            // one with this branch's flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    defaultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            mBuilder.setContentIntent(pendingIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Both branches post with notification id 1, so a newer notification replaces
            // whichever of the two is showing.
            mNotificationManager.notify(1, mBuilder.build());
        }
        else if (id.equalsIgnoreCase("heart-full")) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default_notif")
                    .setTicker("Your ❤️❤️❤️❤️❤️ have refilled! Take advantage of them now!")
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("Your ❤️❤️❤️❤️❤️ have refilled! Take advantage of them now!")
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(R.drawable.ic_stat_name);

            Intent defaultIntent = new Intent(context, PlatformActivity.class);
            defaultIntent.putExtra("heart-full", true);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    defaultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            mBuilder.setContentIntent(pendingIntent);

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(1, mBuilder.build());
        }
    }

    public static void createNotifChannel(Context context) {
        // Channels exist only from API 26. Older versions ignore the channel id and use the
        // builder's own settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The id must match the builders' "default_notif". Creating a channel that already
            // exists leaves its importance, lights and vibration unchanged.
            NotificationChannel mChannel = new NotificationChannel("default_notif", "Default Notifications", importance);
            mChannel.setDescription("Game Notifications");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }
}
