/*
 * A foreground service that hosts the metronome and exposes its controls through an ongoing
 * notification. Clients bind to get this service instance through the binder, and the activity
 * registers itself so the Exit action can close its task. The notification's Exit and Start/Stop
 * buttons send intents back to this service, and onStartCommand dispatches on the action string.
 * It toggles or stops the shared MetronomeController singleton and rebuilds the notification so
 * the button matches the new running state. onCreate and every onStartCommand call
 * startForeground, and onDestroy stops the metronome and saves its state.
 */
package app.pg.stagemetronome;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.ui.NotificationHelper;
import pg.app.libmetronomeengine.MetronomeController;

public class MetronomeService extends Service
{
    /**
     * One binder is returned from every onBind, and its getService hands clients this service
     * instance.
     */
    private final IBinder binder = new MetronomeBinder(); // Binder given to clients
    /**
     * Set through setMainActivity and read only by the ExitApp action, which finishes the
     * activity's task when this is not null.
     */
    private ActivityMain mainActivity = null;

    // Class used for the client Binder.
    class MetronomeBinder extends Binder
    {
        MetronomeService getService()
        {
            // Return this instance of MetronomeService so clients can call public methods
            return MetronomeService.this;
        }
    }

// Private Stuff
    private Notification buildNotification()
    {
        // Tapping the notification opens ActivityMain; every PendingIntent built here is
        // immutable.
        Intent notificationIntent = new Intent(this, ActivityMain.class);
        int pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, pendingIntentFlags);
        Notification.Builder builder = NotificationHelper.buildNotification(this
                , getText(R.string.service_notification_channel_name_metronome_control).toString()
                , Notification.PRIORITY_LOW
                , getText(R.string.app_name).toString()
                , getText(R.string.app_name).toString() + " is running"
                , getText(R.string.app_name).toString() + " is running"
                , pendingIntent
                , null);
        // The caller passes this null on to startForeground or notify.
        if (builder == null) {
            return null;
        }
        builder.setShowWhen(false);
        builder.setSmallIcon(R.drawable.ic_metronome_96x96px);
        builder.setColor(ContextCompat.getColor(this, R.color.colorAccent));
        builder.setOngoing(true);

        Intent exitAppIntent = new Intent(this, MetronomeService.class).setAction("ExitApp");
        // Both action PendingIntents use request code 0, but their intents differ in action, so
        // they stay distinct and each reaches onStartCommand with its own action.
        PendingIntent exitAppPendingIntent = PendingIntent.getService(this, 0, exitAppIntent, pendingIntentFlags);
        builder.addAction(R.drawable.ic_btn_close_white, "Exit", exitAppPendingIntent);

        Intent startStopIntent = new Intent(this, MetronomeService.class).setAction("StartStopMetronome");
        // Icon and label come from the running state at build time, so the notification must be
        // rebuilt after every start or stop to keep the button right.
        builder.addAction(MetronomeController.getInstance().isRunning()
                            ? R.drawable.ic_btn_stop_white_48px
                            : R.drawable.ic_btn_start_white_48px
                        , MetronomeController.getInstance().isRunning() ? "Stop" : "Start"
                        , PendingIntent.getService(this, 0, startStopIntent, pendingIntentFlags));
        return builder.build();
    }

    private void createNotificationChannel()
    {
        // Notification channels exist only from Android O on, so older versions skip creating one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationHelper.createChannel(this
                , getText(R.string.service_notification_channel_name_metronome_control).toString()
                , getText(R.string.service_notification_channel_name_metronome_control).toString()
                , NotificationManager.IMPORTANCE_NONE
                , Notification.VISIBILITY_PRIVATE);
    }

    private void startForegroundNotification()
    {
        createNotificationChannel();
        try {
            // The id matches the one in updateNotification, so later updates replace this
            // notification instead of adding a second one.
            startForeground(12341, buildNotification());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void stopForegroundNotification()
    {
        try {
            // Passing true also removes the notification.
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

// public Stuff
    synchronized public void updateNotification()
    {
        // Synchronized so that the engine's finish listener in SmApplication and onStartCommand
        // rebuild and post the notification one at a time.
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(12341, buildNotification());
    }

// Package Stuff
    void setMainActivity(ActivityMain activity)
    {
        mainActivity = activity;
    }

// Service override methods
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d("MetronomeService", "onBind() - Called");
        return binder;
    }

    @Override
    public void onCreate()
    {
        Log.d("MetronomeService", "onCreate() - Called");
        // Invoke controller so that engines/code etc is instantiated
        MetronomeController.getInstance();

        // Create the foreground notification
        startForegroundNotification();
    }

    @Override
    public void onDestroy()
    {
        Log.d("MetronomeService", "onDestroy() - Called");
        // The metronome is stopped and its state saved both here and in ExitApp, so either way of
        // ending the service persists the state.
        MetronomeController.getInstance().stop();
        MetronomeController.getInstance().saveState(this);
        stopForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d("MetronomeService", "onStartCommand() - Called");
        // Always (re)start to force call to startForeground()
        startForegroundNotification();

        // A null intent, or one with no action, only refreshes the foreground notification.
        String intentAction = null;
        if (intent != null)
            intentAction = intent.getAction();

        if (intentAction == null)
            ; // Nothing to do
        else if (intentAction.equals("StartStopMetronome")) {
            // A running metronome stops, otherwise it resumes; the notification button and the
            // metronome screen are then refreshed to match.
            if (MetronomeController.getInstance().isRunning())
                MetronomeController.getInstance().stop();
            else
                MetronomeController.getInstance().resume();
            updateNotification();
            ActivityMain.refreshMetronomeFragment();
        } else if (intentAction.equals("ExitApp")) {
            // Order of exit: remove the notification, stop and save the metronome, close the
            // registered activity's task, then stop the service, which leads to onDestroy.
            stopForegroundNotification();
            MetronomeController.getInstance().stop();
            MetronomeController.getInstance().saveState(this);
            if (mainActivity != null)
                try {
                    mainActivity.finishAndRemoveTask();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            stopSelf();
        } else
            Log.d("MetronomeService","Invalid action: \"" + intentAction + "\"");
        // START_NOT_STICKY keeps the system from recreating the service after killing it unless
        // new start intents are pending.
        return(START_NOT_STICKY);
    }
}
