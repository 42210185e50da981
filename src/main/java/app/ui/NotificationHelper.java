/*
 * Static helpers for notifications. One builds a configured Notification.Builder, one looks up the
 * NotificationManager, and one registers a channel on API 26 and later. A channel id must be
 * registered through createChannel before a notification built with that id is posted; otherwise,
 * on API 26 and later, the system does not show it.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Helper for notifications.
 */
public abstract class NotificationHelper {
    /**
     * Returns null for a null context; otherwise it returns a builder that the caller still has to
     * build() and post. priority only takes effect below API 26, after which the channel's
     * importance decides.
     */
    public static Notification.Builder buildNotification(
            final Context context,
            final String channelId,
            final int priority,
            final CharSequence title,
            final CharSequence text,
            final CharSequence bigText,
            final PendingIntent contentIntent,
            final PendingIntent deleteIntent) {

        if ( context == null ) {
            return null;
        }

        // The Context-only constructor is deprecated from API 26 but works on every level. The
        // channel id is added separately below.
        @SuppressWarnings("deprecation")
        final Notification.Builder notificationBuilder =
                new Notification.Builder(context);

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);

        notificationBuilder.setStyle(
            new Notification.BigTextStyle()
                .bigText(bigText));
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setDeleteIntent(deleteIntent);

        notificationBuilder.setPriority(priority);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            notificationBuilder.setChannelId(channelId);
        }
        return notificationBuilder;
    }

    public static NotificationManager getNotificationManager(final Context context) {
        if ( context == null ) {
            return null;
        }
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // API 26+ support only
    @SuppressWarnings("deprecation")
    public static void createChannel(
            final Context context,
            final String channelId,
            final CharSequence name,
            final int importance,
            final int lockScreenVisibility) {

        // Channels do not exist below API 26, so nothing is done there.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {
            return;
        }

        final NotificationChannel notificationChannel =
                ChannelFactory.create(channelId, name, importance);
        notificationChannel.setLockscreenVisibility(lockScreenVisibility);

        final NotificationManager notificationManager =
                getNotificationManager(context);

        if ( notificationManager != null ) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
