/*
 * Runs the SDK's own request classes against a local gateway server and checks each answer in the
 * form the SDK parses it. Before each test, start sets two system properties that set the
 * launching status and notice, starts the gateway, prepares the shared socket and builds an
 * activity. After each test, stop clears those properties, drops every registered event handler
 * and closes the gateway, so each test begins from the same settings. The helpers turn the SDK's
 * callbacks into CompletableFutures and wait on them with await, which idles the main looper
 * between polls because many results are posted there.
 */
package com.dorvira.cabal.standins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import analytics.ObserverNotifier;
import app.analytics.AnalyticsManager;
import app.auth.login.AuthLogin;
import app.auth.login.DefaultAuthLogin;
import auth.mapping.AuthMappingApi;
import auth.mapping.AuthMappingImpl;
import com.pridalio.android.gamebase.AuthCredential;
import com.pridalio.android.gamebase.AuthProviderConfiguration;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseContact;
import com.pridalio.android.gamebase.GamebaseGameNotice;
import com.pridalio.android.gamebase.GamebaseHeartbeat;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.ShortTermTicketKtKt;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.AuthorizationProtocolType;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.auth.withdrawal.AuthWithdrawImpl;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.gamenotice.data.GameNoticeInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatAlertActivity;
import com.pridalio.android.gamebase.terms.GamebaseTerms;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.z0.GetLaunchingRequest;
import gamebase.auth.appleid.AppleIdAuthAdapter;
import kotlin.Pair;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import transfer.TransferAccountApi;
import transfer.TransferAccountImpl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The gateway stand-in's answers as the SDK reads them, one test per part of its job: launching,
 * login, the requests beside login, the answers' shapes, and what the gateway sends on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayJobsTest {

    /**
     * Started in start and closed in stop; the tests also ask it directly for member records and
     * device owners, to refuse heartbeats and to send kickouts.
     */
    private GatewayServer gateway;
    /**
     * The SDK's socket singleton, as GatewayTestHost returns it; every request in these tests goes
     * through it.
     */
    private GamebaseWebSocket socket;
    private Activity activity;

    @Before
    public void start() throws Exception {
        // The launching answer's status code and notice message follow these two properties; the
        // launching test asserts 303 and this exact text.
        System.setProperty(GatewayServer.STATUS_SETTING, "303");
        System.setProperty(GatewayServer.NOTICE_SETTING, "Server check at ten");
        gateway = GatewayTestHost.startGateway();
        // initializeSocket reads the server address from the GatewayServer.PROPERTY system
        // property, so it runs after the gateway has been started.
        socket = GatewayTestHost.initializeSocket();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        System.clearProperty(GatewayServer.STATUS_SETTING);
        System.clearProperty(GatewayServer.NOTICE_SETTING);
        // Handlers are held by a static manager, so one added by a test, such as the kickout
        // test's, would otherwise still receive events in later tests.
        GamebaseEventHandlerManager.removeAllEventHandler();
        GatewayTestHost.stopGateway(gateway);
    }

    /** Waits for the future, letting the main looper run what the SDK posts to it. */
    private static <T> T await(CompletableFuture<T> future) throws Exception {
        // Polls isDone instead of blocking on get, because a blocking get would keep the main
        // looper from running the callbacks that complete the future.
        await(future::isDone);
        // The future is done by now, so get returns at once, or throws its failure wrapped in an
        // ExecutionException.
        return future.get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 15 seconds; on timeout met holds the last reading, which is false, and the
        // assertTrue below fails the test.
        long end = System.currentTimeMillis() + 15_000;
        boolean met;
        // The condition is read before the deadline is checked, so a condition that turns true on
        // the last pass still counts.
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            // Runs every task queued on the main looper, where the SDK posts its callbacks, then
            // sleeps 20 ms so the socket's threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(met);
    }

    /** The next activity the app started, from an activity or the application. */
    private Intent started() throws InterruptedException {
        // A one-element array lets the lambda store the intent it found, since a lambda may only
        // capture effectively final locals.
        Intent[] intent = new Intent[1];
        // The activity is checked before the application, and because of the short-circuit the
        // application is not asked on a pass where the activity already gave an intent.
        await(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null
                || (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    @SuppressWarnings("unchecked")
    private static AuthProviderConfiguration configuration(String provider, LaunchingInfo info) {
        // Without launching info the IdP settings hold only a clientId built from the provider
        // name, for example "app-1.guest" for "guest".
        Map<String, Object> idP = new HashMap<>();
        idP.put("clientId", "app-1." + provider);
        Map<String, Object> sdk = new HashMap<>();
        if (info != null) {
            // With launching info, the provider's own entry from the launching answer replaces
            // that map and the SDK settings get the gateway's login URL; a provider with no entry
            // gives a null IdP map.
            idP = (Map<String, Object>) info.getIdpInfo().get(provider);
            sdk.put("gamebaseLoginUrl", info.getGamebaseUrl());
        }
        return new AuthProviderConfiguration(provider, sdk, idP, null);
    }

    /** An IdP login as the SDK sends it; the token, or the error. */
    private Object login(String provider, AuthCredential credential) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        // Uses the SDK's own login class with "v1.3.0" and "app-1", the same version and app id
        // that every request in this test sends.
        new DefaultAuthLogin(socket, "v1.3.0", "app-1").loginWithIdPCredential(configuration(provider, null), credential,
                new AuthLogin.IdpLoginCallback() {
                    // Success and error complete the same future, so callers cast the result to
                    // AuthToken or GamebaseException, whichever they expect.
                    public void onSuccess(AuthToken authToken) {
                        result.complete(authToken);
                    }

                    public void onError(AuthToken authToken, GamebaseException e) {
                        result.complete(e);
                    }
                });
        return await(result);
    }

    /** The launching answer as the SDK requests it, and its JSON. */
    private JSONObject launching() throws Exception {
        CompletableFuture<JSONObject> result = new CompletableFuture<>();
        // Sends the SDK's launching request directly; the raw JSON is kept because the maintenance
        // and loginUrls fields are read from it rather than from LaunchingInfo.
        socket.request(new GetLaunchingRequest(null, 0, "v1.3.0", "app-1", null), (session, response, error) -> {
            try {
                // A null response or unparsable JSON throws into the catch and fails the future,
                // so await then throws instead of returning.
                result.complete(new JSONObject(response.getRawJson()));
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        return await(result);
    }

    /** Callbacks of the transfer account and mapping calls: what they were handed. */
    private static final class Outcome implements TransferAccountApi.IssueTransferAccountCallback,
            TransferAccountApi.RenewTransferAccountCallback, TransferAccountApi.IdpLoginTransferCallback,
            AuthMappingApi.AddMappingCallback {
        /**
         * The first callback to fire sets the value; any later complete call is ignored, because a
         * future completes only once.
         */
        final CompletableFuture<Object> value = new CompletableFuture<>();

        /**
         * Successes store the info or the token and failures and errors store the exception, so
         * get can return either kind.
         */
        public void onSuccess(TransferAccountInfo info) {
            value.complete(info);
        }

        public void onFailure(TransferAccountInfo info, GamebaseException error) {
            value.complete(error);
        }

        public void onSuccess(AuthToken authToken) {
            value.complete(authToken);
        }

        public void onFailure(AuthToken authToken, GamebaseException error) {
            value.complete(error);
        }

        public void onError(AuthToken authToken, GamebaseException error) {
            value.complete(error);
        }

        @SuppressWarnings("unchecked")
        <T> T get() throws Exception {
            // The cast is unchecked, so asking for the wrong type fails only where the result is
            // used, with a ClassCastException.
            return (T) await(value);
        }
    }

    @Test
    public void launchingGivesThePagesIdPSettingsLanguageAndTheStatusAndNoticeOfTheSettings() throws Exception {
        // Parsing the raw answer into LaunchingInfo makes the checks below see the fields as the
        // SDK reads them.
        JSONObject raw = launching();
        LaunchingInfo info = ValueObject.fromJson(raw.toString(), LaunchingInfo.class);
        // 303 is the value of the status property set in start.
        assertEquals(303, info.getStatus().getCode());
        JSONObject maintenance = raw.getJSONObject("launching").getJSONObject("maintenance");
        // Only the order of the maintenance window's two times is checked, not the times
        // themselves.
        assertTrue(maintenance.getLong("endDate") > maintenance.getLong("beginDate"));
        // The maintenance page is served by the local gateway, on the loopback address.
        assertTrue(maintenance.getString("url").startsWith("http://127.0.0.1:"));
        assertEquals("Server check at ten", info.getNoticeInfo().getMessage());
        // The language code in the launching answer must equal the device language that
        // GamebaseSystemInfo reports.
        assertEquals(GamebaseSystemInfo.getInstance().getDeviceLanguageCode(), info.getDeviceLanguageCodeFromLaunching());

        // First run: the terms view opens the terms page instead of answering "already agreed".
        GamebaseTerms terms = new GamebaseTerms(socket, null, null, null);
        // Hands the launching info to the terms object, in the way launching updates reach it,
        // before the view is asked for.
        terms.onLaunchingInfoUpdate(info);
        terms.showTermsView(activity, null, (container, error) -> { });
        // On a first run the terms page opens in a dialog, so waiting for a dialog shows that the
        // view was opened.
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(terms.isWebViewShown());

        GamebaseContact contact = new GamebaseContact(socket);
        contact.onLaunchingInfoUpdate(info);
        CompletableFuture<String> contactUrl = new CompletableFuture<>();
        contact.requestContactURL(ContactConfiguration.newBuilder().build(), (url, error) -> contactUrl.complete(url));
        // The contact URL built from the launching info must start with the cs URL from that
        // answer.
        assertTrue(await(contactUrl).startsWith(info.getCsUrl()));

        // Scopes and permissions come from the launching answer's provider settings as lists, read
        // through two different lookups of the configuration.
        assertEquals(Arrays.asList("profile", "email"), configuration("google", info).getAdditionalInfo().get("scope"));
        assertEquals(Arrays.asList("public_profile", "email"),
                configuration("facebook", info).getCombinedInfo().get("facebook_permission"));
        // The adapter is set up with the launching settings for its provider, so its login can
        // point at the gateway.
        AppleIdAuthAdapter apple = new AppleIdAuthAdapter();
        apple.initialize(activity, configuration("appleid", info));
        // A null error means initialize accepted those settings.
        assertNull(apple.getError());
        apple.authenticate(activity, configuration("appleid", info), null);
        // Authenticating starts an activity whose url extra begins with the gateway login URL from
        // the launching answer.
        assertTrue(started().getStringExtra("url").startsWith(info.getGamebaseUrl()));
    }

    @Test
    public void eachProvidersAccountKeyIsReadAndEmptyKeysOrUnknownTokensAreRefused() throws Exception {
        // Logging in twice with the same authorization code must give the same user, which shows
        // the account key is taken from the credential.
        AuthCredential legacyGoogle = new AuthCredential.Builder("google").setAuthorizationCode("auth-code-1").build();
        AuthToken google = (AuthToken) login("google", legacyGoogle);
        assertEquals(google.getUserId(), ((AuthToken) login("google", legacyGoogle)).getUserId());
        // An OIDC credential carries the ID token as its access token, and that token becomes the
        // first auth mapping's key.
        AuthCredential idToken = new AuthCredential.Builder("app-1").setAccessToken("id-token-1")
                .setAuthorizationProtocol(AuthorizationProtocolType.oidc).build();
        assertEquals("id-token-1", ((AuthToken) login("google", idToken)).getAuthMappingList().get(0).authKey);
        // A plain access token becomes the account key unchanged.
        assertEquals("fb-token-1", ((AuthToken) login("facebook", new AuthCredential("facebook", "fb-token-1", null)))
                .getAuthMappingList().get(0).authKey);
        Map<String, Object> appleSession = new HashMap<>();
        appleSession.put("provider_name", "appleid");
        // The member web login's page signs in as an account and sends the page on with a session for it.
        String loginPage = launching().getJSONObject("launching").getJSONObject("app").getJSONObject("loginUrls").getString("gamebaseUrl");
        // Redirects are turned off so the Location header of the sign-in answer can be read, and
        // the session is the part after "session=".
        HttpURLConnection signIn = (HttpURLConnection) new URL(loginPage + "?svcUrl=cb&account=alice").openConnection();
        signIn.setInstanceFollowRedirects(false);
        // If the header has no "session=" the split gives one element and index 1 throws, failing
        // the test.
        appleSession.put("member_one_time_session", signIn.getHeaderField("Location").split("session=")[1]);
        // The one-time session signs in as the account named in the sign-in URL, here alice, whose
        // name becomes the mapping key.
        assertEquals("alice", ((AuthToken) login("appleid", new AuthCredential(appleSession)))
                .getAuthMappingList().get(0).authKey);

        // A credential with neither token nor code is refused with error code 3.
        assertEquals(3, ((GamebaseException) login("google", new AuthCredential.Builder("google").build())).getCode());
        Outcome emptyMapping = new Outcome();
        // Adding a mapping with an empty credential is refused the same way, with code 3.
        new AuthMappingImpl(socket, "v1.3.0", "app-1").addMapping(google.getUserId(), google.getAccessToken(),
                configuration("facebook", null), new AuthCredential.Builder("facebook").build(), emptyMapping);
        assertEquals(3, ((GamebaseException) emptyMapping.get()).getCode());

        CompletableFuture<GamebaseException> unknown = new CompletableFuture<>();
        // "auth-code-1" was only ever sent as an authorization code, so the token login does not
        // know it and refuses it with code 6.
        new DefaultAuthLogin(socket, "v1.3.0", "app-1").loginWithToken("google", null, "auth-code-1", null, null,
                new AuthLogin.TokenLoginCallback() {
                    public void onSuccess(AuthToken authToken) {
                        unknown.complete(null);
                    }

                    public void onError(AuthToken authToken, GamebaseException error, boolean refresh, boolean reset) {
                        unknown.complete(error);
                    }
                });
        assertEquals(6, await(unknown).getCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void analyticsGameNoticesTransferLoginAndTicketsWithoutLoginAreAnswered() throws Exception {
        // A guest login with a device key; its user id is the member whose record the later checks
        // read through gateway.member.
        AuthToken member = (AuthToken) login("guest", new AuthCredential("guest", "old-device"));
        String userId = member.getUserId();

        AnalyticsManager analytics = new AnalyticsManager(socket);
        // The manager is given the configuration and then the member's token before any data is
        // set, so what it sends is for this user.
        analytics.initialize(GamebaseConfiguration.newBuilder("app-1", "1.0", "GG").build());
        analytics.onAuthToken(member, "guest", null);
        analytics.setGameUserData(new GameUserData(10));
        // The gateway's member record is read as a string, and a "userLevel":10 in it shows the
        // game user data arrived.
        await(() -> gateway.member(userId).contains("\"userLevel\":10"));
        analytics.setLevelUpData(new LevelUpData(11, 1000L));
        // The level-up changes the stored level to 11.
        await(() -> gateway.member(userId).contains("\"userLevel\":11"));
        analytics.completePurchase("GG", "payment-1");
        // The purchase is found in the member record by its payment id.
        await(() -> gateway.member(userId).contains("payment-1"));

        CompletableFuture<GameNoticeInfo> notice = new CompletableFuture<>();
        new GamebaseGameNotice(socket).requestGameNoticeInfo(null, (info, error) -> notice.complete(info));
        // The game notice page is also served by the local gateway.
        assertTrue(await(notice).getUrl().startsWith("http://127.0.0.1:"));

        // issueWithAltInfo is a Kotlin suspend function; runBlocking calls it from Java by passing
        // its continuation, and the result comes back as a Pair whose first value must be set.
        Pair<?, ?> ticket = (Pair<?, ?>) BuildersKt.<Object>runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                ShortTermTicketKtKt.issueWithAltInfo(socket, new ShortTermsTicketRequestInfo(userId, "openContact", 10),
                        (Continuation) continuation));
        assertNotNull(ticket.getFirst());

        TransferAccountImpl transfer = new TransferAccountImpl(socket, "v1.3.0", "app-1");
        Outcome issued = new Outcome();
        transfer.issueTransferAccount(userId, member.getAccessToken(), issued);
        TransferAccountInfo.Account account = issued.<TransferAccountInfo>get().getAccount();
        Outcome moved = new Outcome();
        // The issued account's id and password move the account to a new guest device key.
        transfer.requestTransferAccountWithIdpLogin(account.getId(), account.getPassword(), configuration("guest", null),
                new AuthCredential("guest", "new-device"), moved);
        assertEquals(userId, moved.<AuthToken>get().getUserId());
        // The user keeps its id, the new device key now belongs to it, and the old key belongs to
        // no one.
        assertEquals(userId, gateway.ownerOf("guest", "new-device"));
        assertNull(gateway.ownerOf("guest", "old-device"));
    }

    @Test
    public void termsWithdrawalAndRenewalAnswersHaveTheShapeTheSdkReads() throws Exception {
        AuthToken member = (AuthToken) login("guest", new AuthCredential("guest", "device-1"));

        CompletableFuture<GamebaseQueryTermsResult> queried = new CompletableFuture<>();
        new GamebaseTerms(socket, null, null, null).queryTerms((result, error) -> queried.complete(result));
        // The gateway answers with one terms set whose seq is 1 and whose first content is
        // required.
        assertEquals(1, await(queried).getTermsSeq());
        assertTrue(queried.get().getContents().get(0).getRequired());

        CompletableFuture<TemporaryWithdrawalInfo> withdrawal = new CompletableFuture<>();
        new AuthWithdrawImpl(socket, "v1.3.0", "app-1").requestTemporaryWithdrawal(member.getUserId(), member.getAccessToken(),
                (info, error) -> withdrawal.complete(info));
        // The grace period of a temporary withdrawal must end after the current time.
        assertTrue(await(withdrawal).getGracePeriodDate() > System.currentTimeMillis());

        TransferAccountImpl transfer = new TransferAccountImpl(socket, "v1.3.0", "app-1");
        Outcome issued = new Outcome();
        transfer.issueTransferAccount(member.getUserId(), member.getAccessToken(), issued);
        String id = issued.<TransferAccountInfo>get().getAccount().getId();
        Outcome manual = new Outcome();
        // A manual renewal of the password alone sets the chosen password and keeps the account
        // id.
        transfer.renewTransferAccount(member.getUserId(), member.getAccessToken(), new TransferAccountRenewConfiguration(
                RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, null, "Chosen123"), manual);
        assertEquals("Chosen123", manual.<TransferAccountInfo>get().getAccount().getPassword());
        // manual.value is already complete here, so get returns at once.
        assertEquals(id, ((TransferAccountInfo) manual.value.get()).getAccount().getId());
        Outcome auto = new Outcome();
        // An automatic renewal of both id and password replaces both values.
        transfer.renewTransferAccount(member.getUserId(), member.getAccessToken(), new TransferAccountRenewConfiguration(
                RenewalModeType.AUTO, RenewalTargetType.ID_PASSWORD, null, null), auto);
        TransferAccountInfo.Account renewed = auto.<TransferAccountInfo>get().getAccount();
        assertNotEquals(id, renewed.getId());
        assertNotEquals("Chosen123", renewed.getPassword());
    }

    @Test
    public void aRefusedHeartbeatOpensTheBanAlertAndAKickoutReachesTheEventHandlers() throws Exception {
        AuthToken member = (AuthToken) login("guest", new AuthCredential("guest", "device-1"));
        // Both popup flags are turned on, so that a refused heartbeat leads to the alert screen.
        GamebaseSystemInfo.getInstance().setConfiguration(GamebaseConfiguration.newBuilder("app-1", "1.0", "GG")
                .enablePopup(true).enableBanPopup(true).build());
        GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        // The alert's texts come from the language resources, which load in the background, so the
        // test waits until loading has finished.
        language.initialize(activity, null);
        await(language::isFinishedLoadResource);
        // From here on the gateway refuses this member's heartbeat.
        gateway.refuseHeartbeat(member.getUserId());
        GamebaseHeartbeat heartbeat = new GamebaseHeartbeat(socket, ObserverNotifier.INSTANCE);
        heartbeat.onAuthToken(member, "guest", null);
        Intent alert = started();
        heartbeat.cleanUp();
        assertEquals(HeartbeatAlertActivity.class.getName(), alert.getComponent().getClassName());
        // Its texts come from the SDK's default strings file (res/raw/defaultlocalizedstring.json).
        assertEquals("Account suspended", alert.getStringExtra("alertTitle"));
        assertEquals("This account has been suspended from the game.", alert.getStringExtra("alertMessage"));
        assertEquals("Close", alert.getStringExtra("alertButtonText"));

        List<String> events = new CopyOnWriteArrayList<>();
        // A CopyOnWriteArrayList, because the handler may add from another thread while await
        // reads the list.
        GamebaseEventHandlerManager.addEventHandler(message -> events.add(message.category));
        assertEquals(1, gateway.kickout("Closing"));
        // The gateway pushes the kickout, and it reaches the handler with the category
        // serverPushAppKickoutMessageReceived.
        await(() -> events.contains("serverPushAppKickoutMessageReceived"));
    }
}
