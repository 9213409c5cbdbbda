package app.push.intent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.content.NotificationContentActivity;

/**
 * The content intent of a push notification: a tap opens NotificationContentActivity with the
 * message and the intent that starts the app, so the tap is counted and reported to the click
 * listeners before the app comes up.
 */
public abstract class PendingIntentFactory {
    public static final String EXTRA_MESSAGE = "com.cynovio.push.notification.MESSAGE";
    public static final String EXTRA_CONTENT_INTENT = "com.cynovio.push.notification.CONTENT_INTENT";

    public static PendingIntent create(Context context, CynoVioPushMessage message) {
        int requestCode = message.getMessageId().hashCode();
        Intent trampoline = new Intent(context, NotificationContentActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY)
                .putExtra(EXTRA_MESSAGE, message);
        PendingIntent launch = createLaunchIntent(context, requestCode);
        if (launch != null) {
            trampoline.putExtra(EXTRA_CONTENT_INTENT, launch);
        }
        return PendingIntent.getActivity(context, requestCode, trampoline,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Starts the app's launcher activity; null when the app has none.
     */
    public static PendingIntent createLaunchIntent(Context context, int requestCode) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return null;
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, requestCode, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
