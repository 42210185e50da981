/*
 * Receives Firebase messages and turns those that carry a notification into a system notification.
 * onMessageReceived logs the sender. When a message has no notification part but its data bundle
 * qualifies as one, it builds a NotificationContent from the bundle's keys. SendNotification then
 * builds a notification that opens ActivityMain, titled with the app name and showing the body. On
 * Android O and later it creates the channel first, then posts the notification. Every post uses
 * id 0, so a newer message replaces the previous notification.
 */
package app.pg.stagemetronome;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import unnamed.BigTextStyle;
import unnamed.NotificationBuilder;
import unnamed.NotificationChannelHelper;
import unnamed.NotificationContent;
import unnamed.NotificationParams;
import unnamed.RemoteMessage;

public class SmFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String token)
    {
        // Only the event is logged; the token value is neither logged nor kept here.
        Log.d(TAG, "Refreshed Firebase token");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.d(TAG, "onMessageReceived() - IN");

        // From
        final Bundle data = remoteMessage.bundle;
        {
            Log.d(TAG, "From: " + data.getString("from"));
        }

        // For Android notification messages
        {
        	// Build the notification content from the data bundle when it is missing
        	{
            	// Only messages without a notification part enter this branch; messages that
            	// already have one go straight to the display step below.
            	if (null == remoteMessage.notification) {
            		if (NotificationParams.isNotification(data)) {
            			final NotificationParams m = new NotificationParams(data);
            			
                        NotificationContent  n = new NotificationContent();
                        
                        m.getString("gcm.n.title");
                        m.getLocalizationResourceForKey("gcm.n.title");
                        Object[] formatArgs = m.getLocalizationArgsForKey("gcm.n.title");
                        if (formatArgs != null) {
                            String[] strings = new String[formatArgs.length];
                            for (int i = 0; i < formatArgs.length; i++) {
                                strings[i] = String.valueOf(formatArgs[i]);
                            }
                        }
                        // The body and, further down, the channel id are the two fields of n that
                        // the display step reads.
                        n.body = m.getString("gcm.n.body");
                        m.getLocalizationResourceForKey("gcm.n.body");
                        Object[] formatArgs2 = m.getLocalizationArgsForKey("gcm.n.body");
                        if (formatArgs2 != null) {
                            String[] strings2 = new String[formatArgs2.length];
                            for (int i2 = 0; i2 < formatArgs2.length; i2++) {
                                strings2[i2] = String.valueOf(formatArgs2[i2]);
                            }
                        }
                        m.getString("gcm.n.icon");
                        if (TextUtils.isEmpty(m.getString("gcm.n.sound2"))) {
                            m.getString("gcm.n.sound");
                        }
                        m.getString("gcm.n.tag");
                        m.getString("gcm.n.color");
                        m.getString("gcm.n.click_action");
                        // This may be null or empty; SendNotification then uses a channel name
                        // from string resources.
                        n.channelId = m.getString("gcm.n.android_channel_id");
                        String li = m.getString("gcm.n.link_android");
                        if (TextUtils.isEmpty(li)) {
                            li = m.getString("gcm.n.link");
                        }
                        if (!TextUtils.isEmpty(li)) {
                            Uri.parse(li);
                        }
                        m.getString("gcm.n.image");
                        m.getString("gcm.n.ticker");
                        m.getInteger("gcm.n.notification_priority");
                        m.getInteger("gcm.n.visibility");
                        m.getInteger("gcm.n.notification_count");
                        m.getBoolean("gcm.n.sticky");
                        m.getBoolean("gcm.n.local_only");
                        m.getBoolean("gcm.n.default_sound");
                        m.getBoolean("gcm.n.default_vibrate_timings");
                        m.getBoolean("gcm.n.default_light_settings");
                        m.getEventTime();
                        m.getLightSettings();
                        m.getVibrateTimings();

                        // Attaching the built content lets the check below handle data-only
                        // messages and notification messages the same way.
                        remoteMessage.notification = n;
            		}
            	}
        	}
        	
            // If neither the message nor its bundle yields a notification, nothing is shown.
            if(null != remoteMessage.notification) {
                // String A Message Body received
                String messageBody  = remoteMessage.notification.body;
                Log.d(TAG, "Notification Message Body: " + messageBody);

                String channelId = remoteMessage.notification.channelId;

                // Firebase Notification
                SendNotification(messageBody, channelId);

            }
        }
    }

    private void SendNotification(String strNotificationText, String channelId) {
        Log.d(TAG, "SendNotification() - IN");

        // The fallback string then serves as both the channel id and the channel name when the
        // channel is created below.
        if (null == channelId || 0 == channelId.length()) {
            channelId = getText(R.string.service_notification_channel_name_update_notification).toString(); 
        }

        // Define intention
        Intent intent = new Intent(this, ActivityMain.class);
        // If ActivityMain is already in the task, the activities above it are cleared instead of a
        // new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once, and FLAG_IMMUTABLE stops other
        // apps from changing the wrapped intent.
        PendingIntent pi = 
        	PendingIntent.getActivity(
        		this,
        		0,
        		intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Create android notification
        NotificationBuilder
        	mBuilder = 
        		new NotificationBuilder(this, channelId);
        Notification not = mBuilder.notification;
        not.icon = R.mipmap.ic_launcher;
        // The title is always the app name, not a title from the message.
        mBuilder.contentTitle = 
        	NotificationBuilder.limitCharSequenceLength(getResources().getString(R.string.app_name));
        mBuilder.contentText = 
        	NotificationBuilder.limitCharSequenceLength(strNotificationText);
        BigTextStyle bts = new BigTextStyle();
        // The collapsed notification shows contentText, and the expanded one shows this big text;
        // both use the same body.
        bts.bigText = NotificationBuilder.limitCharSequenceLength(strNotificationText);
        mBuilder.setStyle(bts);
        mBuilder.setAutoCancel(true);
        // default priority
        mBuilder.priority = 0;
        // On Android O and later, lights, sound and vibration follow the channel's settings, so
        // these defaults and the flag below matter only on older releases.
        not.defaults = 
        	Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
        not.flags |= Notification.FLAG_SHOW_LIGHTS;
        mBuilder.contentIntent = pi;

        // Show the notification
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // If the notification service is unavailable, the notification is dropped without an
        // error.
        if (null != nMgr) {
            // Create notification channels on Android platforms that support notification channels
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel must exist before notify on Android O and later, or the notification
                // is not shown.
                NotificationChannelHelper.createChannel(this, channelId, channelId);
            }
            // Because the id is fixed at 0, only one notification from this service is visible at
            // a time.
            nMgr.notify(0 /* ID of notification */, mBuilder.build());
        }
    }
}
