/*
 * Receives Firebase Cloud Messaging push messages and shows each notification payload as a local
 * notification that opens ActivityMain. onMessageReceived ignores messages without a notification
 * payload and passes the payload's channel id and body to showNotification. That method falls back
 * to the app's update channel when no channel id is given, creates the channel on Android O and
 * later, and posts under a fixed id. onNewToken only logs the refreshed token.
 */
package app.pg.stagemetronome;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.ui.NotificationHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private void showNotification(String channelId, String messageBody)
    {
        Log.d("MyFirebaseMsgService", "SendNotification() - IN");
        // A null or empty channel id falls back to the update-notification channel name, which
        // then also serves as the channel id.
        if (channelId == null || channelId.length() == 0) {
            // Use default channel
            channelId = getText(R.string.service_notification_channel_name_update_notification).toString();
        }
        Intent intent = new Intent(this, ActivityMain.class);
        // CLEAR_TOP closes any activities above an existing ActivityMain instead of stacking a new
        // one over them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The channel is created right before posting, and only from Android O on, where
            // channels exist; channel id and name are the same string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.createChannel(this
                        , channelId
                        , channelId
                        , NotificationManager.IMPORTANCE_NONE
                        , NotificationCompat.VISIBILITY_PRIVATE);
            }
            // The id is fixed at 0, so a newer message replaces one that is still shown instead of
            // stacking.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.d("MyFirebaseMsgService", "onMessageReceived() - IN");
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService","Notification Message Body: " + remoteMessage.getNotification().getBody());
            // The channel id may be null here; showNotification then uses its default channel.
            showNotification(remoteMessage.getNotification().getChannelId(), remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
        Log.d("MyFirebaseMsgService", "Refreshed Firebase token: " + token);
    }
}
