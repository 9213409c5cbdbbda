/*
 * Reads the app's identity from its Context and package manager: the package name as id, the
 * application label as name, and the version name from the package info.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's own id, label and version name.
 */
public final class AppInfoUtils {
    private AppInfoUtils() {}

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // A null ApplicationInfo skips the label lookup, and a null label gives a null name rather
        // than the text "null".
        CharSequence label = info != null ? context.getPackageManager().getApplicationLabel(info) : null;
        return label != null ? label.toString() : null;
    }

    /**
     * Null when the package manager does not know this package.
     */
    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks only for basic package info; versionName itself is null when the
            // manifest sets none.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
