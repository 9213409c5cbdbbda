package push;

import static org.junit.Assert.fail;

import com.cynovio.android.push.api.PushApiException;

import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;

import push.api.token.PushApi;

/**
 * What the push API tests share: a loopback server that the push host settings point at, the API
 * under test, and a worker thread for its HTTP calls.
 */
public abstract class PushServerTestBase {
    protected MockWebServer server;
    protected PushApi api;
    private ExecutorService worker;

    protected abstract PushApi createApi();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty(PushServerSetting.HOST_PROPERTY, "127.0.0.1:" + server.getPort());
        System.setProperty(PushServerSetting.SCHEME_PROPERTY, "http");
        worker = Executors.newSingleThreadExecutor();
        api = createApi();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(PushServerSetting.HOST_PROPERTY);
        System.clearProperty(PushServerSetting.SCHEME_PROPERTY);
        worker.shutdownNow();
        server.shutdown();
    }

    /** HTTP calls must run off the main thread, as the SDK's executors do. */
    protected <T> T offMain(Callable<T> call) throws Exception {
        try {
            return worker.submit(call).get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    protected int failureCode(Callable<?> call) throws Exception {
        try {
            offMain(call);
        } catch (PushApiException e) {
            return e.getCode();
        }
        fail("expected PushApiException");
        return 0;
    }
}
