/*
 * Turns each incoming Firebase Cloud Messaging message whose notification payload has a non-empty
 * title and body into a system notification that opens MainActivity when tapped. The body is shown
 * as expandable big text, and the notification vibrates, flashes lights, is dismissed on tap and
 * uses maximum priority. On Android O and later it is posted to a "default" channel that is
 * registered right before each notify call. Messages without both fields only produce log output.
 */
package com.quavabex.weatherwatch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class PushNotificationsHandlerService extends FirebaseMessagingService {

    private static final String TAG = "PushNotifsService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent mainIntent;
        Notification.Builder builder;
        PendingIntent contentIntent;
        Notification myNotification;
        NotificationManager manager;

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload with a title and body.
        if ((remoteMessage.getNotification() != null) && (remoteMessage.getNotification().getBody() != null) && (remoteMessage.getNotification().getTitle() != null) && (remoteMessage.getNotification().getBody().length() > 0) && (remoteMessage.getNotification().getTitle().length() > 0)) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            String title = remoteMessage.getNotification().getTitle();
            String message = remoteMessage.getNotification().getBody();

            Context appContext = getApplicationContext();
            builder = new Notification.Builder(appContext);

            mainIntent = new Intent(appContext, MainActivity.class);
            // Tapping the notification clears any existing task and starts MainActivity as its
            // fresh root.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setAction(Intent.ACTION_MAIN);
            // A random request code keeps each message's PendingIntent distinct, so
            // FLAG_CANCEL_CURRENT does not cancel an earlier notification's intent unless the
            // codes happen to collide.
            contentIntent = PendingIntent.getActivity(appContext, new Random().nextInt(Integer.MAX_VALUE), mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            builder.setContentIntent(contentIntent);
            builder.setContentTitle(title);
            builder.setSmallIcon(R.drawable.ic_aw_logo);
            builder.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_weatherwatch_logo));
            builder.setStyle(new Notification.BigTextStyle().bigText(message));
            builder.setContentText(message);
            // This id must match CHANNEL_ID below, or the notification is posted to a channel that
            // does not exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId("default");

            myNotification = builder.build();
            myNotification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            // Plain assignment replaces any flags that build() set, leaving only auto-cancel.
            myNotification.flags = Notification.FLAG_AUTO_CANCEL;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                myNotification.priority = Notification.PRIORITY_MAX;

            manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create a notification channel
                String CHANNEL_ID = "default";
                CharSequence name = "Primary Channel";
                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);

                // Add notification channel
                channel.setLightColor(Color.BLUE);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // Re-registering an existing channel id on every message does not change its
                // importance once the channel has been created.
                manager.createNotificationChannel(channel);
            }
            // A random id gives each message its own notification instead of replacing the last
            // one.
            manager.notify(new Random().nextInt(Integer.MAX_VALUE), myNotification);

        }
        // Runs for every notification payload, including ones skipped above for an empty title or
        // body.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }


    }
}
