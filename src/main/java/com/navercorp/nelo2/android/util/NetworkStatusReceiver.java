/*
 * Reacts to connectivity broadcasts. When the action is CONNECTIVITY_CHANGE and the active network
 * is connected or connecting, it logs the network type name and passes each value in
 * NeloConfig.getInstances() to NeloConfigApplier.apply. An exception inside that block is logged
 * and stops the loop without leaving onReceive.
 */
package com.navercorp.nelo2.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import nelo.NeloConfigApplier;

import neloconfig.NeloConfig;

import nelolog.NeloLogger;

import java.util.Map;
import java.util.Set;

public class NetworkStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean debug = NeloConfig.isDebug();
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        // equalsIgnoreCase accepts any letter case; a null active network, as when there is no
        // connection, skips the block entirely.
        if (intent.getAction().equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE") && activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            try {
                NeloLogger.log(debug, "[NELO2]", "Network " + activeNetworkInfo.getTypeName() + " connected");
                for (Map.Entry entry : (Set<Map.Entry>) NeloConfig.getInstances().entrySet()) {
                    entry.getKey();
                    NeloConfigApplier.apply(entry.getValue());
                }
            } catch (Exception e) {
                NeloLogger.log(debug, "[NELO2]", "Network check error occur : " + e.toString() + " / message : " + e.getMessage());
            }
        }
    }
}
