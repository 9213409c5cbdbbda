// Starts the server stand-ins on loopback for the start command and tests: the gateway, the
// purchase server, the push token server, the log collector and the game's log endpoint. Each
// sets the setting that points the code at it.
package com.dorvira.cabal.standins;

import com.android.billingclient.api.BillingClient;
import java.io.IOException;

public class StandIns implements AutoCloseable {
    public final GatewayServer gateway = new GatewayServer();
    public final PurchaseServer purchase = new PurchaseServer();
    public final PushTokenServer push = new PushTokenServer();
    public final LogCollector logs = new LogCollector();
    public final GameLogServer gameLogs = new GameLogServer();

    public static StandIns start() throws IOException {
        StandIns standIns = new StandIns();
        standIns.gateway.start();
        standIns.purchase.start();
        standIns.push.start();
        standIns.logs.start();
        standIns.gameLogs.start();
        return standIns;
    }

    /**
     * Registers a product as the consoles do: in the gateway's list, the purchase server's table
     * and the store's catalogue.
     */
    public void addProduct(String gamebaseProductId, String marketItemId, String name, double price, String currency) {
        gateway.addProduct(gamebaseProductId, marketItemId, name);
        purchase.addProduct(marketItemId, "CONSUMABLE", name, price, currency);
        BillingClient.setProductPrice(marketItemId, price, currency);
    }

    public String describe() {
        return String.join("\n", gateway.describe(), purchase.describe(), push.describe(), logs.describe(),
                gameLogs.describe());
    }

    @Override
    public void close() {
        gateway.close();
        purchase.close();
        push.close();
        logs.close();
        gameLogs.close();
    }

    /** Puts a system property back as it was before a stand-in set it (null: not set). */
    static void restoreProperty(String name, String value) {
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }
}
