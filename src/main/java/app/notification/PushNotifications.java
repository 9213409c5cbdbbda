/*
 * Static entry points that pass each call to the NotificationHandler singleton for the given
 * context, and that register listeners with PushListenerManager under the action and
 * click-notification types.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;

import app.push.intent.PendingIntentFactory;
import app.push.listener.PushActionListener;
import app.push.listener.PushMessageListener;

import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Helper class to handle push notifications.
 *
 */
public abstract class PushNotifications {
    /**
     * Throws IllegalStateException when the default channel already exists.
     */
    public static NotificationChannel createDefaultChannel(final Context context) {
        return NotificationHandler.getInstance(context).createDefaultChannel();
    }

    public static NotificationOptions getDefaultOptions(final Context context) {
        return NotificationHandler.getInstance(context).getOptions();
    }

    /**
     * Returns whatever the channel manager finds for the default channel id, possibly null.
     */
    public static NotificationChannel getChannel(final Context context) {
        return NotificationHandler.getInstance(context).getChannel();
    }

    public static void showNotification(final Context context, final CynoVioPushMessage pushMessage) {
        final PendingIntent pendingIntent = PendingIntentFactory.create(context, pushMessage);
        // Passes the placeholder channel id, which NotificationHandler replaces with the default
        // channel's id.
        NotificationHandler.getInstance(context).showNotification("toast-default-channel", pushMessage, pendingIntent);
    }

    public static void setDefaultOptions(final Context context, final NotificationOptions options) {
        // The new options replace any manifest defaults applied when the handler was created.
        NotificationHandler.getInstance(context).setOptions(options);
    }

    public static void addActionListener(final PushActionListener listener) {
        // Push action listener registration
        PushListenerManager.getInstance().addListener(PushListener.Type.RECEIVE_ACTION, listener);
    }

    public static void addClickListener(final PushMessageListener listener) {
        // Push click message listener registration
        PushListenerManager.getInstance().addListener(PushListener.Type.CLICK_NOTIFICATION, listener);
    }
}
