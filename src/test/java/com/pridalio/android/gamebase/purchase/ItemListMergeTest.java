/*
 * Before each test, starts a local gateway server and a purchase server, connects the SDK's web
 * socket to the gateway, and initializes a GamebasePurchase on that socket. The test then
 * registers products on both sides and checks the merged item list. Setup order matters:
 * preferences come first, then lifecycle tracking, an activity in front, the socket connection,
 * and only then the purchase object. Results land in AtomicReferences, and await polls them while
 * draining the main looper so main-thread callbacks can run.
 */
package com.pridalio.android.gamebase.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorvira.cabal.standins.GatewayServer;
import com.dorvira.cabal.standins.PurchaseServer;
import com.pridalio.android.gamebase.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.internal.GamebaseInternalPurchasableInitConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import purchase.PurchasePlatformTypeCynoVioIap;

/**
 * The item list the game prices from: the gateway's product list drives it (its order kept), a
 * store product the gateway does not list is dropped, and so is a gateway product the store lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemListMergeTest {
    /**
     * Both servers are new for each test instance and are closed in stop.
     */
    private final GatewayServer gateway = new GatewayServer();
    private final PurchaseServer purchaseServer = new PurchaseServer();
    private Activity activity;
    private GamebasePurchase purchase;

    @Before
    public void start() throws Exception {
        gateway.start();
        purchaseServer.start();
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication());
        // As the SDK's initialization does: the socket connects only while an activity is in front.
        ActivityLifecycleTracker.INSTANCE.startTracking(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GamebaseWebSocket socket = GamebaseWebSocket.getInstance();
        // The socket's address list holds the one URL the gateway server publishes through a
        // system property.
        socket.initialize(activity, Collections.singletonList(System.getProperty(GatewayServer.PROPERTY)));
        AtomicReference<String> connected = new AtomicReference<>();
        // The connect callback stores the error as text, so no error becomes the string null. The
        // stored value is non-null either way, which lets await stop.
        socket.connect((session, e) -> connected.set(String.valueOf(e)));
        await(() -> connected.get() != null);
        // The text null means the connection reported no error.
        assertEquals("null", connected.get());

        // GG is the store map's only entry and is also passed as the separate store argument.
        GamebaseInternalPurchasableInitConfiguration configuration = new GamebaseInternalPurchasableInitConfiguration(
                activity, "iap-app-key", Collections.singletonMap("GG", "GG"), "GG", "real", false, null,
                PurchasePlatformTypeCynoVioIap.INSTANCE, null, false, null);
        purchase = new GamebasePurchase(activity, socket, configuration);
        // The test expects initialize to return null; any returned value fails setup.
        assertNull(purchase.initialize());
    }

    @After
    public void stop() {
        gateway.close();
        purchaseServer.close();
    }

    /**
     * Polls every 20 ms for up to 15 seconds, idling the main looper each round so posted
     * callbacks run. It then asserts once more, so a timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void serverListDrivesOrderAndUnmatchedItemsAreDropped() throws Exception {
        // The gateway lists b, a, x, the opposite of the store's a, b, c, so the result's order
        // shows which list drives it.
        gateway.addProduct("gb_b", "market.b", "B from console");
        gateway.addProduct("gb_a", "market.a", "A from console");
        // gb_x has no store product and market.c has no gateway product, so both must be missing
        // from the result.
        gateway.addProduct("gb_x", "market.x", "not in the store");
        purchaseServer.addProduct("market.a", "CONSUMABLE", "A", 1.5, "USD");
        purchaseServer.addProduct("market.b", "CONSUMABLE", "B", 2.5, "USD");
        purchaseServer.addProduct("market.c", "CONSUMABLE", "C", 3.5, "USD");
        // BillingClient gets the same prices as the purchase server.
        BillingClient.setProductPrice("market.a", 1.5, "USD");
        BillingClient.setProductPrice("market.b", 2.5, "USD");
        BillingClient.setProductPrice("market.c", 3.5, "USD");

        AtomicReference<List<PurchasableItem>> items = new AtomicReference<>();
        AtomicReference<GamebaseException> error = new AtomicReference<>();
        purchase.requestItemListPurchasable(activity, (list, e) -> {
            error.set(e);
            // A null list is stored as an empty list, so await still sees a value and stops.
            items.set(list == null ? new ArrayList<>() : list);
        });
        await(() -> items.get() != null);

        // The error's text is the failure message, so a failed request shows why.
        assertNull(String.valueOf(error.get()), error.get());
        List<String> ids = new ArrayList<>();
        for (PurchasableItem item : items.get()) {
            // Each item is written as its gamebase ID, market ID and name. One comparison thus
            // checks the mapping, the order, and that the name is the gateway's console text
            // rather than the store's A or B.
            ids.add(item.gamebaseProductId + "=" + item.marketItemId + ":" + item.itemName);
        }
        assertEquals(List.of("gb_b=market.b:B from console", "gb_a=market.a:A from console"), ids);
    }
}
