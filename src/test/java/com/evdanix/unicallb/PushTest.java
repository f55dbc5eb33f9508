/*
 * Checks the push path. The messaging service is built and created through Robolectric and given
 * RemoteMessage objects directly, and its notifications are read back from the shadow
 * NotificationManager. A data-only message must post nothing. A message with a notification part
 * posts one whose title comes from the data's "title" and whose text is the notification body, and
 * firing its content intent must start FirstActivity.
 */
package com.evdanix.unicallb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

/** A push message becomes a system notification that opens the app. */
public class PushTest extends AppTestBase {

    @Test
    public void notificationOpensApp() throws PendingIntent.CanceledException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        FavoriteFirebaseMessagingService service =
                Robolectric.buildService(FavoriteFirebaseMessagingService.class).create().get();
        String from = newPhone();

        // a data-only message shows nothing
        service.onMessageReceived(new RemoteMessage("sender", Map.of("title", "Silent"), null));
        assertTrue(notifications.getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage("sender", Map.of("title", "New message"),
                new RemoteMessage.Notification("Hello from " + from)));
        // Looked up by id 0, the id the service posts under.
        Notification shown = notifications.getNotification(0);
        assertEquals("New message", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello from " + from, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the PendingIntent records the started activity on the application, where the
        // next line reads it.
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), opened.getComponent().getClassName());
    }
}
