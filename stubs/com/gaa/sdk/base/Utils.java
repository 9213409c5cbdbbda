// Stand-in for the ONE store SDK's Utils (com.gaa.sdk.base.Utils): reads a meta-data value from a
// package's application info, or gives the default when the package or key is absent.
package com.gaa.sdk.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class Utils {
    private Utils() {
    }

    public static String getMetaData(Context context, String packageName, String key, String defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(key)) {
                Object value = info.metaData.get(key);
                return value == null ? defaultValue : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the package is not installed: the default applies
        }
        return defaultValue;
    }
}
