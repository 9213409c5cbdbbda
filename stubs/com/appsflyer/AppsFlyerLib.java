// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib). No attribution
// service is reached: each event is kept and written to the log with its values, and the listener
// is told it was taken.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        Log.i("AppsFlyer", "logEvent " + eventName + " " + eventValues);
        synchronized (events) {
            events.add(new AbstractMap.SimpleEntry<>(eventName, eventValues));
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /** The events received so far (name and values), oldest first. */
    public List<Map.Entry<String, Map<String, Object>>> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
