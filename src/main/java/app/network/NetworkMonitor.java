package app.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device and registration of {@link NetworkChangeReceiver}s.
 */
public final class NetworkMonitor {
    private NetworkMonitor() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (manager == null) ? null : manager.getActiveNetworkInfo();
    }

    /**
     * The type of the active network (ConnectivityManager.TYPE_WIFI = 1, TYPE_MOBILE = 0, ...), or
     * -1 when none is active.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return (info == null) ? -1 : info.getType();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Registers the receiver for connectivity changes on the application context.
     */
    public static void register(Context context, NetworkChangeReceiver receiver) {
        context.getApplicationContext()
                .registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void addListener(Context context, NetworkChangeReceiver receiver) {
        register(context, receiver);
    }
}
