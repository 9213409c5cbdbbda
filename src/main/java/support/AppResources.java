package support;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Resource, application and notification values the notification code needs.
 */
public final class AppResources {
    private static final AtomicInteger notificationIds =
            new AtomicInteger((int) (System.currentTimeMillis() & 0xFFFFFFF));

    private AppResources() {
    }

    /**
     * The id of the app's resource of that name and type ("raw", "drawable", ...); 0 when there is
     * none.
     */
    public static int getIdentifier(Context context, String name, String type) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The application's label.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label != null ? label.toString() : context.getPackageName();
    }

    /**
     * The application's icon, the fallback small icon of notifications.
     */
    public static int getDefaultSmallIcon(Context context) {
        int icon = context.getApplicationInfo().icon;
        if (icon == 0) {
            try {
                icon = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
            } catch (PackageManager.NameNotFoundException e) {
                icon = android.R.drawable.ic_dialog_info;
            }
        }
        return icon != 0 ? icon : android.R.drawable.ic_dialog_info;
    }

    /**
     * Channel importance for a notification priority (NotificationCompat.PRIORITY_MIN..MAX).
     */
    public static int toImportance(int priority) {
        switch (priority) {
            case NotificationCompat.PRIORITY_MIN:
                return NotificationManager.IMPORTANCE_MIN;
            case NotificationCompat.PRIORITY_LOW:
                return NotificationManager.IMPORTANCE_LOW;
            case NotificationCompat.PRIORITY_HIGH:
            case NotificationCompat.PRIORITY_MAX:
                return NotificationManager.IMPORTANCE_HIGH;
            default:
                return NotificationManager.IMPORTANCE_DEFAULT;
        }
    }

    /**
     * A new notification id for each notification shown, non-negative.
     */
    public static int newNotificationId() {
        return notificationIds.incrementAndGet() & 0x7FFFFFFF;
    }
}
