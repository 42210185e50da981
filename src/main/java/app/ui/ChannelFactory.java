/*
 * Wraps the NotificationChannel constructor, which exists only from API level 26, so callers must
 * check the platform version before calling create.
 */
package app.ui;

import android.app.NotificationChannel;

/**
 * Makes notification channels. API 26+ only.
 */
public abstract class ChannelFactory {
    public static NotificationChannel create(
            final String channelId,
            final CharSequence name,
            final int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
}
