/*
 * Feeds MyFirebaseMessagingService a hand-built message receive intent and checks which
 * notification, if any, it posts. receive() sets up Firebase's init provider first, builds the
 * intent either with notification extras carrying the body or with a plain data extra, optionally
 * names a channel, passes it to handleIntent and idles the looper.
 */
package app.pg.stagemetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: a push message with a notification part posts a notification; a data-only one posts none. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void receive(String body, String channel) {
        // The provider initialises Firebase, which has to happen before the service is created and
        // handles the intent.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "app.pg.stagemetronome.firebaseinitprovider");
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        if (body != null) {
            // The gcm.n extras make up the notification part with the given body; without them the
            // message carries only data.
            intent.putExtra("gcm.n.e", "1").putExtra("gcm.n.body", body);
        } else {
            intent.putExtra("news", "data only");
        }
        if (channel != null) {
            intent.putExtra("gcm.n.android_channel_id", channel);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().handleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageWithNotificationPostsItOnItsChannel() {
        receive("New version out", "news");
        // The posted notification is looked up under id 0.
        Notification n = shadowOf(nm).getNotification(0);
        assertNotNull(n);
        assertEquals("news", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("news"));
        // The title is the app's name although the message sets none, and the body fills both the
        // plain text and the big text.
        assertEquals("Stage Metronome", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New version out", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("New version out", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Tapping the notification opens ActivityMain.
        assertEquals(ActivityMain.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noChannelUsesUpdatesChannelAndDataOnlyPostsNothing() {
        // A data-only message posts nothing at all.
        receive(null, null);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        receive("Hello", null);
        // With no channel in the message the notification goes on an "Updates" channel, which gets
        // created for it.
        assertEquals("Updates", shadowOf(nm).getNotification(0).getChannelId());
        assertNotNull(nm.getNotificationChannel("Updates"));
    }
}
