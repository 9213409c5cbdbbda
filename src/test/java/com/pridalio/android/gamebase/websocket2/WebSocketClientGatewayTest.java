/*
 * Runs WebSocketClient over a real loopback WebSocket against a gateway server started for each
 * test and stopped after it. The gateway's URL reaches the client through a system property. The
 * send helper turns the callback into a CompletableFuture, so each test can wait with a time limit
 * and then inspect the response or the error. The tests check three things: concurrent replies are
 * matched to their own requests by transaction id, parameters are blanked by the launching check
 * lists, and a port where nothing listens fails each request with one callback.
 */
package com.pridalio.android.gamebase.websocket2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvira.cabal.standins.GatewayServer;
import com.dorvira.cabal.standins.GatewayTestHost;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WebSocketClient against the gateway stand-in over a real loopback WebSocket: replies reach the
 * request they answer, checked parameters are blanked, and an unreachable gateway fails the request.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketClientGatewayTest {

    /** What a RequestCallback was handed. */
    private static final class Reply {
        /**
         * This is null when the request failed before any reply came, as in the
         * unreachable-gateway test.
         */
        final WebSocketResponse response;
        final GamebaseException error;

        Reply(WebSocketResponse response, GamebaseException error) {
            this.response = response;
            this.error = error;
        }
    }

    private GatewayServer gateway;
    private WebSocketClient client;

    @Before
    public void start() throws Exception {
        gateway = GatewayTestHost.startGateway();
        // The URL is read from the system property named by GatewayServer.PROPERTY, so the gateway
        // must be started first.
        client = clientFor(System.getProperty(GatewayServer.PROPERTY));
    }

    @After
    public void stop() {
        // The client disconnects before the gateway stops.
        client.disconnect(null);
        GatewayTestHost.stopGateway(gateway);
    }

    private static WebSocketClient clientFor(String url) {
        return new WebSocketClient.Builder(RuntimeEnvironment.getApplication())
                .setUrls(Collections.singletonList(url)).build();
    }

    /**
     * The future holds the first callback's response and error. A later call to complete on a
     * finished CompletableFuture has no effect.
     */
    private static CompletableFuture<Reply> send(WebSocketClient client, ApiRequest request) {
        CompletableFuture<Reply> reply = new CompletableFuture<>();
        client.send(request, (session, response, error) -> reply.complete(new Reply(response, error)));
        return reply;
    }

    @Test
    public void concurrentRequestsEachGetTheReplyToTheirOwnTransaction() throws Exception {
        // Both requests go to the same app id. Launching is sent without a token, and logout is
        // sent with a token the gateway does not know.
        ApiRequest launching = new ApiRequest("launching", "getLaunching", "v1.3.0", "app-1", null, 10);
        ApiRequest logout = new ApiRequest("gateway", "logout", "v1.3.0", "app-1", "no-such-token", 10);

        CompletableFuture<Reply> launchingReply = send(client, launching);
        CompletableFuture<Reply> logoutReply = send(client, logout);

        // Both requests are sent before either is awaited, so the two replies can arrive in either
        // order on the one connection.
        Reply first = launchingReply.get(15, TimeUnit.SECONDS);
        Reply second = logoutReply.get(15, TimeUnit.SECONDS);
        // Each request's getLoggedInInfo value must equal the transaction id of the reply it
        // received. This shows that replies are routed by id, not by arrival order.
        assertEquals(launching.getLoggedInInfo(), first.response.getTransactionId());
        assertEquals(logout.getLoggedInInfo(), second.response.getTransactionId());

        assertTrue(first.response.isSuccessful());
        LaunchingInfo info = ValueObject.fromJson(first.response.getRawJson(), LaunchingInfo.class);
        assertEquals(200, info.getStatus().getCode());
        assertEquals("app-1", info.getIapId("GG"));

        assertFalse(second.response.isSuccessful());
        // The failed logout reply becomes client error code 6 when mapped under the auth domain.
        assertEquals(6, second.response.createException("auth", "logout").getCode());
    }

    @Test
    public void launchingsForbiddenCharactersBlankOnlyTheCheckedParameters() throws Exception {
        // This polls every 10 ms for up to ten seconds until the client reports its check lists
        // loaded. It goes on even if the time runs out.
        long end = System.currentTimeMillis() + 10_000;
        while (!client.isCheckListLoaded() && System.currentTimeMillis() < end) Thread.sleep(10);
        // Sets one forbidden character, ";", and one checked keyword, "pw", under
        // launching.tcgbClient.
        client.updateCheckLists(ValueObject.fromJson("{\"launching\":{\"tcgbClient\":{"
                + "\"encryptionInvalidCharacters\":[\";\"],\"encryptionCheckingKeywords\":[\"pw\"]}}}", LaunchingInfo.class));
        // A launching without the lists keeps the ones set before.
        client.updateCheckLists(ValueObject.fromJson("{\"launching\":{}}", LaunchingInfo.class));

        // The keyword matches key names regardless of case, so "PwHint" counts. Maps nested inside
        // the parameters are checked too.
        Map<String, Object> nested = new HashMap<>();
        nested.put("PwHint", "x;y");
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("userPW", "a;b");
        parameters.put("name", "a;b");
        parameters.put("password", "plain");
        parameters.put("nested", nested);

        // Expected: userPW matches the keyword and holds ";", so its key stays with a null value.
        // Name holds ";" but no keyword, so it is kept. Password matches the keyword but holds no
        // ";", so it is kept. The nested PwHint is blanked.
        Map<String, Object> checked = client.checkParameters("idPLogin", parameters);

        assertTrue(checked.containsKey("userPW"));
        assertNull(checked.get("userPW"));
        assertEquals("a;b", checked.get("name"));
        assertEquals("plain", checked.get("password"));
        assertNull(((Map<?, ?>) checked.get("nested")).get("PwHint"));
        // The caller's map still holds the original value, so the checked result is a separate
        // map.
        assertEquals("a;b", parameters.get("userPW"));
    }

    @Test
    public void unreachableGatewayFailsTheRequestAfterItsRetries() throws Exception {
        int closedPort;
        // Binds a free loopback port and closes it at once, which leaves a port where nothing
        // listens.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        WebSocketClient unreachable = clientFor("ws://127.0.0.1:" + closedPort + "/");

        // The wait is 20 seconds to leave room for the client's connection retries before it gives
        // up.
        Reply reply = send(unreachable, new ApiRequest("launching", "getLaunching", "v1.3.0", "app-1", null, 10))
                .get(20, TimeUnit.SECONDS);

        assertNull(reply.response);
        // The failed connection reaches the callback as error code 110, with no response.
        assertEquals(110, reply.error.getCode());

        // Two requests sent while disconnected each fail once, neither waiting behind the other.
        AtomicInteger replies = new AtomicInteger();
        for (int i = 0; i < 2; i++) {
            unreachable.send(new ApiRequest("launching", "getLaunching", "v1.3.0", "app-1", null, 10),
                    (session, response, error) -> replies.incrementAndGet());
        }
        // Waits up to 30 seconds for both callbacks, then one more second to catch any extra call.
        // The count must be exactly two.
        long end = System.currentTimeMillis() + 30_000;
        while (replies.get() < 2 && System.currentTimeMillis() < end) Thread.sleep(10);
        Thread.sleep(1000);
        assertEquals(2, replies.get());
    }
}
