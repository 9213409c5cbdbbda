/*
 * Runs HttpClient.execute against a MockWebServer on loopback. Every call except the main-thread
 * check goes through the run helper on one worker thread. The tests check a POST's method, path,
 * header and UTF-8 body as the server records them; how a non-success status is read; the
 * exception for a refused connection; and the refusal of calls on the main thread.
 */
package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cynovio.android.http.LoggingHttpClient;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Robolectric test thread is the main thread, so requests run on a worker as callers do. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private MockWebServer server;
    private ExecutorService worker;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        worker = Executors.newSingleThreadExecutor();
    }

    @After
    public void tearDown() throws Exception {
        worker.shutdownNow();
        server.shutdown();
    }

    /**
     * Waits up to 20 seconds. It unwraps ExecutionException so each test sees the client's own
     * exception type, such as ConnectionException.
     */
    private HttpResponse run(HttpRequest request) throws Exception {
        try {
            return worker.submit(() -> HttpClient.execute(request)).get(20, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void postSendsBodyAndHeadersAndReadsTheReply() throws Exception {
        // The server sends a trailing newline, and the body is expected back without it.
        server.enqueue(new MockResponse().setBody("{\"ok\":true}\n"));
        HttpRequest request = HttpRequestBuilder.builder().method("POST")
                .url(server.url("/v2/log").toString())
                .header("Content-Type", "application/json")
                .body("[{\"body\":\"héllo\"}]").build();

        HttpResponseBase response = (HttpResponseBase) run(request);

        RecordedRequest recorded = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", recorded.getMethod());
        assertEquals("/v2/log", recorded.getPath());
        assertEquals("application/json", recorded.getHeader("Content-Type"));
        // The non-ASCII character arrives intact when the recorded body is read as UTF-8.
        assertEquals("[{\"body\":\"héllo\"}]", recorded.getBody().readUtf8());
        assertEquals(200, response.getStatusCode());
        assertEquals("{\"ok\":true}", response.getBody());
        assertTrue(response.isSuccessful());
    }

    @Test
    public void nonOkStatusKeepsCodeAndMessageButNoBody() throws Exception {
        // A 404 keeps its status code and gets the message "Client Error". The body is null even
        // though the server sent one.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        HttpResponseBase response = (HttpResponseBase) run(
                HttpRequestBuilder.builder().url(server.url("/x").toString()).build());
        assertEquals(404, response.getStatusCode());
        assertEquals("Client Error", response.getMessage());
        assertNull(response.getBody());
        assertTrue(!response.isSuccessful());
    }

    @Test
    public void refusedConnectionIsAConnectionException() throws Exception {
        // The URL is taken before shutdown, so it points at a port that no longer listens. The
        // 2000 ms connect timeout limits the wait.
        String url = server.url("/x").toString();
        server.shutdown();
        try {
            run(HttpRequestBuilder.builder().url(url).connectTimeout(2000).build());
            fail("nothing listens there");
        } catch (LoggingHttpClient.ConnectionException expected) {
        }
    }

    @Test
    public void requestsFromTheMainThreadAreRefused() throws Exception {
        try {
            // This is called directly on the test thread, which counts as the main thread here. It
            // throws IllegalStateException before anything is sent, so the server records no
            // request.
            HttpClient.execute(HttpRequestBuilder.builder().url(server.url("/x").toString()).build());
            fail("main thread");
        } catch (IllegalStateException expected) {
        }
        assertEquals(0, server.getRequestCount());
    }
}
