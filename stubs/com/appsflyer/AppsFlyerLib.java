// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib). No attribution
// service is reached: each event is written to the log with its values, and the listener is told
// it was taken.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        Log.i("AppsFlyer", "logEvent " + eventName + " " + eventValues);
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
