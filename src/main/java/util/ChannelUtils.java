package util;

import android.app.NotificationChannel;

/**
 * Notification channel checks.
 */
public final class ChannelUtils {
    private ChannelUtils() {
    }

    /**
     * Whether a channel with the id of the given one is already registered (existing is the
     * registered channel found for that id, or null).
     */
    public static boolean exists(NotificationChannel channel, NotificationChannel existing) {
        return channel != null && existing != null && channel.getId().equals(existing.getId());
    }
}
