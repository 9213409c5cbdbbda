package app.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorvira.cabal.standins.GatewayServer;
import com.dorvira.cabal.standins.GatewayTestHost;
import com.pridalio.android.gamebase.AuthCredential;
import com.pridalio.android.gamebase.AuthProviderConfiguration;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logins through the SDK's web socket against the gateway stand-in, and what a refusal carries. */
@RunWith(RobolectricTestRunner.class)
public class DefaultAuthLoginTest {

    /** What a login callback was handed: a token, or an error with the token-login flags. */
    private static final class Outcome {
        /**
         * Per outcome, either token or error is set. The two flags are only filled on the
         * token-login error path.
         */
        AuthToken token;
        GamebaseException error;
        boolean refresh;
        boolean resetProvider;
    }

    private GatewayServer gateway;
    private DefaultAuthLogin login;

    @Before
    public void start() throws Exception {
        gateway = GatewayTestHost.startGateway();
        GamebaseWebSocket socket = GatewayTestHost.initializeSocket();
        login = new DefaultAuthLogin(socket, "v1.3.0", "app-1");
    }

    @After
    public void stop() {
        GatewayTestHost.stopGateway(gateway);
    }

    private Outcome idPLogin(String provider, String accountKey) throws Exception {
        Map<String, Object> idP = new HashMap<>();
        // The IdP clientId is the app id and the provider joined by a dot, e.g. "app-1.guest".
        idP.put("clientId", "app-1." + provider);
        AuthProviderConfiguration configuration = new AuthProviderConfiguration(provider, new HashMap<>(), idP, null);
        CompletableFuture<Outcome> result = new CompletableFuture<>();
        login.loginWithIdPCredential(configuration, new AuthCredential(provider, accountKey), new AuthLogin.IdpLoginCallback() {
            public void onSuccess(AuthToken authToken) {
                Outcome outcome = new Outcome();
                outcome.token = authToken;
                result.complete(outcome);
            }

            public void onError(AuthToken authToken, GamebaseException gamebaseException) {
                Outcome outcome = new Outcome();
                outcome.error = gamebaseException;
                result.complete(outcome);
            }
        });
        // The future is only ever completed normally, so get either returns an outcome or times
        // out.
        return result.get(15, TimeUnit.SECONDS);
    }

    private Outcome tokenLogin(String provider, String accessToken) throws Exception {
        CompletableFuture<Outcome> result = new CompletableFuture<>();
        // Only the provider and the access token are given; the other arguments are null.
        login.loginWithToken(provider, null, accessToken, null, null, new AuthLogin.TokenLoginCallback() {
            public void onSuccess(AuthToken authToken) {
                Outcome outcome = new Outcome();
                outcome.token = authToken;
                result.complete(outcome);
            }

            public void onError(AuthToken authToken, GamebaseException error, boolean refresh, boolean resetProvider) {
                Outcome outcome = new Outcome();
                outcome.error = error;
                outcome.refresh = refresh;
                outcome.resetProvider = resetProvider;
                result.complete(outcome);
            }
        });
        return result.get(15, TimeUnit.SECONDS);
    }

    @Test
    public void loginGivesTheMembersTokenAndTheSameAccountLogsInAsTheSameMember() throws Exception {
        Outcome first = idPLogin("guest", "device-1");
        assertNotNull(first.token);
        // Member ids handed out by the gateway start with "GB".
        assertTrue(first.token.getUserId().startsWith("GB"));

        Outcome again = tokenLogin("guest", first.token.getAccessToken());
        assertEquals(first.token.getUserId(), again.token.getUserId());
        // The gateway records the paths it received, which proves the second login used the
        // token-login route.
        assertTrue(gateway.received().contains("gateway/tokenLogin"));
    }

    @Test
    public void aBannedMembersLoginIsRefusedWithItsBanInfo() throws Exception {
        AuthToken token = idPLogin("guest", "device-2").token;
        String userId = token.getUserId();
        // The ban is placed after the first login, so the same device key now leads to a banned
        // member.
        gateway.ban(userId);

        Outcome refused = idPLogin("guest", "device-2");
        assertEquals(7, refused.error.getCode());
        // BanInfo.from reads the banned member's id back out of the error.
        assertEquals(userId, BanInfo.from(refused.error).userId);

        Outcome refusedToken = tokenLogin("guest", token.getAccessToken());
        assertEquals(7, refusedToken.error.getCode());
        assertEquals(userId, BanInfo.from(refusedToken.error).userId);
        // No authPolicy in the reply: the token is to be refreshed, the last provider kept.
        assertTrue(refusedToken.refresh);
        assertFalse(refusedToken.resetProvider);
    }
}
