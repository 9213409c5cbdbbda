// Stand-in for the Facebook SDK's FacebookSdk: holds the application id and client token set by
// the app; sdkInitialize requires the application id, as the SDK does. No Facebook service is
// reached.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static final String SDK_VERSION = "stand-in";

    private static String applicationId;
    private static String clientToken;
    private static boolean debugEnabled;
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }

    public static synchronized void setClientToken(String token) {
        clientToken = token;
    }

    public static synchronized void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static synchronized void sdkInitialize(Context context) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A Facebook application id must be set before sdkInitialize");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
