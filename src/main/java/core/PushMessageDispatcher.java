/*
 * Delivers one received push message in a fixed order: analytics first, then the app's receive
 * listeners, then the notification decision. Listeners are called even when the notification is
 * held back. The foreground state is computed once and used by both the listener and notification
 * steps.
 */
package core;

import android.app.ActivityManager;
import android.content.Context;

import app.notification.NotificationOptions;
import app.notification.PushNotifications;

import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.AnalyticsTracker;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;

import java.util.List;

/**
 * Hands a received push message on: a RECEIVED analytics event, the receive listeners (with
 * whether the app is in the foreground) and the notification, which is left out while the app is
 * in the foreground unless the options enable foreground notifications.
 */
public abstract class PushMessageDispatcher {
    private static final String TAG = "PushMessageDispatcher";

    /**
     * priority is only written to the log; it changes nothing in the delivery.
     */
    public static void dispatch(Context context, CynoVioPushMessage message, int priority) {
        Logger2.debug(TAG, "dispatch(priority=" + priority + ", message=" + message + ")");

        if (message.hasAnalyticsInfo()) {
            AnalyticsEvent event = AnalyticsTracker.createEvent(context, "RECEIVED", message);
            AnalyticsTracker.sendEvent(context, event);
        }

        boolean isForeground = isAppForeground(context);
        PushListenerManager.getInstance().dispatchReceive(message, isForeground);

        // When no default options were stored, the library defaults decide whether foreground
        // notifications are allowed.
        NotificationOptions options = PushNotifications.getDefaultOptions(context);
        if (options == null) {
            options = NotificationOptions.defaultOptions();
        }
        // Example: in the foreground with foreground notifications off, the method returns here
        // after the listeners have run. In the background, it always reaches showNotification.
        if (isForeground && !options.isForegroundEnabled()) {
            Logger2.debug(TAG, "The app is in the foreground; no notification is shown.");
            return;
        }
        PushNotifications.showNotification(context, message);
    }

    /**
     * True only when a process named exactly like the package has foreground importance. A missing
     * ActivityManager or process list counts as background, and processes with other names, such
     * as ":remote" ones, don't count.
     */
    static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }
}
