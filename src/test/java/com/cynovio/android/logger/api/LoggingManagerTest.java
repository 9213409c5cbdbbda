/*
 * Sends logs through LoggingManager to a MockWebServer on loopback and checks the HTTP request it
 * makes, how the reply JSON becomes a LogResult, and which LoggingException code each transport
 * failure gives. setUp saves the collector URL property and points it at the server, and tearDown
 * restores it and clears the per-zone property, because system properties are shared by the whole
 * JVM. request builds a version-2 request for one log map from the URL derived from that property.
 * The last test checks that a zone-specific property takes precedence over the common one.
 */
package com.cynovio.android.logger.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.logger.ApiVersion;
import app.logger.url.UrlFactory;

import config.ClientConfig;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The log collector is a loopback MockWebServer named by the system property gamebase.logger.url. */
@RunWith(RobolectricTestRunner.class)
public class LoggingManagerTest {
    /**
     * A successful header with two per-log results: the first succeeds and carries an extra logId,
     * the second has code 105, and the overall result still counts as successful.
     */
    private static final String OK = "{\"header\":{\"isSuccessful\":true,\"resultCode\":0,\"resultMessage\":\"SUCCESS\"},"
            + "\"body\":{\"data\":{\"resultList\":[{\"resultCode\":0,\"resultMessage\":\"ok\",\"logId\":\"L1\"},"
            + "{\"resultCode\":105,\"resultMessage\":\"dropped\"}]}}}";

    private MockWebServer server;
    private String previousUrl;

    @Before
    public void setUp() throws Exception {
        // The previous value is kept so tearDown can put it back.
        previousUrl = System.getProperty(UrlFactory.PROPERTY);
        server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // The trailing slash matters: the expected path is /collector/v2/log, so the version path
        // is added below the collector path.
        System.setProperty(UrlFactory.PROPERTY, server.url("/collector/").toString());
    }

    @After
    public void tearDown() throws Exception {
        // A missing previous value is cleared rather than set, since System.setProperty rejects a
        // null value.
        if (previousUrl == null) {
            System.clearProperty(UrlFactory.PROPERTY);
        } else {
            System.setProperty(UrlFactory.PROPERTY, previousUrl);
        }
        // The zone property from the last test is removed after every test, whether or not it was
        // set.
        System.clearProperty(UrlFactory.PROPERTY + ".alpha");
        server.shutdown();
    }

    private static LoggingRequest request(Map<String, ?> log) throws Exception {
        List<Map<String, ?>> data = new ArrayList<>();
        data.add(log);
        // createUrl(null, VERSION_2) reads the property set in setUp, which gives the server's
        // /collector/v2/log URL.
        return LoggingRequest.create(UrlFactory.createUrl(null, ApiVersion.VERSION_2)).addData(data).build();
    }

    private static Map<String, Object> simpleLog() {
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("body", "hello");
        return log;
    }

    @Test
    public void logsArePostedToTheCollectorAndTheReplyIsRead() throws Exception {
        server.enqueue(new MockResponse().setBody(OK));
        Map<String, Object> reserved = new LinkedHashMap<>();
        reserved.put("body", "inner");
        reserved.put("stage", 3);
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("body", "hello");
        // A key with spaces around and inside it is expected to arrive trimmed, with the inner
        // space turned into an underscore, as user_id.
        log.put(" user id ", "u1");
        // The _reserved map exercises both lifting rules: stage moves up unchanged, while body
        // clashes with the top-level body and becomes reserved_body.
        log.put("_reserved", reserved);

        LogResult result = LoggingManager.getInstance().send(request(log));

        // takeRequest waits up to 5 seconds and returns null on timeout, which would make the next
        // line throw.
        RecordedRequest recorded = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", recorded.getMethod());
        assertEquals("/collector/v2/log", recorded.getPath());
        assertEquals("application/json", recorded.getHeader("Content-Type"));
        // The request body is a JSON array with one object per log.
        JSONArray body = new JSONArray(recorded.getBody().readUtf8());
        assertEquals(1, body.length());
        JSONObject sent = body.getJSONObject(0);
        assertEquals("hello", sent.getString("body"));
        assertEquals("u1", sent.getString("user_id"));
        // the '_' map is lifted to the top level; a clashing key gets the prefix
        assertEquals("inner", sent.getString("reserved_body"));
        assertEquals(3, sent.getInt("stage"));
        assertFalse(sent.has("_reserved"));

        assertTrue(result.isSuccessful());
        assertEquals(2, result.getResults().size());
        assertTrue(result.getResults().get(0).isSuccessful());
        // Fields other than code and message are kept as extras that can be read by name.
        assertEquals("L1", result.getResults().get(0).getStringExtra("logId"));
        assertFalse(result.getResults().get(1).isSuccessful());
        assertEquals("dropped", result.getResults().get(1).getMessage());
    }

    @Test
    public void failureInTheReplyHeaderIsNoExceptionButUnsuccessful() throws Exception {
        // A failure reported in the header of an HTTP 200 reply: send returns normally instead of
        // throwing.
        server.enqueue(new MockResponse().setBody(
                "{\"header\":{\"isSuccessful\":false,\"resultCode\":-1,\"resultMessage\":\"invalid appkey\"}}"));
        LogResult result = LoggingManager.getInstance().send(request(simpleLog()));
        assertFalse(result.isSuccessful());
        assertEquals("invalid appkey", result.getResultMessage());
        // The reply has no body, so there is no per-log result list, and it is null rather than
        // empty.
        assertNull(result.getResults());
    }

    @Test
    public void failuresCarryTheirCodes() throws Exception {
        // An HTTP 500 reply gives code 1.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals(1, failureCode(request(simpleLog())));

        // A 200 reply that is not JSON gives code 9, the same as the 204 below.
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        assertEquals(9, failureCode(request(simpleLog())));

        // 2xx other than 200 has no body to read
        server.enqueue(new MockResponse().setResponseCode(204));
        assertEquals(9, failureCode(request(simpleLog())));

        // a port nothing listens on (a pooled connection to the first server would hide it)
        MockWebServer gone = new MockWebServer();
        // The URL is taken while the server runs and the server is then shut down, so the port is
        // known but closed, and connecting to it gives code 2.
        gone.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        URL closed = gone.url("/v2/log").url();
        gone.shutdown();
        List<Map<String, ?>> data = new ArrayList<>();
        data.add(simpleLog());
        // Built from the closed URL directly instead of from the property, since the property
        // still names the live server.
        assertEquals(2, failureCode(LoggingRequest.create(closed).addData(data).build()));
    }

    /**
     * Returns the exception's code after checking that its message equals its result's message;
     * fail always throws, but the compiler still needs the return 0.
     */
    private static int failureCode(LoggingRequest request) throws Exception {
        try {
            LoggingManager.getInstance().send(request);
        } catch (LoggingException e) {
            assertEquals(e.getMessage(), e.getResult().getMessage());
            return e.getCode();
        }
        fail("send should fail");
        return 0;
    }

    @Test
    public void emptyRequestIsRefusedAtBuild() throws Exception {
        try {
            // An empty log list is rejected by build with IllegalArgumentException before any
            // request exists.
            LoggingRequest.create(new URL(server.url("/").toString())).addData(Collections.emptyList()).build();
            fail("no logs");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void zoneSettingComesBeforeTheCommonOne() throws Exception {
        // Port 1 is never contacted; only the text of the URL is compared.
        System.setProperty(UrlFactory.PROPERTY + ".alpha", "http://127.0.0.1:1/alpha/");
        // ALPHA takes the .alpha property, while REAL has no zone property here and falls back to
        // the common one set in setUp.
        assertEquals("http://127.0.0.1:1/alpha/v2/log",
                UrlFactory.createUrl("", ClientConfig.ALPHA, ApiVersion.VERSION_2).toString());
        assertEquals(server.url("/collector/v2/log").toString(),
                UrlFactory.createUrl("", ClientConfig.REAL, ApiVersion.VERSION_2).toString());
    }
}
