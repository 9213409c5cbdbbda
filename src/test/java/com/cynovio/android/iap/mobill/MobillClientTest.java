/*
 * Drives MobillService against a PurchaseServer started on loopback: setUp registers one
 * consumable and one non-consumable product, and the helpers build each request object and run the
 * client call on a single worker thread. A purchase goes through reserve and then verify, with a
 * receipt JSON and the reservation's payment sequence, after which it shows up in the consumable
 * or active list. The failure cases assert the MobillException result codes and messages that
 * reach the caller. The server and the worker belong to one test and are closed in tearDown.
 */
package com.cynovio.android.iap.mobill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvira.cabal.standins.PurchaseServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The purchase server client (reserve, verify, consume, purchase lists, products) against the
 * PurchaseServer stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class MobillClientTest {
    /**
     * The package name the client sends, which also appears in every receipt; the products test
     * shows requests refused once the server's app id differs from it.
     */
    private static final String PACKAGE = "com.dorvira.cabal.androidtv";
    /**
     * The store code given to the client; verified purchases report it back as their market id.
     */
    private static final String STORE = "GG";
    /**
     * The one user that every reservation is made for; querying active purchases for another id is
     * expected to return nothing.
     */
    private static final String USER = "user-1";

    private PurchaseServer server;
    private MobillService client;

    @Before
    public void setUp() throws Exception {
        // A new server for each test keeps one test's reservations and purchases apart from
        // another's.
        server = new PurchaseServer();
        server.start();
        // These type strings are the same ones the reservation helper passes for each product.
        server.addProduct("gold_100", "CONSUMABLE", "Gold", 1.99, "USD");
        server.addProduct("vip", "UNCONSUMABLE", "VIP", 9.99, "USD");
        // The builder is given only the app key, store code and package name; the package name is
        // what the server compares with its registered app id.
        client = new MobillService.ServiceBuilder()
                .setAppKey("app-key")
                .setStoreCode(STORE)
                .setPackageName(PACKAGE)
                .build();
    }

    @After
    public void tearDown() {
        // The server is closed first; shutdownNow then interrupts any call still waiting on it.
        server.close();
        worker.shutdownNow();
    }

    /**
     * JUnit creates a new instance for each test, so each test gets its own single thread for
     * client calls.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * Like Callable, but declared to throw only MobillException, so lambdas can call the client's
     * checked methods directly.
     */
    private interface Call<T> {
        T run() throws MobillException;
    }

    /** The client's HTTP calls must run off the main thread, as the task layer runs them. */
    private <T> T onWorker(Call<T> call) throws Exception {
        try {
            // call::run adapts the call to a Callable, and the 20-second bound turns a hung
            // request into a TimeoutException instead of a stalled run.
            return worker.submit(call::run).get(20, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Unwrapping rethrows the client's own exception, so tests catch MobillException
            // itself rather than ExecutionException.
            throw (Exception) e.getCause();
        }
    }

    private MobillReservation reserve(String productId, String type) throws Exception {
        // Price, currency, country and payload are fixed; payload-1 is what verification later
        // reports as the developer payload.
        PurchaseReservation reservation = PurchaseReservation.builder()
                .setProductId(productId).setProductType(type).setPrice(1.99f).setCurrency("USD")
                .setUserId(USER).setCountryCode("KR").setDeveloperPayload("payload-1").build();
        // The reservation returns the payment sequence that verify must send along with the
        // receipt.
        return onWorker(() -> client.reservePurchase(reservation));
    }

    /** A store receipt, as the billing client hands it back for the product. */
    private static String receipt(String productId, int purchaseState, String token) throws Exception {
        // Only productId, purchaseState and purchaseToken vary between tests; state 1 is used for
        // receipts that are accepted, and the token comes back as the payment id.
        return new JSONObject().put("orderId", "GPA.1").put("packageName", PACKAGE)
                .put("productId", productId).put("purchaseState", purchaseState)
                .put("purchaseToken", token).put("purchaseTime", 1000L).toString();
    }

    private MobillPurchase verify(MobillReservation reservation, String productId, String receipt) throws Exception {
        // Ties the receipt to the reservation through its payment sequence; the product id given
        // here can differ from the receipt's, which is how the mismatch case is built.
        PurchaseVerification verification = PurchaseVerification.builder()
                .setProductId(productId).setPaymentSequence(reservation.getPaymentSeq())
                .setPurchaseData(receipt).setSignature("sig").build();
        return onWorker(() -> client.verifyPurchase(verification));
    }

    /**
     * Returns a raw List, and callers cast its elements to MobillPurchase.
     */
    private List consumables() throws Exception {
        UserContext context = new UserContext.UserContextBuilder().setUserId(USER).build();
        return onWorker(() -> client.queryConsumablePurchases(context));
    }

    /**
     * Takes the user id so one test can also query a user with no purchases.
     */
    private List activePurchases(String user) throws Exception {
        UserInfo info = new UserInfo.UserInfoBuilder().setUserId(user).build();
        return onWorker(() -> client.queryActivePurchases(info));
    }

    private List products(boolean activated) throws Exception {
        // Setting activated to true limits the list to products the server has in use.
        ProductDetailsQuery query = ProductDetailsQuery.builder().setActivated(activated).build();
        return onWorker(() -> client.queryProducts(query));
    }

    @Test
    public void reserveVerifyComplete_listsConsumableForTheGameServer() throws Exception {
        MobillReservation reservation = reserve("gold_100", "CONSUMABLE");

        // tok-1 becomes the payment id, and the reservation's sequence is carried through
        // unchanged.
        MobillPurchase purchase = verify(reservation, "gold_100", receipt("gold_100", 1, "tok-1"));
        assertEquals(reservation.getPaymentSeq(), purchase.getPaymentSeq());
        assertEquals("tok-1", purchase.getPaymentId());
        assertEquals("payload-1", purchase.getDeveloperPayload());
        assertEquals(STORE, purchase.getMarketId());

        // The verified consumable is listed for USER right after verification, before any status
        // change.
        List listed = consumables();
        assertEquals(1, listed.size());
        assertEquals(reservation.getPaymentSeq(), ((MobillPurchase) listed.get(0)).getPaymentSeq());

        // The client's own step done, the purchase stays listed until the game's server consumes it.
        PurchaseParams complete = PurchaseParams.builder()
                .setAccessToken(purchase.getAccessToken()).setPurchaseStatus("VERIFY_COMPLETED").build();
        // changePurchaseStatus gives no value the test needs, so the lambda returns null to fit
        // Call.
        onWorker(() -> {
            client.changePurchaseStatus(complete);
            return null;
        });
        // Still one entry: VERIFY_COMPLETED does not remove the purchase from the consumable list.
        assertEquals(1, consumables().size());

        // Completing twice is refused by the server, and the refusal reaches the caller.
        try {
            onWorker(() -> {
                client.changePurchaseStatus(complete);
                return null;
            });
            fail("second completion accepted");
        } catch (MobillException e) {
            // The server's code 104 for the repeated completion reaches the exception's result
            // unchanged.
            assertEquals(104, e.getResult().getCode());
        }
    }

    @Test
    public void verify_unpaidReceiptIsRefusedAndNothingIsListed() throws Exception {
        MobillReservation reservation = reserve("gold_100", "CONSUMABLE");
        try {
            // purchaseState 0 is not a completed purchase (the unpaid store answers no purchase).
            verify(reservation, "gold_100", receipt("gold_100", 0, "tok-2"));
            fail("unpaid receipt verified");
        } catch (MobillException e) {
            // Code 107 marks the unpaid receipt, and isFailure confirms that the result is flagged
            // as a failure, not only given a code.
            assertEquals(107, e.getResult().getCode());
            assertTrue(e.getResult().isFailure());
        }
        try {
            // The same code 107 comes back when the receipt names vip but the verification names
            // gold_100.
            verify(reservation, "gold_100", receipt("vip", 1, "tok-3"));
            fail("receipt of another product verified");
        } catch (MobillException e) {
            assertEquals(107, e.getResult().getCode());
        }
        // Neither refusal stored a purchase on the server or listed one to the client.
        assertTrue(server.getPurchases().isEmpty());
        assertTrue(consumables().isEmpty());
    }

    @Test
    public void reserve_unknownProductIsRefused() throws Exception {
        try {
            // An unknown product id fails with code 101 and leaves no reservation on the server.
            reserve("nothing", "CONSUMABLE");
            fail("reserved an unknown product");
        } catch (MobillException e) {
            assertEquals(101, e.getResult().getCode());
        }
        assertTrue(server.getReservations().isEmpty());
    }

    @Test
    public void activatedPurchases_listNonConsumableOnlyForItsUser() throws Exception {
        // One purchase of each type for the same user; only the non-consumable vip is expected
        // among the active purchases.
        verify(reserve("vip", "UNCONSUMABLE"), "vip", receipt("vip", 1, "tok-4"));
        verify(reserve("gold_100", "CONSUMABLE"), "gold_100", receipt("gold_100", 1, "tok-5"));

        List active = activePurchases(USER);
        assertEquals(1, active.size());
        assertEquals("vip", ((MobillPurchase) active.get(0)).getProductId());

        // Active purchases are kept per user: another id gets an empty list, not an error.
        assertTrue(activePurchases("other").isEmpty());
    }

    @Test
    public void queryProducts_activatedOnlyAndPackageChecked() throws Exception {
        // With vip marked as not in use, the full list has 2 products and the activated-only list
        // has just gold_100.
        server.setProductInUse("vip", false);
        List all = products(false);
        assertEquals(2, all.size());
        List inUse = products(true);
        assertEquals(1, inUse.size());
        assertEquals("gold_100", ((ProductDetails2) inUse.get(0)).getProductId());

        // The app registered on the server must be this package.
        server.setAppId("com.example.other");
        try {
            products(false);
            fail("products of another package accepted");
        } catch (MobillException e) {
            // The package mismatch is checked by its message text, not by a result code.
            assertEquals("The package name is invalid.", e.getResult().getMessage());
        }
    }

    @Test
    public void unreachableServer_isAnInternalError() throws Exception {
        // The base URL is read before closing, so the override points at the same loopback address
        // and port with nothing listening.
        String base = server.getBaseUrl();
        server.close();
        // Still pointed at this machine, where nothing listens any more.
        UrlOverride.setOverrideUrl(new java.net.URL(base));
        try {
            consumables();
            fail("no error without a server");
        } catch (MobillException e) {
            // Code 9 covers the failed connection, and the IOException stays reachable as the
            // exception's cause.
            assertEquals(9, e.getResult().getCode());
            assertTrue(e.getCause() instanceof java.io.IOException);
        }
    }

    @Test
    public void purchase_sandboxTypeAndUnknownFieldsAsExtras() throws Exception {
        // Built straight from JSON, with no server: a null price, a SANDBOX purchase type and one
        // key with no matching property.
        MobillPurchase purchase = new MobillPurchase(new JSONObject()
                .put("price", JSONObject.NULL).put("specialPurchaseType", "SANDBOX")
                .put("productId", "gold_100").put("gamebasePayload", "{}"));
        // A JSON null price reads as 0.
        assertEquals(0f, purchase.getPrice(), 0f);
        // The SANDBOX value is reported as Test.
        assertEquals("Test", purchase.getSpecialPurchaseType());
        // Unrecognized keys are collected with their values, and here there is only one.
        assertEquals("{}", purchase.getUnknownFields().get("gamebasePayload"));
        assertEquals(1, purchase.getUnknownFields().size());
        // With no unrecognized keys the map is null rather than empty, so callers must check for
        // null.
        assertNull(new MobillPurchase(new JSONObject().put("productId", "x")).getUnknownFields());
    }
}
