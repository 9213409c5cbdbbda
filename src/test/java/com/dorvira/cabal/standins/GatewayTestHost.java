package com.dorvira.cabal.standins;

import com.pridalio.android.gamebase.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.PreferencesUtil;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests that talk to the gateway stand-in share: the gateway with one started activity
 * counted (the socket does not connect from the background), and the SDK's socket set up as after
 * its initialize.
 */
public final class GatewayTestHost {
    private GatewayTestHost() {
    }

    public static GatewayServer startGateway() throws Exception {
        GatewayServer gateway = new GatewayServer();
        gateway.start();
        foregroundActivities().incrementAndGet();
        return gateway;
    }

    public static void stopGateway(GatewayServer gateway) {
        gateway.close();
        foregroundActivities().decrementAndGet();
    }

    /** The requests carry the device's details, as after the SDK's initialize. */
    public static GamebaseWebSocket initializeSocket() {
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication());
        GamebaseSystemInfo.getInstance().initialize(RuntimeEnvironment.getApplication(), new GamebaseLanguage());
        GamebaseSystemInfo.getInstance().setConfiguration(GamebaseConfiguration.newBuilder("app-1", "1.0", "GG").build());
        GamebaseWebSocket.getInstance().initialize(RuntimeEnvironment.getApplication(),
                Collections.singletonList(System.getProperty(GatewayServer.PROPERTY)));
        return GamebaseWebSocket.getInstance();
    }

    private static AtomicInteger foregroundActivities() {
        try {
            Field count = ActivityLifecycleTracker.class.getDeclaredField("activityCount");
            count.setAccessible(true);
            return (AtomicInteger) count.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
