/*
 * Robolectric tests that feed hand-built RemoteMessage bundles into
 * PushNotificationsHandlerService and read back what the shadowed NotificationManager recorded.
 * Each message gets a new service instance, so only the manager carries state between messages
 * within a test. A message with both title and body must post one auto-cancelling, high-importance
 * notification whose tap relaunches the app at MainActivity. Messages with an empty title, a
 * missing body or no notification flag must post nothing.
 */
package com.quavabex.weatherwatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsHandlerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    // As the SDK hands a message on; a null isNotification makes it data-only.
    private void receive(String isNotification, String title, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", isNotification);
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        // setupService builds and creates a new service on every call, so no field survives from
        // one message to the next.
        Robolectric.setupService(PushNotificationsHandlerService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    @Test
    public void messageWithTitleAndBodyPostsNotification() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // If the manifest did not register the service for this action, the SDK could never
        // deliver messages to it.
        assertEquals(PushNotificationsHandlerService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        receive("1", "Storm", "Gales");
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Storm", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gales", posted.extras.getString(Notification.EXTRA_TEXT));
        // An exact match means auto-cancel is the only flag set.
        assertEquals(Notification.FLAG_AUTO_CANCEL, posted.flags);
        assertEquals(R.drawable.ic_aw_logo, posted.getSmallIcon().getResId());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_MAIN, tap.getAction());
        assertEquals(true, tap.hasCategory(Intent.CATEGORY_LAUNCHER));
        // Exact match: a tap clears any existing task and starts a new one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tap.getFlags());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(posted.getChannelId()).getImportance());
        receive("1", "Rain", "Showers");
        // A count of 2 shows the second message added a notification instead of replacing the
        // first.
        assertEquals(2, shadowOf(manager).size());
    }

    @Test
    public void otherMessagesPostNothing() {
        receive("1", "", "Gales");
        receive("1", "Storm", null);
        receive(null, "Storm", "Gales");
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void notificationAndLauncherOpenMainActivity() throws Exception {
        receive("1", "Storm", "Gales");
        // Firing the PendingIntent records the activity start on the application shadow, where the
        // next line reads it.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the tap intent.
        Robolectric.buildActivity(MainActivity.class, started).setup();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    }
}
