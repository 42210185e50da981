/*
 * Runs the metronome as a foreground service that also exposes a media session and an ongoing
 * notification with Exit and Start/Stop buttons. onCreate starts a periodic ticker, observes the
 * engine's playing state, activates the media session and enters the foreground. Notification
 * buttons send intents back to this service, and onStartCommand dispatches on their action.
 * onDestroy undoes the setup in roughly reverse order: it stops the ticker and engine, then
 * deactivates and releases the session, then leaves the foreground. The ticker, the two flags and
 * the session helper are shared between these lifecycle callbacks.
 */
package app.pg.stagemetronome.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import app.pg.stagemetronome.ActivityMain;
import app.pg.stagemetronome.R;

import java.lang.reflect.Field;

import pg.app.libmetronomeengine.MetronomeEngine;

import unnamed.MetronomeController;
import unnamed.MetronomeStateObserver;
import unnamed.TickRunnable;
import unnamed.PeriodicTicker;
import unnamed.TickCallback;
import unnamed.NotificationChannelHelper;
import unnamed.MediaSessionCallback;
import unnamed.NotificationBuilderCompat;
import unnamed.MediaSessionImpl;
import unnamed.LifecycleServiceBase;
import unnamed.ConfigListenerRegistry;

public class MetronomeService extends LifecycleServiceBase {
    /**
     * The exit and start/stop actions reach onStartCommand from the notification buttons, and the
     * two visibility actions only toggle activityVisible.
     */
    private static final String ACTION_EXIT_SERVICE = "app.pg.stagemetronome.ACTION_EXIT_SERVICE";
    /**
     * Broadcast by the exit path so other components can react to the service shutting down.
     */
    public static final String ACTION_EXIT_REQUESTED = "app.pg.stagemetronome.ACTION_EXIT_REQUESTED";
    private static final String ACTION_START_STOP_METRONOME = "app.pg.stagemetronome.ACTION_START_STOP_METRONOME";
    private static final String ACTION_ACTIVITY_VISIBLE = "app.pg.stagemetronome.ACTION_ACTIVITY_VISIBLE";
    private static final String ACTION_ACTIVITY_NOT_VISIBLE = "app.pg.stagemetronome.ACTION_ACTIVITY_NOT_VISIBLE";

    /**
     * A fixed id makes each startForeground call replace the same notification instead of adding
     * another.
     */
    private static final int ONGOING_NOTIFICATION_ID = 12341;

    /**
     * Shared by every pending intent here, which still stay distinct because they differ by target
     * or by intent action.
     */
    public static final int REQUEST_CODE = 0;

    /**
     * Created and started in onCreate, then stopped and nulled in onDestroy.
     */
    public PeriodicTicker ticker;

    /**
     * Only read in onDestroy, where a true value stops a still-running engine.
     */
    public boolean startedMetronome = false;
    public boolean activityVisible = false;

    public ConfigListenerRegistry mediaSessionHelper;

    /**
     * Reads the engine's isPlaying once while building, so the Start/Stop button shows the state
     * as of the last rebuild.
     */
    public final Notification buildNotification() {
        PendingIntent pendingIntent_open_app = PendingIntent.getActivity(
                this,
                REQUEST_CODE,
                new Intent(this, ActivityMain.class),
                PendingIntent.FLAG_IMMUTABLE
        );

        // The same string is passed as the channel id to createChannel in
        // showForegroundNotification, so both places must keep using this resource.
        String notificationChannelName = getText(R.string.service_notification_channel_name_metronome_control).toString();
        String notificationTitle = getText(R.string.app_name).toString();
        String notificationText = getText(R.string.app_name) + " is running";
        String notificationTicker = getText(R.string.app_name) + " is running";

        Notification.Builder notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setContentTitle(notificationTitle);
        notificationBuilder.setContentText(notificationText);
        notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(notificationTicker));
        notificationBuilder.setContentIntent(pendingIntent_open_app);
        // Nothing is sent on dismissal, and the ongoing flag below keeps the user from swiping it
        // away.
        notificationBuilder.setDeleteIntent(null);
        notificationBuilder.setPriority(Notification.PRIORITY_LOW);

        // the channel name doubles as the channel id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            NotificationBuilderCompat.setChannelId(notificationBuilder, notificationChannelName);
        notificationBuilder.setShowWhen(false);

        notificationBuilder.setSmallIcon(R.drawable.ic_metronome_96x96px);

        notificationBuilder.setColor(getColor(R.color.customColorPrimary));

        notificationBuilder.setOngoing(true);

        { // add actions
            // exit
            Intent intent_action = new Intent(this, MetronomeService.class)
                    .setAction(ACTION_EXIT_SERVICE);
            // getService routes the tap to onStartCommand with this action instead of opening an
            // activity.
            PendingIntent pendingIntent_action = PendingIntent.getService(
                    this,
                    REQUEST_CODE,
                    intent_action,
                    PendingIntent.FLAG_IMMUTABLE
            );
            notificationBuilder.addAction(R.drawable.ic_btn_close_white, "Exit", pendingIntent_action);

            // start/stop metronome
            intent_action = new Intent(this, MetronomeService.class)
                    .setAction(ACTION_START_STOP_METRONOME);
            pendingIntent_action = PendingIntent.getService(
                    this,
                    REQUEST_CODE,
                    intent_action,
                    PendingIntent.FLAG_IMMUTABLE
            );
            // The icon and label follow the same check, so if the engine is playing the button
            // shows the stop icon and reads "Stop", otherwise the play icon and "Start".
            notificationBuilder.addAction((MetronomeEngine.getInstance().isPlaying() ? R.drawable.ic_stop_24px : R.drawable.ic_play_arrow_24px), (MetronomeEngine.getInstance().isPlaying() ? "Stop" : "Start"), pendingIntent_action);
        }

        return notificationBuilder.build();
    }

    /**
     * Called from onCreate and from every onStartCommand, so each call rebuilds the notification
     * with the current play state. On Android O and later the channel is created first so the
     * notification's channel id exists.
     */
    public final void showForegroundNotification() {
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT)
            NotificationChannelHelper.createChannel(this, getText(R.string.service_notification_channel_name_metronome_control).toString(), getText(R.string.service_notification_channel_name_metronome_control).toString());
        try {
            // Failures are swallowed, and the service keeps running without foreground status.
            startForeground(ONGOING_NOTIFICATION_ID, buildNotification());
        } catch (Exception ignored) {
            // potential IllegalStateException, per startForeground() specs.
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Guarding on running and removing pending callbacks before posting keeps at most one tick
        // runnable queued.
        ticker = new PeriodicTicker(this, new TickCallback(25, this));
        // start ticking
        if (!ticker.running) {
            ticker.running = true;
            Handler handler = (Handler) ticker.handler;
            TickRunnable tickRunnable = (TickRunnable) ticker.tickRunnable;
            handler.removeCallbacks(tickRunnable);
            handler.post(tickRunnable);
        }

        MetronomeEngine.getInstance();
        // listen to state changes
        MetronomeEngine.getInstance().playingState.observe(this, new MetronomeStateObserver(1, this));

        // expose media session
        mediaSessionHelper = new ConfigListenerRegistry(this, getResources().getString(R.string.app_name));
        { // setup callback
            // Combining both flags lets the session receive transport controls as well as hardware
            // media buttons. The callback runs on a Handler bound to the thread running onCreate.
            int transportControls = MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;
            int mediaButtons = MediaSession.FLAG_HANDLES_MEDIA_BUTTONS;
            { // setup media session
                ((MediaSessionImpl) mediaSessionHelper.impl).sessionFwk.setFlags(transportControls | mediaButtons);
            }

            ((MediaSessionImpl) mediaSessionHelper.impl).setCallback(new MediaSessionCallback(this), new Handler());
        }
        mediaSessionHelper.setActive(true);

        // Runs last so the first notification is built after the engine and session are set up.
        showForegroundNotification();
    }

    @Override
    public final void onDestroy() {
        // metronome ticker
        if (ticker != null) {
            // Clearing running and removing the queued runnable ends the tick loop started in
            // onCreate.
            if (ticker.running) {
                ticker.running = false;
                ((Handler) ticker.handler).removeCallbacks((TickRunnable) ticker.tickRunnable);
            }
            ticker = null;
        }

        // stop metronome
        if (startedMetronome) {
            startedMetronome = false;
            if (MetronomeEngine.getInstance().isRunning()) {
                MetronomeEngine.getInstance().setRunning(false);
            }
        }
        { // make sure metronome engine is stopped
            Context context = this.getApplicationContext();
            // Runs whether or not startedMetronome was set, so the engine is stopped on every
            // destroy.
            MetronomeController.stop();
        }

        // unregister media session info
        mediaSessionHelper.setActive(false);

        // release media session
        {
            // Release order: kill the extra controller callbacks, drop the session callback, clear
            // the helper's back-reference, then release the session, which is unusable afterwards.
            MediaSessionImpl compateHelper = (MediaSessionImpl) mediaSessionHelper.impl;

            MediaSession mediaSession = compateHelper.sessionFwk;

            compateHelper.extraControllerCallbacks.kill();

            // Only on API 27, the session's private handler field is read by reflection and its
            // queued messages are cleared. Any failure is logged and the release continues.
            if (Build.VERSION.SDK_INT == 27) {
                try {
                    // get private field "mCallback"
                    Field privateField;
                    privateField = mediaSession.getClass().getDeclaredField("mCallback");
                    privateField.setAccessible(true);
                    // get value of that field
                    Handler cbHandler = (Handler) privateField.get(mediaSession);
                    if (cbHandler != null) {
                        cbHandler.removeCallbacksAndMessages(null);
                    }
                } catch (Exception e) {
                    Log.w("MediaSessionCompat", "Exception happened while accessing MediaSession.mCallback.", e);
                }
            }
            mediaSession.setCallback((MediaSession.Callback) null);
            compateHelper.callback.sessionImpl.set(null);
            mediaSession.release();
        }

        { // stop foreground
            try {
                // true also removes the ongoing notification.
                stopForeground(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The base result is ignored, and every path returns START_NOT_STICKY so the system does
        // not recreate the service after killing it.
        super.onStartCommand(intent, flags, startId);

        // Rebuilt before the action is handled, so a Start/Stop tap leaves the button showing the
        // state from before the toggle unless something rebuilds it later.
        showForegroundNotification();

        // A null intent or an intent without an action skips dispatch and only refreshes the
        // notification.
        String optionalAction = (intent != null) ? intent.getAction() : null;
        if (optionalAction != null) {
            switch (optionalAction) {
                case ACTION_EXIT_SERVICE:
                    // The exit path leaves the foreground, stops the engine, broadcasts
                    // ACTION_EXIT_REQUESTED and deactivates the session before stopSelf. onDestroy
                    // then repeats the stop and deactivation and releases the session.
                    try {
                        stopForeground(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    {
                        Context context = this.getApplicationContext();
                        MetronomeController.stop();
                    }
                    sendBroadcast(new Intent(ACTION_EXIT_REQUESTED));
                    mediaSessionHelper.setActive(false);

                    stopSelf();
                    return START_NOT_STICKY;

                case ACTION_START_STOP_METRONOME:
                    Context context = this.getApplicationContext();
                    // Toggles the engine: if it is playing it is stopped, otherwise it is started
                    // with the application context.
                    boolean wasStarted = MetronomeEngine.getInstance().isPlaying();
                    if (wasStarted) MetronomeController.stop();
                    else MetronomeController.start(context);
                    break;

                case ACTION_ACTIVITY_VISIBLE:
                    activityVisible = true;
                    break;

                case ACTION_ACTIVITY_NOT_VISIBLE:
                    activityVisible = false;
                    break;

                // Unknown actions are logged and ignored, and the service stays running.
                default:
                    Log.d(MetronomeService.class.getSimpleName(), "Invalid action: \"" + optionalAction + "\"");
                    break;
            }
        }

        // Reached for toggle, visibility, unknown and missing actions. Only exit returns early.
        return START_NOT_STICKY;
    }
}
