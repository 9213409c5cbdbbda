/*
 * Classifies the active network into one of four int types from ConnectivityManager capabilities
 * and passes type changes on to registered listeners. The constructor records the current type in
 * lastType and then registers a connectivity broadcast receiver. Each broadcast re-reads the type
 * and notifies listeners only when it differs from lastType. The static helpers read the state
 * fresh from a Context on every call, so they work without an instance, and the instance methods
 * forward to them with the stored context.
 */
package com.pridalio.android.gamebase.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the device's network state and tells listeners when it changes. Types: -1 none or
 * undefined, 0 mobile, 1 wifi, 2 any other connected network.
 */
public class NetworkManager {
    private static final String TAG = "NetworkManager";

    public static final int TYPE_UNDEFINED = -1;
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_ANY = 2;

    public interface StatusListener {
        void onChanged(int networkType);
    }

    private final Context context;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed, even from inside onChanged, while
     * the notify loop iterates over a snapshot.
     */
    private final List<StatusListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile so that a write made in onConnectivityChanged is seen by any other thread that
     * later runs it.
     */
    private volatile int lastType;

    public NetworkManager(Context context) {
        // The application context is kept when there is one, so the stored context and the
        // receiver registered on it are not bound to an Activity that was passed in.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Seeding lastType before registering means the first broadcast is compared with the real
        // starting type. Left at its default of 0, it would wrongly match TYPE_MOBILE.
        this.lastType = getNetworkType(this.context);
        registerReceiver();
    }

    @SuppressWarnings("deprecation")
    private void registerReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onConnectivityChanged();
            }
        };
        // If registration throws, queries still work but listeners are never called, because
        // onConnectivityChanged is reached only from the receiver.
        try {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            Logger.w(TAG, "Cannot watch the network state : " + e.getMessage());
        }
    }

    /**
     * Listeners hear only real changes of the type, never the same type twice in a row.
     */
    private void onConnectivityChanged() {
        int type = getNetworkType(context);
        // For example, with lastType 1 a broadcast while Wi-Fi is still active calls no one, while
        // a switch to cellular sets lastType to 0 and each listener receives 0.
        if (type == lastType) {
            return;
        }
        lastType = type;
        for (StatusListener listener : listeners) {
            listener.onChanged(type);
        }
    }

    public void addStatusListener(StatusListener listener) {
        // Null is ignored, but the same listener added twice is called twice for each change.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeStatusListener(StatusListener listener) {
        listeners.remove(listener);
    }

    public int getNetworkType() {
        return getNetworkType(context);
    }

    public String getNetworkName() {
        return getNetworkName(context);
    }

    public boolean isConnected() {
        return isConnected(context);
    }

    /**
     * True for mobile, Wi-Fi and any other connected type alike.
     */
    public static boolean isConnected(Context context) {
        return getNetworkType(context) != TYPE_UNDEFINED;
    }

    /**
     * "wifi", "mobile", "any" or "none".
     */
    public static String getNetworkName(Context context) {
        switch (getNetworkType(context)) {
            case TYPE_WIFI:
                return "wifi";
            case TYPE_MOBILE:
                return "mobile";
            case TYPE_ANY:
                return "any";
            default:
                return "none";
        }
    }

    public static int getNetworkType(Context context) {
        // A null context, a missing service, no active network or no capabilities all give
        // TYPE_UNDEFINED, which isConnected reads as not connected.
        if (context == null) {
            return TYPE_UNDEFINED;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return TYPE_UNDEFINED;
            }
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return TYPE_UNDEFINED;
            }
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities == null) {
                return TYPE_UNDEFINED;
            }
            // Wi-Fi is checked before cellular, so a network with both transports reports
            // TYPE_WIFI. Any other transport, such as Ethernet, becomes TYPE_ANY.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return TYPE_WIFI;
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return TYPE_MOBILE;
            }
            return TYPE_ANY;
        } catch (SecurityException e) {
            // Without ACCESS_NETWORK_STATE the state cannot be read.
            Logger.w(TAG, "Cannot read the network state : " + e.getMessage());
            return TYPE_UNDEFINED;
        }
    }
}
