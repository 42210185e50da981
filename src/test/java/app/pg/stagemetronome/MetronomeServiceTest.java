/*
 * Checks MetronomeService's foreground notification and what its Start/Stop and Exit actions do to
 * the engine, the activity and the service itself. launch() starts the app and binds to the
 * service so the tests hold its instance; tap() finds an action by title, sends its PendingIntent,
 * takes the service start that Robolectric recorded and hands it to onStartCommand by hand, then
 * idles. The engine is a single shared instance, so tearDown stops it to keep one test's playing
 * state out of the next.
 */
package app.pg.stagemetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pg.app.libmetronomeengine.MetronomeController;

/** Job 13: the service's foreground notification and its Start/Stop and Exit actions. */
@RunWith(RobolectricTestRunner.class)
public class MetronomeServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Set when the binding connects, which happens during the idle in launch(); null before that.
     */
    private MetronomeService service;

    @After
    public void tearDown() {
        MetronomeController.getInstance().stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app and binds to its service as a client would. */
    private ActivityMain launch() {
        ActivityMain activity = StartApp.launch();
        app.bindService(new Intent(app, MetronomeService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder is cast to MetronomeBinder, which hands out the service instance.
                service = ((MetronomeService.MetronomeBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        idle();
        return activity;
    }

    private Notification notification() {
        // The notification posted under id 12341, or null once it is cancelled, as the exit test
        // checks.
        return shadowOf(nm).getNotification(12341);
    }

    /** Taps the notification action with the given title, as the system then starts the service. */
    private void tap(String title) throws Exception {
        Notification.Action action = null;
        // The last action with a matching title wins; if none matches, the assert fails with the
        // title as its message.
        for (Notification.Action a : notification().actions) {
            if (a.title.toString().equals(title)) {
                action = a;
            }
        }
        assertNotNull(title, action);
        // Cleared first so the next started service read below is the one this send caused.
        shadowOf(app).clearStartedServices();
        action.actionIntent.send();
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric records the start rather than running it, so the recorded intent is passed
        // to onStartCommand here, with flags 0 and start id 2.
        service.onStartCommand(started, 0, 2);
        idle();
    }

    private String actionTitles() {
        StringBuilder sb = new StringBuilder();
        for (Notification.Action a : notification().actions) {
            sb.append(a.title).append(' ');
        }
        // Titles in the notification's order, joined by spaces, such as "Exit Start".
        return sb.toString().trim();
    }

    @Test
    public void startStopActionTogglesEngineNotificationAndScreen() throws Exception {
        ActivityMain activity = launch();
        assertNotNull(service);
        assertEquals("Metronome control", notification().getChannelId());
        assertEquals("Stage Metronome is running", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Exit comes first, and the second action names the engine's next step: Start while
        // stopped, Stop while running.
        assertEquals("Exit Start", actionTitles());

        tap("Start");
        assertTrue(MetronomeController.getInstance().isRunning());
        assertEquals("Exit Stop", actionTitles());
        // The on-screen start/stop caption follows the engine state changed from the notification.
        assertEquals("STOP", ((TextView) activity.findViewById(R.id.txtStartStopBtnCaption)).getText().toString());

        tap("Stop");
        assertFalse(MetronomeController.getInstance().isRunning());
        assertEquals("Exit Start", actionTitles());
        assertEquals("START", ((TextView) activity.findViewById(R.id.txtStartStopBtnCaption)).getText().toString());
    }

    @Test
    public void exitActionStopsEngineClosesAppAndService() throws Exception {
        ActivityMain activity = launch();
        tap("Start");
        // Set while running; after Exit it is read back from the app's shared preferences under
        // KEY_CURRENT_TEMPO_BPM, so Exit stores the tempo before closing.
        MetronomeController.getInstance().setTempoBpm(77);

        tap("Exit");
        assertFalse(MetronomeController.getInstance().isRunning());
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(notification());
        assertEquals(77, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getInt("KEY_CURRENT_TEMPO_BPM", 0));
    }

    @Test
    public void unknownOrMissingActionOnlyKeepsForeground() {
        ActivityMain activity = launch();
        // An unknown action and a null intent both leave the engine, the activity and the service
        // as they were, and the notification still offers Start.
        service.onStartCommand(new Intent(app, MetronomeService.class).setAction("Bogus"), 0, 3);
        service.onStartCommand(null, 0, 4);
        idle();
        assertFalse(MetronomeController.getInstance().isRunning());
        assertFalse(activity.isFinishing());
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals("Exit Start", actionTitles());
    }
}
