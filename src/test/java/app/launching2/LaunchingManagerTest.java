package app.launching2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvira.cabal.standins.GatewayServer;
import com.dorvira.cabal.standins.GatewayTestHost;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Launching through the SDK's web socket against the gateway stand-in: the cached info follows
 * the polled status, and a failing launching reaches the caller as an error.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchingManagerTest {

    private GatewayServer gateway;
    private LaunchingManager manager;
    /**
     * The listener may add to this list off the test thread while await reads it, so a
     * copy-on-write list lets both run without locking.
     */
    private final List<Integer> statusUpdates = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        gateway = GatewayTestHost.startGateway();
        GatewayTestHost.initializeSocket();
        // Only status codes are recorded; the info listener does nothing.
        manager = new LaunchingManager(3_600_000L, 300_000L, status -> statusUpdates.add(status.getCode()), info -> { });
        // The provider gives a null token, a null user id and a last update time of 0; the tests
        // depend only on what the gateway answers.
        manager.setProvider(new LaunchingParams() {
            public String getAuthToken() {
                return null;
            }

            public long getLastUpdateTime() {
                return 0;
            }

            public String getUserId() {
                return null;
            }
        });
    }

    @After
    public void stop() {
        // The manager is stopped before the gateway, so its own work ends before the server it
        // talks to goes away.
        manager.stop();
        GatewayTestHost.stopGateway(gateway);
    }

    /**
     * An error completes the future exceptionally, so get throws an ExecutionException; a callback
     * that never comes fails the test with a TimeoutException.
     */
    private LaunchingInfo update() throws Exception {
        CompletableFuture<LaunchingInfo> result = new CompletableFuture<>();
        manager.updateLaunchingInfo((info, error) -> {
            if (error != null) result.completeExceptionally(error);
            else result.complete(info);
        });
        return result.get(15, TimeUnit.SECONDS);
    }

    private LaunchingStatus poll() throws Exception {
        CompletableFuture<LaunchingStatus> result = new CompletableFuture<>();
        manager.requestLaunchingStatus((status, error) -> {
            if (error != null) result.completeExceptionally(error);
            else result.complete(status);
        });
        return result.get(15, TimeUnit.SECONDS);
    }

    /**
     * Only exact "launching/getLaunching" entries count, so status polls are left out of the
     * number.
     */
    private long launchingRequests() {
        return gateway.received().stream().filter("launching/getLaunching"::equals).count();
    }

    /**
     * Checks every 20 ms for up to 15 seconds, then asserts once more, so a condition that never
     * holds fails the test.
     */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aChangedStatusRefetchesTheInfoAndTellsTheListener() throws Exception {
        assertTrue(manager.isExpired());
        assertEquals(200, update().getStatus().getCode());
        assertFalse(manager.isExpired());

        // The same code: no new launching request, nobody told.
        assertEquals(200, poll().getCode());
        // The single request is the one made by update(); polling an unchanged 200 adds none.
        assertEquals(1, launchingRequests());

        // Maintenance: the info is fetched again and the listener hears 303 once it has it.
        gateway.setLaunchingStatus(303);
        // The poll answers at once, but the refetch and the notice come later, hence the wait.
        assertEquals(303, poll().getCode());
        await(() -> statusUpdates.contains(303));
        assertEquals(2, launchingRequests());
        assertEquals(303, manager.getLaunchingInfo().getStatus().getCode());
        // Only 303 was heard: the 200 from the first update() reached no listener.
        assertEquals(1, statusUpdates.size());
    }

    @Test
    public void aStatusPolledBeforeAnyInfoIsIgnored() throws Exception {
        // A status handed straight to the manager while no info is cached creates no info, tells
        // nobody and sends no request.
        manager.onUpdate(new LaunchingStatus(300, "update required"));
        assertNull(manager.getLaunchingInfo());
        assertTrue(statusUpdates.isEmpty());
        assertEquals(0, launchingRequests());
    }

    @Test
    public void aFailedLaunchingKeepsTheCacheAndGivesTheError() throws Exception {
        LaunchingInfo first = update();
        gateway.close();

        CompletableFuture<GamebaseException> failure = new CompletableFuture<>();
        // The future is completed with the error itself rather than exceptionally, so the test can
        // inspect its code.
        manager.updateLaunchingInfo((info, error) -> failure.complete(error));
        GamebaseException error = failure.get(30, TimeUnit.SECONDS);

        assertTrue(error != null);
        assertTrue(error.getCode() == 110 || error.getCode() == 101);
        // The info from before the failure is still the cached one.
        assertEquals(first, manager.getLaunchingInfo());
    }
}
