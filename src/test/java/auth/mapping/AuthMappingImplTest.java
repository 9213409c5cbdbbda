package auth.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.auth.login.AuthLogin;
import app.auth.login.DefaultAuthLogin;
import com.dorvira.cabal.standins.GatewayServer;
import com.dorvira.cabal.standins.GatewayTestHost;
import com.pridalio.android.gamebase.AuthCredential;
import com.pridalio.android.gamebase.AuthProviderConfiguration;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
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

/** Mapping accounts to members through the SDK's web socket against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthMappingImplTest {

    private GatewayServer gateway;
    private AuthMappingImpl mapping;

    @Before
    public void start() throws Exception {
        gateway = GatewayTestHost.startGateway();
        GamebaseWebSocket socket = GatewayTestHost.initializeSocket();
        mapping = new AuthMappingImpl(socket, "v1.3.0", "app-1");
    }

    @After
    public void stop() {
        GatewayTestHost.stopGateway(gateway);
    }

    /**
     * The client id is "app-1." plus the provider name, and the two maps are empty.
     */
    private static AuthProviderConfiguration configuration(String provider) {
        Map<String, Object> idP = new HashMap<>();
        idP.put("clientId", "app-1." + provider);
        return new AuthProviderConfiguration(provider, new HashMap<>(), idP, null);
    }

    /** A token, or the error, of one mapping call. */
    private static final class Result implements AuthMappingApi.AddMappingCallback, AuthMappingApi.RemoveMappingCallback {
        final CompletableFuture<Object> outcome = new CompletableFuture<>();

        public void onSuccess(AuthToken authToken) {
            outcome.complete(authToken);
        }

        public void onError(AuthToken authToken, GamebaseException e) {
            outcome.complete(e);
        }

        Object get() throws Exception {
            return outcome.get(15, TimeUnit.SECONDS);
        }
    }

    private AuthToken login(String provider, String accountKey) throws Exception {
        CompletableFuture<AuthToken> token = new CompletableFuture<>();
        // Logs in through GamebaseWebSocket.getInstance(), so the new member and its token come
        // from the same gateway.
        new DefaultAuthLogin(GamebaseWebSocket.getInstance(), "v1.3.0", "app-1").loginWithIdPCredential(
                configuration(provider), new AuthCredential(provider, accountKey), new AuthLogin.IdpLoginCallback() {
                    public void onSuccess(AuthToken authToken) {
                        token.complete(authToken);
                    }

                    public void onError(AuthToken authToken, GamebaseException e) {
                        token.completeExceptionally(e);
                    }
                });
        return token.get(15, TimeUnit.SECONDS);
    }

    @Test
    public void anAccountOfAnotherMemberIsTakenOverWithTheTicketFromTheRefusal() throws Exception {
        AuthToken member = login("guest", "device-1");
        // Logging in with the google account makes it belong to a second member.
        AuthToken other = login("google", "google-account");

        Result refused = new Result();
        mapping.addMapping(member.getUserId(), member.getAccessToken(), configuration("google"),
                new AuthCredential("google", "google-account"), refused);
        GamebaseException error = (GamebaseException) refused.get();
        // The account is already held by the other member, so the mapping is refused with 3302.
        assertEquals(3302, error.getCode());
        // The ticket is read from the refusal and names the member who holds the account.
        ForcingMappingTicket ticket = ForcingMappingTicket.from(error);
        assertNotNull(ticket);
        assertEquals(other.getUserId(), ticket.getMappedUserId());

        Result forced = new Result();
        // The ticket lets the first member take the account over, and the gateway then records
        // that member as its owner.
        mapping.addMappingWithTicket(member.getUserId(), member.getAccessToken(), ticket, forced);
        assertEquals(member.getUserId(), ((AuthToken) forced.get()).getUserId());
        assertEquals(member.getUserId(), gateway.ownerOf("google", "google-account"));
    }

    @Test
    public void aMappingIsRemovedButNotTheOneLoggedInWith() throws Exception {
        AuthToken member = login("guest", "device-2");
        Result added = new Result();
        mapping.addMapping(member.getUserId(), member.getAccessToken(), configuration("facebook"),
                new AuthCredential("facebook", "fb-account"), added);
        // The two entries are the guest login and the added facebook account.
        assertEquals(2, ((AuthToken) added.get()).getAuthMappingList().size());

        Result loggedIn = new Result();
        mapping.removeMapping("guest", member.getUserId(), member.getAccessToken(), loggedIn);
        // Removing the provider the member logged in with is refused with 3403.
        assertEquals(3403, ((GamebaseException) loggedIn.get()).getCode());

        Result removed = new Result();
        mapping.removeMapping("facebook", member.getUserId(), member.getAccessToken(), removed);
        assertEquals(AuthToken.class, removed.get().getClass());
        // After the removal, the gateway has no owner for the facebook account.
        assertNull(gateway.ownerOf("facebook", "fb-account"));
    }
}
