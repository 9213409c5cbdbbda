/*
 * A singleton that coordinates push notifications. It holds the application context, the stored
 * default options, the notification manager and the channel manager. On first creation it copies
 * any manifest defaults read by MetaDataReader into the stored options. showNotification replaces
 * the placeholder channel id with the default channel's id, builds the notification with the
 * current options, and posts it once the builder reports it ready.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import support.AppResources;

import com.cynovio.android.push.message.CynoVioPushMessage;

class NotificationHandler {
    private static NotificationHandler instance;

    private final Context context;
    private final NotificationPreferences pushConfig;
    private final NotificationManagerCompat notificationManager;
    private final NotificationChannelManager channelManager;

    /**
     * The instance is created lazily without locking; the application context of the first caller
     * is kept for all later calls.
     */
    public static NotificationHandler getInstance(final Context context) {
        if (instance == null) {
            instance = new NotificationHandler(context);
        }

        return instance;
    }

    /**
     * The id, name and options are all read before the existence check.
     */
    NotificationChannel createDefaultChannel() {
        final String channelId = channelManager.getDefaultChannelId();
        final String channelName = channelManager.getDefaultChannelName();
        final NotificationOptions options = pushConfig.getDefaultOptions();

        // 이미 생성된 채널이 있는 경우
        if (this.channelManager.findChannel(channelId) != null) {
            throw new IllegalStateException("An already created channel exists.");
        }

        return this.channelManager.buildChannel(channelId, channelName, options);
    }

    void notifyNotification(final int id, Notification notification) {
        this.notificationManager.notify(id, notification);
    }

    void setOptions(final NotificationOptions options) {
        this.pushConfig.setDefaultOptions(options);
    }

    void showNotification(
            final String channelId,
            final CynoVioPushMessage pushMessage,
            final PendingIntent pendingIntent
    ) {
        String actualChannelId = channelId;

        // "toast-default-channel" is the placeholder that PushNotifications passes. On API 26 and
        // up the id comes from the channel object returned by getDefaultChannel; older versions
        // have no channels, so only the id is needed.
        if ("toast-default-channel".equals(channelId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                actualChannelId = channelManager.getDefaultChannel().getId();
            } else {
                actualChannelId = channelManager.getDefaultChannelId();
            }
        }

        new RichNotificationBuilder(
                AppResources.newNotificationId(), actualChannelId, pushMessage, pendingIntent
        ).show(this.context, this.getOptions(), new RichNotificationBuilder.NotificationCallback() {
            @Override
            public void onNotificationReady(int notificationId, Notification notification) {
                // Posting happens only when the builder calls back with a ready notification.
                notifyNotification(notificationId, notification);
            }
        });
    }

    NotificationOptions getOptions() {
        return this.pushConfig.getDefaultOptions();
    }

    NotificationChannel getChannel() {
        final String channelId = channelManager.getDefaultChannelId();
        return channelManager.findChannel(channelId);
    }

    private NotificationHandler(final Context context) {
        this.context = context.getApplicationContext();
        this.pushConfig = NotificationPreferences.getInstance(this.context);
        this.notificationManager = NotificationManagerCompat.from(this.context);
        this.channelManager = NotificationChannelManager.getInstance(this.context);

        // Manifest defaults overwrite the stored options whenever the singleton is created, which
        // happens once per process.
        final MetaDataReader metaReader = MetaDataReader.create(this.context);
        if (metaReader.hasDefaultOptions()) {
            this.setOptions(metaReader.getDefaultOptions());
        }
    }
}
