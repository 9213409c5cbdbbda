/*
 * Runs the notification-hub push API from PushApiFactory.createNotificationHubApi over the same
 * loopback harness. The hub files a token as a contact under a recipient, which is the uid. The
 * contact type comes from pushType ("FCM" becomes "TOKEN_FCM"), and the app key goes in the
 * X-NC-APP-KEY header instead of the path. Registering is one request answered with the contact
 * record, with no read-back; with a differing old token it becomes a PUT on the old contact.
 * Missing user or receipt data fails on the client with -6 or -5, before any request is made.
 */
package push.api.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynovio.android.push.api.PushApiException;

import config.ClientConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import push.PushServerTestBase;
import push.api.client.TokenDetail;

/**
 * Token registration through the notification hub (push.api.token.NotificationHubApi over
 * app.push2.NotificationHubApi) against a loopback server: migration of an old token, its 404000
 * fallback, queries, delivery events and unregistering.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHubApiTest extends PushServerTestBase {
    /**
     * The JSON is deliberately left unclosed: callers append either a comma and more fields, or
     * "}".
     */
    private static final String OK = "{\"header\":{\"isSuccessful\":true,\"resultCode\":0,\"resultMessage\":\"SUCCESS\"}";

    @Override
    protected PushApi createApi() {
        return PushApiFactory.createNotificationHubApi("hub-key", ClientConfig.REAL);
    }

    /**
     * Queues a successful contact record for the given token with no ad flags, so the returned
     * detail falls back by its "ko" language.
     */
    private void respondContact(String token) {
        server.enqueue(new MockResponse().setBody(OK + ",\"contact\":{\"contactType\":\"TOKEN_FCM\",\"token\":\"" + token
                + "\",\"countryCode\":\"KR\",\"languageCode\":\"ko\",\"timezoneId\":\"Asia/Seoul\","
                + "\"notificationAgreement\":true,\"deviceId\":\"dev1\",\"updatedDateTime\":\"2024-01-31T12:00:00.000+09:00\","
                + "\"activatedDateTime\":\"2024-01-30T08:00:00.000+09:00\"}}"));
    }

    /**
     * Queues a refusal whose header carries resultCode; the client should throw with that code.
     */
    private void respondError(int resultCode) {
        server.enqueue(new MockResponse().setBody("{\"header\":{\"isSuccessful\":false,\"resultCode\":" + resultCode
                + ",\"resultMessage\":\"refused\"}}"));
    }

    /**
     * Runs off the main thread; failureCode wraps registerNow itself, so tests that expect
     * failures call registerNow directly.
     */
    private TokenDetail register(String token, String oldToken) throws Exception {
        return offMain(() -> registerNow(token, oldToken));
    }

    /**
     * The flags are fixed: notification true, ad false, night-ad false.
     */
    private TokenDetail registerNow(String token, String oldToken) throws PushApiException {
        return api.registerToken("FCM", token, oldToken, "user1", true, false, false, "Asia/Seoul", "KR", "ko", "dev1");
    }

    /**
     * Requests come back in arrival order.
     */
    private RecordedRequest next() throws InterruptedException {
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    @Test
    public void firstRegistrationPostsTheContactUnderTheRecipient() throws Exception {
        respondContact("tok-new");

        TokenDetail detail = register("tok-new", null);

        RecordedRequest post = next();
        assertEquals("POST", post.getMethod());
        // The recipient segment is the uid "user1".
        assertEquals("/address-book-sdk/v1.0/recipients/user1/contacts/tokens", post.getPath());
        assertEquals("hub-key", post.getHeader("X-NC-APP-KEY"));
        JSONObject body = new JSONObject(post.getBody().readUtf8());
        // The token travels as "contact", with its type in a separate field.
        assertEquals("tok-new", body.getString("contact"));
        assertEquals("TOKEN_FCM", body.getString("contactType"));
        assertEquals("KR", body.getString("countryCode"));
        assertEquals("ko", body.getString("languageCode"));
        assertTrue(body.getBoolean("notificationAgreement"));
        assertFalse(body.getBoolean("adAgreement"));
        // server left out the ad flags: Korean falls back to false
        assertTrue(detail.isNotificationAgreement());
        assertFalse(detail.isAdAgreement());
        // A single request: unlike the device API, the POST reply already holds the record, so no
        // GET follows.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void changedTokenIsMigratedWithPutOnTheOldContact() throws Exception {
        respondContact("tok-new");

        register("tok-new", "tok-old");

        RecordedRequest put = next();
        assertEquals("PUT", put.getMethod());
        // The PUT targets the old token's contact and carries the new token in the body. One reply
        // is enough because no POST follows a successful migration.
        assertEquals("/address-book-sdk/v1.0/recipients/user1/contacts/tokens/tok-old", put.getPath());
        assertEquals("tok-new", new JSONObject(put.getBody().readUtf8()).getString("contact"));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void migrationNotFoundFallsBackToRegistrationOtherErrorsStop() throws Exception {
        // The PUT gets 404000, then the queued contact answers the fallback POST.
        respondError(404000);
        respondContact("tok-new");
        register("tok-new", "tok-old");
        assertEquals("PUT", next().getMethod());
        assertEquals("POST", next().getMethod());

        // With 40001 the client stops after the PUT. The total of three is the earlier PUT and
        // POST plus this PUT.
        respondError(40001);
        assertEquals(40001, failureCode(() -> registerNow("tok-new", "tok-old")));
        assertEquals("no registration after another error", 3, server.getRequestCount());
    }

    @Test
    public void oldTokenDifferingOnlyInCaseIsRegisteredWithoutMigration() throws Exception {
        // "tok" and "TOK" differ only in case, so the two are compared as the same token and a
        // plain POST is sent instead of a PUT.
        respondContact("TOK");
        register("TOK", "tok");
        assertEquals("POST", next().getMethod());
    }

    @Test
    public void queryNeedsTheUserAndReadsTheContactByType() throws Exception {
        // A null user fails with -6 before any request is sent.
        assertEquals(-6, failureCode(() -> api.queryToken("FCM", null, "tok")));
        assertEquals(0, server.getRequestCount());

        respondContact("tok");
        offMain(() -> api.queryToken("FCM", "user1", "tok"));
        RecordedRequest get = next();
        assertEquals("GET", get.getMethod());
        // The contact is read by token, with the contact type as a query parameter.
        assertEquals("/address-book-sdk/v1.0/recipients/user1/contacts/tokens/tok?contactType=TOKEN_FCM", get.getPath());
    }

    @Test
    public void receivedEventIsReportedAsDeliveredWithTheEventsAppKey() throws Exception {
        // The receipt supplies its own appKey, message, recipient and contact indexes, which build
        // the path and header instead of the hub key.
        JSONObject receipt = new JSONObject().put("appKey", "other-key").put("messageId", "m1")
                .put("recipientIndex", "r1").put("contactIndex", "c1").put("contactType", "TOKEN_FCM")
                .put("contact", "tok").put("messagePurpose", "NORMAL");
        server.enqueue(new MockResponse().setBody(OK + "}"));

        offMain(() -> { api.sendEvent("RECEIVED", "2024-01-31T12:00:00.000+09:00", receipt); return null; });

        RecordedRequest post = next();
        assertEquals("POST", post.getMethod());
        // A RECEIVED event is posted as the DELIVERED status.
        assertEquals("/v1.0/PUSH/messages/m1/recipient-index/r1/contact-index/c1/status/DELIVERED", post.getPath());
        assertEquals("other-key", post.getHeader("X-NC-APP-KEY"));
        JSONObject body = new JSONObject(post.getBody().readUtf8());
        assertEquals("tok", body.getString("contact"));
        assertEquals("NORMAL", body.getString("messagePurpose"));
        assertEquals("2024-01-31T12:00:00.000+09:00", body.getString("eventDateTime"));
    }

    @Test
    public void eventWithoutCompleteReceiptDataIsRefusedBeforeSending() throws Exception {
        // Null data gives -6, and data with only a messageId gives -5; neither reaches the server.
        assertEquals(-6, failureCode(() -> { api.sendEvent("OPENED", "now", null); return null; }));
        assertEquals(-5, failureCode(() -> { api.sendEvent("OPENED", "now", new JSONObject().put("messageId", "m1")); return null; }));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void unregisterDeletesTheContactByType() throws Exception {
        server.enqueue(new MockResponse().setBody(OK + "}"));
        offMain(() -> { api.unregister("FCM", "tok"); return null; });
        RecordedRequest delete = next();
        assertEquals("DELETE", delete.getMethod());
        // Unlike the other contact paths, delete has no recipient segment.
        assertEquals("/address-book-sdk/v1.0/contacts/tokens/tok?contactType=TOKEN_FCM", delete.getPath());
    }
}
