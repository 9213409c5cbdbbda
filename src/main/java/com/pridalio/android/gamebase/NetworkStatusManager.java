/*
 * Holds one shared NetworkManager and turns its status callbacks into "network" observer events.
 * initialize must be called first: it creates the manager and registers statusListener, and until
 * then each getter logs an error and returns -1, null or false. On every status change the
 * connection state is logged, and an ObserverData event is dispatched to ObserverNotifier, with
 * the raw type as its code and its name as its message.
 */
package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObserverData;

import analytics.ObserverNotifier;

/**
 * Manage NetworkStatus.
 */
final class NetworkStatusManager {

    private NetworkManager manager;

    /**
     * The holder class loads on the first getInstance call, so the JVM creates the instance once
     * and only when it is first needed.
     */
    private static class SingletonHolder {
        private static final NetworkStatusManager instance = new NetworkStatusManager();
    }

    /**
     * NetworkStatusManager singleton instance.
     */
    public static NetworkStatusManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Network Listener
     */
    NetworkManager.StatusListener statusListener = (networkStatus) -> onNetworkStatusChanged(networkStatus);

    /**
     * Convert network status to string name.
     */
    private String networkTypeName(int type) {
        // Type 1 yields "wifi", while -1 or any value not listed, such as 5, stays "undefined".
        String name = "undefined";
        switch(type) {
            case 2:
                name = "any";
                break;

            case 1:
                name = "wifi";
                break;

            case 0:
                name = "mobile";
                break;

            case -1:
            default:
                break;
        }

        return name;
    }

    /**
     * Notify Network changed to each Gamebase modules
     */
    private void onNetworkStatusChanged(int networkType) {
        Logger.d("GamebaseNetworkManager", "onChangedStatus(" + networkType +")");

        // Connectivity is asked of the manager again rather than derived from networkType, so the
        // log line shows the state at callback time.
        if (isNetworkConnected()) {
            Logger.v("GamebaseNetworkManager", "Network was connected");
        } else {
            Logger.v("GamebaseNetworkManager", "Network was disconnected");
        }

        // notify network changed
        ObserverData observerData = new ObserverData.Builder("network")
                .setCode(networkType)
                .setMessage(networkTypeName(networkType))
                .build();
        ObserverNotifier.INSTANCE.dispatch(observerData);
    }

    /**
     * Initialize network state.
     */
    public void initialize(Context context) {
        // The listener is registered only after manager is set, so isNetworkConnected inside the
        // callback never takes its uninitialized branch.
        manager = new NetworkManager(context);
        manager.addStatusListener(statusListener);
    }

    /**
     * Method to get the network type about when the app is running.
     *
     * @return Returns -1 (undefined), 0 (mobile), 1 (wifi) or 2 (any)
     */
    public int getNetworkType() {
        int type = -1;

        if ( manager == null ) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            // -1 here matches what networkTypeName labels "undefined".
            return type;
        }

        type = manager.getNetworkType();

        return type;
    }

    /**
     * Method to get the network name.
     *
     * @return Returns the network name, or null if not initialized.
     */
    public String getNetworkName() {
        String name = null;
        if ( manager == null ) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            return name;
        }

        name = manager.getNetworkName();

        return name;
    }

    public boolean isNetworkConnected() {
        boolean isConnected = false;
        if ( manager == null ) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            return isConnected;
        }

        isConnected = manager.isConnected();

        return isConnected;
    }

    private NetworkStatusManager() {
    }
}
