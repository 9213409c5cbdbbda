/*
 * Points the settings URL system property at a local MockWebServer and checks what
 * ConsoleSettingsLoader makes of its replies. A good reply is applied and cached for the device
 * id, and getName then reports "Console". Later, a failed fetch falls back to that device's cached
 * values ("Preferences"), or to built-in defaults ("Default") when nothing is cached or the reply
 * is incomplete. Each load runs on a worker thread that the test waits on.
 */
package app.logger.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.logger.ApiVersion;
import app.logger.LogLevel;

import config.ClientConfig;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsoleSettingsLoaderTest {
    /**
     * The reply enables normal and crash logs and disables session logs. Its network URL list
     * holds one empty entry, and it sets the three filters: level ERROR, type NOISE and an
     * expiredTime of 5.
     */
    private static final String SETTINGS = "{\"result\":{\"api-version\":\"v2\","
            + "\"log\":{\"enable\":true},\"session\":{\"enable\":false},\"crash\":{\"enable\":true},"
            + "\"networkinsights\":{\"enable\":true,\"urls\":[\"http://127.0.0.1/a\",\"\"]},"
            + "\"filter\":{\"logLevelFilter\":{\"enable\":true,\"logLevel\":\"ERROR\"},"
            + "\"logTypeFilter\":{\"enable\":true,\"logType\":[\"NOISE\"]},"
            + "\"logDuplicateFilter\":{\"enable\":true,\"expiredTime\":5}}}}";

    private MockWebServer server;
    private ExecutorService worker;
    private String previousUrl;

    @Before
    public void setUp() throws Exception {
        // The old value is kept so tearDown can restore it and leave the property as other tests
        // expect.
        previousUrl = System.getProperty("gamebase.logger.settings.url");
        server = new MockWebServer();
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("gamebase.logger.settings.url", server.url("/").toString());
        worker = Executors.newSingleThreadExecutor();
    }

    @After
    public void tearDown() throws Exception {
        if (previousUrl == null) {
            System.clearProperty("gamebase.logger.settings.url");
        } else {
            System.setProperty("gamebase.logger.settings.url", previousUrl);
        }
        worker.shutdownNow();
        server.shutdown();
    }

    /**
     * The test waits up to 30 seconds for load to finish on the worker; an exception thrown there
     * surfaces as an ExecutionException.
     */
    private ConsoleSettingsLoader load(String deviceId) throws Exception {
        ConsoleSettingsLoader loader = new ConsoleSettingsLoader();
        worker.submit(() -> loader.load(RuntimeEnvironment.getApplication(), ApiVersion.VERSION_2,
                ClientConfig.REAL, deviceId)).get(30, TimeUnit.SECONDS);
        return loader;
    }

    @Test
    public void consoleSettingsAreAppliedAndCachedForTheDevice() throws Exception {
        server.enqueue(new MockResponse().setBody(SETTINGS));

        ConsoleSettingsLoader loader = load("device-1");

        // The path is made from the API version and the device id.
        assertEquals("/v2/appkeys/device-1/logsconf", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertEquals("Console", loader.getName());
        assertEquals("v2", loader.getApiVersion());
        assertTrue(loader.isNormalLogEnabled());
        assertFalse(loader.isSessionLogEnabled());
        assertTrue(loader.isLogLevelFilterEnabled());
        assertEquals(LogLevel.ERROR, loader.getFilterLogLevel());
        assertEquals(Arrays.asList("NOISE"), loader.getFilterLogTypes());
        // expiredTime comes back as the 5 that was sent, with no conversion.
        assertEquals(5L, loader.getDuplicateLogExpireTime());
        // The empty URL entry is dropped.
        assertEquals(Arrays.asList("http://127.0.0.1/a"), loader.getNetworkInsightsUrls());

        // The console is down next time: the cached values of this device are used.
        server.enqueue(new MockResponse().setResponseCode(500));
        ConsoleSettingsLoader cached = load("device-1");
        assertEquals("Preferences", cached.getName());
        assertFalse(cached.isSessionLogEnabled());
        assertEquals(LogLevel.ERROR, cached.getFilterLogLevel());
        assertEquals(Arrays.asList("NOISE"), cached.getFilterLogTypes());
        assertEquals(5L, cached.getDuplicateLogExpireTime());
        assertEquals(Arrays.asList("http://127.0.0.1/a"), cached.getNetworkInsightsUrls());
    }

    @Test
    public void failedFetchWithoutCacheGivesTheDefaults() throws Exception {
        // The fetch fails and this device id was never loaded, so there is no cache and the
        // defaults apply.
        server.enqueue(new MockResponse().setResponseCode(403));
        ConsoleSettingsLoader loader = load("device-never-seen");
        assertEquals("Default", loader.getName());
        assertTrue(loader.isNormalLogEnabled());
        assertTrue(loader.isSessionLogEnabled());
        assertTrue(loader.isCrashLogEnabled());
        assertFalse(loader.isLogLevelFilterEnabled());
        assertEquals(LogLevel.WARN, loader.getFilterLogLevel());
        assertNull(loader.getFilterLogTypes());
    }

    @Test
    public void replyMissingAFilterFallsBackToo() throws Exception {
        // The reply has no filter section, so it is not used: its "enable":false for logs is
        // ignored and the defaults apply.
        server.enqueue(new MockResponse().setBody("{\"result\":{\"api-version\":\"v2\",\"log\":{\"enable\":false}}}"));
        ConsoleSettingsLoader loader = load("device-partial");
        assertEquals("Default", loader.getName());
        assertTrue(loader.isNormalLogEnabled());
    }
}
