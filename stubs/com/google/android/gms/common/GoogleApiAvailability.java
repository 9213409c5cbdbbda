// Stand-in for Google Play services' GoogleApiAvailability. Play services count as available only
// when their package (com.google.android.gms) is installed on the device; the version is that
// package's version code (0 when absent). The error dialog is a plain alert naming the error.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    static final String GMS_PACKAGE = "com.google.android.gms";

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    private static PackageInfo gmsPackage(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return gmsPackage(context) != null ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    @SuppressWarnings("deprecation")
    public int getApkVersion(Context context) {
        PackageInfo info = gmsPackage(context);
        return info == null ? 0 : info.versionCode;
    }

    public String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING:
                return "SERVICE_MISSING";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }

    /** A dialog telling of the error, or null for SUCCESS. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services: " + getErrorString(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
