package com.dorvira.cabal.androidtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.android.billingclient.api.BillingClient;
import com.dorvira.cabal.nativelib.NativeGameLibrary;
import com.dorvira.cabal.standins.StandIns;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start as the program runs it: CabalActivity against the server stand-ins, then the calls
 * the native game makes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StandIns standIns;
    private CabalActivity activity;

    @Before
    public void start() throws Exception {
        standIns = AppHost.startStandIns();
        standIns.addProduct("gold_100", "market.gold_100", "100 gold", 4.99, "USD");
        activity = AppHost.launch();
    }

    @After
    public void stop() {
        standIns.close();
    }


    private static boolean called(String prefix) {
        return NativeGameLibrary.calls().stream().anyMatch(c -> c.startsWith(prefix));
    }

    @Test
    public void launchesBehindTheRefusedLicenceThenLogsInPricesAndKeepsABan() throws Exception {
        // The anti-cheat refuses its licence key: InitFail is shown and the activity finishes,
        // while the rest of onCreate still runs the launching flow against the gateway.
        AppHost.await(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("InitFail"));
        assertTrue(activity.isFinishing());
        assertTrue(called("CabalJNI.CallVoidFunc(OnCabalActivityStart)"));
        AppHost.await(com.pridalio.android.gamebase.Gamebase::isInitialized);
        assertTrue(standIns.gateway.received().contains("launching/getLaunching"));

        activity.loginGuest();
        AppHost.await(() -> called("CabalJNI.CallVoidFuncSSS(LoginEGMP, guest, "));
        assertTrue(standIns.gateway.received().contains("gateway/idPLogin"));

        activity.paymentGetCost(0, "gold_100");
        AppHost.await(() -> called("CabalJNI.SetItemCost(0, 4.99)"));
        assertTrue(called("CabalJNI.SetCurrency(USD)"));

        // The store answers unpaid; with a purchase set by the test's own call, the purchase is
        // verified by the purchase server and reaches the game.
        BillingClient.setTestPurchase("GPA.0001", "token-0001");
        activity.purchaseItemByGameBase("gold_100");
        AppHost.await(() -> called("CabalJNI.CallVoidFuncSS(PaymentPurchaseResultWithProductID, "));
        assertEquals(1, standIns.purchase.getPurchases().size());

        // The game's own log goes to its log endpoint as a form, context slots numbered from 1.
        activity.sendLog("{\"logType\":\"LEVEL_UP\",\"pos\":\"1,2\",\"context\":[\"a\",\"b\",\"c\",\"d\",\"e\",\"f\",\"g\",\"h\"],"
                + "\"version\":3,\"svrgroup\":1,\"channel\":2,\"charId\":7,\"worldId\":4,\"dungeonId\":5}");
        AppHost.await(() -> standIns.gameLogs.getForms().size() == 1);
        assertEquals("LEVEL_UP", standIns.gameLogs.getForms().get(0).get("logtype"));
        assertEquals("h", standIns.gameLogs.getForms().get(0).get("context8"));
        assertFalse(standIns.gameLogs.getForms().get(0).get("logtime").startsWith("1970"));
        // Fewer context slots send the rest empty, and a position keeps its separators.
        activity.sendLog("{\"logType\":\"LOGIN\",\"pos\":\"1 & 2\",\"context\":[\"a\"],"
                + "\"version\":3,\"svrgroup\":1,\"channel\":2,\"charId\":7,\"worldId\":4,\"dungeonId\":5}");
        AppHost.await(() -> standIns.gameLogs.getForms().size() == 2);
        assertEquals("", standIns.gameLogs.getForms().get(1).get("context2"));
        assertEquals("1 & 2", standIns.gameLogs.getForms().get(1).get("pos"));

        // A banned member's next login fails with 7 and the banned user ID is kept. (The ban
        // popup is skipped: the activity is already finishing behind the refused licence.)
        String userId = com.pridalio.android.gamebase.Gamebase.getUserID();
        activity.logout();
        AppHost.await(() -> called("CabalJNI.CallVoidFuncS(GooglePlaySyncResult, signout)"));
        assertEquals("guest", com.pridalio.android.gamebase.Gamebase.getLastLoggedInProvider());
        standIns.gateway.ban(userId);
        activity.loginGuest();
        AppHost.await(() -> userId.equals(activity.getSharedPreferences("AdjustFunnelPrefs", Context.MODE_PRIVATE)
                .getString("BanInfo", null)));
        assertEquals(1, NativeGameLibrary.calls().stream().filter(c -> c.startsWith("CabalJNI.CallVoidFuncSSS(LoginEGMP")).count());
    }
}
