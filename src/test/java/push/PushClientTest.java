/*
 * Runs the device push API from PushApiFactory.createDeviceApi against the loopback MockWebServer
 * that PushServerTestBase starts and points the push host settings at. Each test first queues
 * canned JSON replies in the order the client will make its requests. It then runs the call
 * through offMain and pulls the recorded requests back to check method, path, headers and body.
 * Registering costs two round trips, a POST of the token and then a GET of the stored record, so
 * two replies are queued, and a server refusal ends after the first. Failures arrive as
 * PushApiException: a refusal carries the server's resultCode, and transport and parsing faults
 * carry small negative codes read through failureCode.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cynovio.android.push.api.PushApiException;

import config.ClientConfig;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import push.api.client.TokenDetail;
import push.api.token.PushApi;
import push.api.token.PushApiFactory;
import util.DateParser;

/**
 * Token registration with the device push API (push.api.token.DeviceApi over PushClient) against a
 * loopback server, and the error codes its callers branch on.
 */
@RunWith(RobolectricTestRunner.class)
public class PushClientTest extends PushServerTestBase {
    /**
     * A success header; every canned success nests it under the "header" key.
     */
    static final String OK_HEADER = "{\"isSuccessful\":true,\"resultCode\":0,\"resultMessage\":\"SUCCESS\"}";
    /**
     * Sent back as activatedDateTime in tokenJson, and the first test expects getExpiresAt to
     * equal its parsed value.
     */
    static final String ACTIVATED = "2024-01-30T08:00:00.000+09:00";

    /**
     * Called by the base setUp after the host and scheme properties point at the loopback server;
     * "app-key" then appears in every request path.
     */
    @Override
    protected PushApi createApi() {
        return PushApiFactory.createDeviceApi("app-key", ClientConfig.REAL);
    }

    /**
     * Builds a token record as the server returns it. adFlags is spliced in raw just before
     * deviceId, so it must be empty or end with a comma. Passing "" leaves out both ad flags,
     * which exercises the language fallback.
     */
    private static String tokenJson(String language, String adFlags) {
        return "{\"pushType\":\"FCM\",\"token\":\"tok-new\",\"uid\":\"user1\",\"country\":\"KR\","
                + "\"language\":\"" + language + "\",\"timezoneId\":\"Asia/Seoul\",\"isNotificationAgreement\":true,"
                + adFlags + "\"deviceId\":\"dev1\",\"updatedDateTime\":\"2024-01-31T12:00:00.000+09:00\","
                + "\"activatedDateTime\":\"" + ACTIVATED + "\"}";
    }

    /**
     * Queues a 200 reply; MockWebServer hands queued replies to requests in FIFO order.
     */
    private void respond(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    @Test
    public void firstRegistrationPostsTokenThenReadsBackTheStoredRecord() throws Exception {
        // The first reply answers the POST and the second answers the GET that reads the record
        // back.
        respond("{\"header\":" + OK_HEADER + "}");
        respond("{\"header\":" + OK_HEADER + ",\"token\":"
                + tokenJson("ko", "\"isAdAgreement\":false,\"isNightAdAgreement\":true,") + "}");

        // The arguments are pushType, token, oldToken (null here), uid, the notification, ad and
        // night-ad flags (true, false, true, as checked below), timezone, country, language and
        // deviceId.
        TokenDetail detail = offMain(() -> api.registerToken("FCM", "tok-new", null, "user1",
                true, false, true, "Asia/Seoul", "KR", "ko", "dev1"));

        RecordedRequest post = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", post.getMethod());
        assertEquals("/push/v2.3/appkeys/app-key/tokens", post.getPath());
        assertEquals("application/json", post.getHeader("Content-Type"));
        JSONObject body = new JSONObject(post.getBody().readUtf8());
        assertEquals("FCM", body.getString("pushType"));
        assertEquals("tok-new", body.getString("token"));
        assertEquals("user1", body.getString("uid"));
        assertEquals("dev1", body.getString("deviceId"));
        assertTrue(body.getBoolean("isNotificationAgreement"));
        assertFalse(body.getBoolean("isAdAgreement"));
        assertTrue(body.getBoolean("isNightAdAgreement"));
        // A null oldToken leaves the key out of the body rather than writing a JSON null.
        assertFalse("a first registration carries no oldToken", body.has("oldToken"));

        RecordedRequest get = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", get.getMethod());
        // The read-back addresses the new token in the path and passes pushType as a query
        // parameter.
        assertEquals("/push/v2.3/appkeys/app-key/tokens/tok-new?pushType=FCM", get.getPath());

        // These values come from the GET reply, not from the request arguments, so "ko" here is
        // the language in tokenJson.
        assertEquals("ko", detail.getLanguage());
        assertTrue(detail.isNotificationAgreement());
        assertFalse(detail.isAdAgreement());
        assertTrue(detail.isNightAdAgreement());
        assertEquals(DateParser.parse(ACTIVATED), detail.getExpiresAt());
    }

    @Test
    public void missingAdFlagsFallBackToFalseForKoreanAndTrueOtherwise() throws Exception {
        // parseTokenInfo is called directly, so no server is involved. Both ad flags are absent,
        // and the default depends on language: false for "ko", true for "en".
        TokenDetail korean = PushClient.parseTokenInfo(new JSONObject(tokenJson("ko", "")));
        assertFalse(korean.isAdAgreement());
        assertFalse(korean.isNightAdAgreement());

        TokenDetail english = PushClient.parseTokenInfo(new JSONObject(tokenJson("en", "")));
        assertTrue(english.isAdAgreement());
        assertTrue(english.isNightAdAgreement());
    }

    @Test
    public void migrationSendsTheOldToken() throws Exception {
        respond("{\"header\":" + OK_HEADER + "}");
        respond("{\"header\":" + OK_HEADER + ",\"token\":" + tokenJson("en", "") + "}");

        offMain(() -> api.registerToken("FCM", "tok-new", "tok-old", "user1",
                true, true, true, "UTC", "US", "en", "dev1"));

        // Only the first request, the POST, is read; a non-null oldToken is sent as "oldToken".
        JSONObject body = new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals("tok-old", body.getString("oldToken"));
    }

    @Test
    public void serverRefusalCarriesTheServerResultCodeAndNoQueryFollows() throws Exception {
        // isSuccessful false turns into a PushApiException that carries the server's resultCode
        // and resultMessage.
        respond("{\"header\":{\"isSuccessful\":false,\"resultCode\":40401,\"resultMessage\":\"no token\"}}");
        try {
            offMain(() -> api.registerToken("FCM", "tok", null, "user1", true, false, false, "UTC", "US", "en", "dev1"));
            fail("expected PushApiException");
        } catch (PushApiException e) {
            assertEquals(40401, e.getCode());
            assertEquals("no token", e.getMessage());
        }
        // A count of one proves the read-back GET was never sent after the refusal.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void transportAndResponseFaultsMapToTheirCodes() throws Exception {
        // An HTTP 500 maps to -4.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        assertEquals(-4, failureCode(() -> api.queryToken("FCM", "user1", "tok")));

        // only a 200 has its body read, so another 2xx reaches the parser with no body
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{}"));
        // So a 201 ends as -3, separate from the -4 for a 500.
        assertEquals(-3, failureCode(() -> api.queryToken("FCM", "user1", "tok")));

        // An unparsable body maps to -5.
        respond("not json");
        assertEquals(-5, failureCode(() -> api.queryToken("FCM", "user1", "tok")));

        // A body with no header gets the same -5 as an unparsable one.
        respond("{\"token\":{}}");
        assertEquals("missing header", -5, failureCode(() -> api.queryToken("FCM", "user1", "tok")));

        // The header is successful but the token lacks its required fields, which also gives -5,
        // so the parser checks the record's fields.
        respond("{\"header\":" + OK_HEADER + ",\"token\":{\"pushType\":\"FCM\"}}");
        assertEquals("incomplete token", -5, failureCode(() -> api.queryToken("FCM", "user1", "tok")));
    }

    @Test
    public void unreachableServerIsCodeMinusOne() throws Exception {
        // Binding port 0 takes a free ephemeral port; try-with-resources closes the socket, so
        // nothing listens there when the call is made.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        // Overrides the host that setUp pointed at the mock server; a refused connection maps to
        // -1, and tearDown clears the property.
        System.setProperty(PushServerSetting.HOST_PROPERTY, "127.0.0.1:" + closedPort);
        assertEquals(-1, failureCode(() -> api.queryToken("FCM", "user1", "tok")));
    }

    @Test
    public void deliveryEventGoesToTheReceiptEndpointWithOptionalData() throws Exception {
        // Each of the two sendEvent calls consumes one reply.
        respond("{\"header\":" + OK_HEADER + "}");
        respond("{\"header\":" + OK_HEADER + "}");
        JSONObject receipt = new JSONObject().put("messageId", "m1");

        // sendEvent returns nothing, so the lambda returns null to fit Callable.
        offMain(() -> { api.sendEvent("RECEIVED", "2024-01-31T12:00:00.000+09:00", receipt); return null; });
        offMain(() -> { api.sendEvent("OPENED", "2024-01-31T12:00:01.000+09:00", null); return null; });

        RecordedRequest first = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", first.getMethod());
        // Receipts use the v2.0 path while the token endpoints use v2.3.
        assertEquals("/push/v2.0/appkeys/app-key/message-delivery-receipts", first.getPath());
        JSONObject body = new JSONObject(first.getBody().readUtf8());
        assertEquals("RECEIVED", body.getString("event"));
        assertEquals("2024-01-31T12:00:00.000+09:00", body.getString("eventDateTime"));
        assertEquals("m1", body.getJSONObject("messageDeliveryReceiptData").getString("messageId"));

        JSONObject second = new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals("OPENED", second.getString("event"));
        // With null receipt data the key is left out of the body entirely.
        assertFalse(second.has("messageDeliveryReceiptData"));
    }

    @Test
    public void unregisterDeletesTheToken() throws Exception {
        respond("{\"header\":" + OK_HEADER + "}");
        // A single reply is enough: unregister sends one DELETE and no read-back.
        offMain(() -> { api.unregister("FCM", "tok-old"); return null; });

        RecordedRequest delete = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("DELETE", delete.getMethod());
        assertEquals("/push/v2.3/appkeys/app-key/tokens/tok-old?pushType=FCM", delete.getPath());
    }
}
