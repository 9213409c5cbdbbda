// Stand-in for the SDK's gateway: the WebSocket API that websocket2.WebSocketClient speaks, on
// loopback (okhttp's MockWebServer). A plain game server: it answers each request from what it is
// sent, and keeps just the state the code's branches need: a member per provider account, which
// member owns each mapping (so that 3302 is reachable), issued tokens, a ban list (so that 7 is),
// terms agreements, transfer accounts and what analytics reported. Plain GETs on its port get its
// small web pages (terms, customer service, member login, maintenance, notices); it sends server
// pushes on the calls kickout and transferKickout. Start it through StandIns; it sets the system
// property gamebase.server.url and reads its settings (STATUS_SETTING and the others) at start.
package com.dorvira.cabal.standins;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import com.pridalio.android.gamebase.util.EncryptUtilKt;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the client's JSON requests over WebSocket and its page GETs over HTTP from one
 * MockWebServer on loopback. Each text frame goes through answer, which parses it and records
 * "productId/apiId". Under the object's lock, handle then routes it to a per-API method; those
 * methods read and change the shared maps (members, owners, tokens, forcing keys, tickets) and
 * build replies with success or failure, whose header carries the result code. The socket-to-user
 * map is filled from access tokens and from valid members in replies, and push uses it to reach
 * one member's clients or all. start must run before any request, as it reads the settings and
 * publishes the address.
 */
public class GatewayServer {
    public static final String PROPERTY = "gamebase.server.url";
    /** Settings read at start(): the launching status code (default 200), the minutes until a
     * maintenance (303/304) ends (default 60), and the text of a launching notice (none unset). */
    public static final String STATUS_SETTING = "gateway.launching.status";
    /**
     * Read with Long.getLong, so a value that is not a number falls back to 60 minutes.
     */
    public static final String MAINTENANCE_SETTING = "gateway.maintenance.minutes";
    /**
     * Read once, at start, so the notice text stays fixed for the life of the server.
     */
    public static final String NOTICE_SETTING = "gateway.launching.notice";

    // Server result codes, as GamebaseError maps them to the client's codes.
    static final int BANNED_MEMBER = -4010205;
    static final int INVALID_MEMBER = -4010204;
    static final int ALREADY_MAPPED_TO_OTHER_MEMBER = -4120401;
    static final int ALREADY_HAS_SAME_IDP = -4120402;
    static final int LOGGED_IN_IDP_CANNOT_BE_REMOVED = -4120403;
    /**
     * Also the code that answer gives for a JSONException raised while handling, and the code for
     * a missing product, mapping, key or transfer field.
     */
    static final int INVALID_PARAMETER = -4000001;
    /**
     * Given by handle to any productId/apiId pair it has no case for.
     */
    static final int UNKNOWN_API = -4000006;

    /** The console's terms: sequence, version, and its contents as {seq, name, required, agreePush}. */
    private static final int TERMS_SEQ = 1;
    private static final String TERMS_VERSION = "1.0";
    /**
     * Columns are {seq, name, required, agreePush kind}; elsewhere column 0 is cast to Integer and
     * column 2 to Boolean, so every row must keep those types, and only rows with required true
     * decide termsAgreed.
     */
    private static final Object[][] TERMS_CONTENTS = {
            {1, "Terms of service", true, null},
            {2, "Push notifications", false, "push"},
            {3, "Advertising push", false, "ad"},
            {4, "Advertising push at night", false, "night"},
    };
    /**
     * Payload keys that analytics leaves out of a member's gameData; every other key is stored
     * there.
     */
    private static final String[] ANALYTICS_BASE_KEYS = {"clientVersion", "idPCode", "idPId", "sdkVersion"};
    /**
     * The characters randomText draws from, each picked uniformly with SecureRandom.nextInt.
     */
    private static final String ALPHANUMERIC = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

    private static final class Member {
        final String userId;
        /**
         * Set when the Member is built and sent as regDate, both for the member and for each of
         * its authList entries.
         */
        final long regDate = System.currentTimeMillis();
        /**
         * Holds one account per IdP code: addMapping refuses a second account of an IdP, while
         * moveMapping replaces it.
         */
        final Map<String, String> mappings = new LinkedHashMap<>(); // idPCode -> account key
        /**
         * The token of the latest login; loggedIn replaces it and drops the old one from tokens,
         * and memberOf treats a member without a token as not logged in.
         */
        String accessToken;
        /**
         * The IdP of the latest login; removeMapping refuses to remove it, and withToken names it
         * as sourceIdPCode.
         */
        String loggedInIdP;
        String device; // uuid of the device of the last login
        Map<Integer, Boolean> agreedContents; // terms contents, null until the member agreed
        /**
         * temporaryWithdrawal sets it to seven days ahead, and cancelTemporaryWithdrawal sets it
         * back to 0.
         */
        long gracePeriodDate; // temporary withdrawal, 0 when there is none
        /**
         * Issued by transferAccount and unique among members: 8 upper-cased characters, unless a
         * MANUAL renewal gives its own id.
         */
        String transferId;
        String transferPassword;
        final JSONObject gameData = new JSONObject(); // what analytics reported: level, channel, ...
        /**
         * paymentSeq values from analytics/completePurchase, in arrival order, duplicates kept.
         */
        final List<String> completedPayments = new ArrayList<>();

        Member(String userId) {
            this.userId = userId;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Member> members = new ConcurrentHashMap<>();
    /**
     * The reverse of every Member.mappings entry; idPLogin, addMapping, moveMapping, removeMapping
     * and withdraw keep the two in step.
     */
    private final Map<String, String> owners = new ConcurrentHashMap<>(); // idPCode:key -> userId
    /**
     * Only the latest token of each member stays here, as loggedIn removes the one before.
     */
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // accessToken -> userId
    /**
     * Issued by addMapping when the account is another member's; each key is removed on its first
     * use, whether or not that use is accepted.
     */
    private final Map<String, String[]> forcingKeys = new ConcurrentHashMap<>(); // key -> idPCode, key, owner
    /**
     * Nothing removes a ticket, so the /contact page resolves the same ticket any number of times.
     */
    private final Map<String, String> tickets = new ConcurrentHashMap<>(); // short-term ticket -> userId
    /**
     * accountKey removes a session the first time a login presents it, so each session serves one
     * login.
     */
    private final Map<String, String> webSessions = new ConcurrentHashMap<>(); // member web login's session -> account
    private final Map<WebSocket, String> sessions = new ConcurrentHashMap<>(); // open socket -> userId ("" before login)
    /**
     * Device uuids whose member agreed to every required content; launching hides the terms for
     * such a device even before it logs in.
     */
    private final Set<String> agreedDevices = ConcurrentHashMap.newKeySet();
    /**
     * ban adds to this set and nothing removes from it; only loggedIn and heartbeat consult it.
     */
    private final Set<String> banned = ConcurrentHashMap.newKeySet();
    /**
     * Read only by heartbeat; logins check the ban set alone.
     */
    private final Set<String> heartbeatRefused = ConcurrentHashMap.newKeySet();
    /**
     * Keyed by gamebaseProductId, so adding an id again replaces the product but keeps its first
     * place in the order.
     */
    private final Map<String, JSONObject> products = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * A synchronized list; received copies it under its own lock, which iterating the list needs.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();
    /**
     * Volatile, so a change that setLaunchingStatus makes from another thread is seen by the next
     * launching answer.
     */
    private volatile int launchingStatus = 200;
    /**
     * The time start ran: it begins the maintenance window, and lastCheckedNoticeTime is compared
     * with it.
     */
    private long startTime;
    private long maintenanceMinutes;
    private String notice;
    /**
     * The number of the next member id; only idPLogin increases it, under answer's lock.
     */
    private int nextMember = 1;

    /**
     * Reads the settings and installs the dispatcher, then binds and publishes the address; later
     * changes to the settings have no effect, except the status changed through
     * setLaunchingStatus.
     */
    public void start() throws IOException {
        // Integer.getInteger gives the default 200 when the property is unset or not a number.
        launchingStatus = Integer.getInteger(STATUS_SETTING, 200);
        maintenanceMinutes = Long.getLong(MAINTENANCE_SETTING, 60);
        notice = System.getProperty(NOTICE_SETTING);
        startTime = System.currentTimeMillis();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A request without an Upgrade: websocket header is a page request, recorded as
                // "METHOD /path" among the API calls.
                if (!"websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
                    received.add(request.getMethod() + " " + request.getRequestUrl().encodedPath());
                    return page(request.getRequestUrl());
                }
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        // A new socket is known but not yet tied to a user; a push for one member
                        // skips it until answer ties it to that member.
                        sessions.put(webSocket, "");
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        try {
                            // Each text frame is answered with one text frame on the same socket.
                            webSocket.send(answer(webSocket, text));
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        // The socket leaves sessions before it is closed in turn with code 1000,
                        // so later pushes skip it.
                        sessions.remove(webSocket);
                        webSocket.close(1000, null);
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        // A failed socket is forgotten too, so push neither sends to it nor counts
                        // it.
                        sessions.remove(webSocket);
                    }
                });
            }
        });
        // The first encryption loads the crypto provider, which can take longer than the
        // client's 5 second launching timeout; it is done before the address is handed out.
        encryptForApp("", "");
        // Port 0 lets the system pick a free port; it is read back for the published URL and for
        // pageBase.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty(PROPERTY, "ws://127.0.0.1:" + server.getPort() + "/");
    }

    /**
     * Clears the property first, so describe reports "(stopped)"; an error during shutdown is
     * ignored.
     */
    public void close() {
        System.clearProperty(PROPERTY);
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    /** The requests received so far, as "productId/apiId" (pages as "GET /path"), oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Bans the member: its next login and heartbeat are refused with the ban info. */
    public void ban(String userId) {
        // A ban is checked only by loggedIn and heartbeat, so a banned member's current token
        // still serves the other APIs; no method lifts a ban.
        banned.add(userId);
    }

    /** Refuses the member's heartbeats from now on, as a banned member's, while logins stay open. */
    public void refuseHeartbeat(String userId) {
        heartbeatRefused.add(userId);
    }

    /** Kicks every connected client out of the app (server push "appKickout"); returns how many. */
    public int kickout(String message) {
        // With no userId and no excepted socket, every open socket gets the push, including
        // sockets not yet logged in.
        return push("appKickout", null, "Notice", message, null);
    }

    /** Kicks the member's connected clients out after a transfer (server push "transferKickout"). */
    public int transferKickout(String userId) {
        // Unlike transferAccountWithIdPLogin, this excepts no socket, so every connected client of
        // the member is told.
        return push("transferKickout", userId, "Account transferred",
                "This account was moved to another device.", null);
    }

    /** The launching status code that getLaunching and getLaunchingStatus answer. */
    public void setLaunchingStatus(int code) {
        // Takes effect on the next launching request; startTime is unchanged, so a 303 or 304 set
        // now reports the window that began at start.
        launchingStatus = code;
    }

    /** Adds a product to the console's list that purchase/getProductList answers. */
    public void addProduct(String gamebaseProductId, String marketItemId, String name) {
        // paymentProductId repeats marketItemId, and every product starts active.
        JSONObject product = new JSONObject();
        try {
            product.put("gamebaseProductId", gamebaseProductId);
            product.put("marketItemId", marketItemId);
            product.put("paymentProductId", marketItemId);
            product.put("gamebaseProductName", name);
            product.put("isActive", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        products.put(gamebaseProductId, product);
    }

    /** The member that owns this provider account, or null. */
    public String ownerOf(String idPCode, String accountKey) {
        // Keys have the form idPCode:accountKey, the form of every owners entry.
        return owners.get(idPCode + ":" + accountKey);
    }

    /** What the gateway keeps about a member, as JSON text; null for no such member. */
    public synchronized String member(String userId) {
        // Runs under the server's lock, as request handling does, so it never sees a member
        // partway through a request.
        Member m = members.get(userId);
        if (m == null) return null;
        try {
            JSONObject terms = new JSONObject();
            if (m.agreedContents != null) {
                for (Map.Entry<Integer, Boolean> c : m.agreedContents.entrySet()) terms.put(String.valueOf(c.getKey()), c.getValue());
            }
            // org.json drops a key whose value is null, so terms, loggedInIdP and transferId are
            // left out while they are unset.
            return new JSONObject().put("userId", m.userId).put("mappings", new JSONObject(m.mappings))
                    .put("loggedInIdP", m.loggedInIdP).put("terms", m.agreedContents == null ? null : terms)
                    .put("gracePeriodDate", m.gracePeriodDate).put("transferId", m.transferId)
                    .put("gameData", m.gameData).put("completedPayments", new JSONArray(m.completedPayments))
                    .put("banned", banned.contains(m.userId)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lists the received requests, then each member as member() renders it under the lock.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder("gateway ").append(System.getProperty(PROPERTY, "(stopped)"))
                .append(": ").append(received().size()).append(" request(s)");
        for (String r : received()) sb.append("\n  ").append(r);
        for (Member m : members.values()) sb.append("\n  member ").append(member(m.userId));
        return sb.toString();
    }

    /**
     * Requests from all sockets are handled one at a time, since the handling runs inside
     * synchronized (this).
     */
    String answer(WebSocket socket, String text) {
        JSONObject request;
        try {
            request = new JSONObject(text);
        } catch (JSONException e) {
            // A frame that is not JSON gets an empty object back and is not recorded.
            return "{}";
        }
        // Missing fields become empty, so such a request is recorded as "/" and falls to
        // UNKNOWN_API.
        String api = request.optString("productId") + "/" + request.optString("apiId");
        received.add(api);
        try {
            JSONObject parameters = request.optJSONObject("parameters");
            if (parameters == null) parameters = new JSONObject();
            // The payload travels as JSON text inside the request and is parsed separately; an
            // empty or absent payload becomes an empty object.
            String payloadText = request.optString("payload", "");
            JSONObject payload = payloadText.isEmpty() ? new JSONObject() : new JSONObject(payloadText);
            JSONObject headers = request.optJSONObject("headers");
            String accessToken = headers != null ? headers.optString("X-TCGB-Access-Token", null) : null;
            synchronized (this) {
                // A known token ties the socket to its member before handling, so push can reach a
                // client that only sends requests carrying its token.
                if (accessToken != null && tokens.containsKey(accessToken)) sessions.put(socket, tokens.get(accessToken));
                JSONObject reply = handle(request, api, parameters, payload, accessToken, socket);
                JSONObject member = reply.optJSONObject("member");
                // A reply whose member is valid ("Y") ties the socket to that user; a ban reply's
                // member has valid "N" and leaves the tie as it was.
                if (member != null && "Y".equals(member.optString("valid"))) sessions.put(socket, member.getString("userId"));
                return reply.toString();
            }
        } catch (JSONException e) {
            // A JSONException from handling, such as a missing idPInfo or tokenInfo object, is
            // answered as INVALID_PARAMETER with the exception's message.
            return failure(request, INVALID_PARAMETER, e.getMessage()).toString();
        }
    }

    /**
     * Cases that share a method pass api on, so the method can tell them apart by how the api name
     * ends.
     */
    private JSONObject handle(JSONObject request, String api, JSONObject parameters, JSONObject payload, String accessToken,
                              WebSocket socket) throws JSONException {
        switch (api) {
            case "launching/getLaunching":
            case "launching/getLaunchingStatus":
                return launching(request, parameters);
            case "launching/getGameNotices": {
                String url = pageBase() + "gamenotice";
                JSONArray categories = parameters.optJSONArray("categoryNames");
                // With filterCategory and categoryNames ["a","b"], join gives "a","b" with its
                // quotes, and removing them yields ?categories=a,b.
                if (parameters.optBoolean("filterCategory") && categories != null) url += "?categories=" + categories.join(",").replace("\"", "");
                return success(request).put("gameNotice", new JSONObject().put("url", url));
            }
            case "gateway/idPLogin":
                return idPLogin(request, payload.getJSONObject("idPInfo"), payload.optJSONObject("member"));
            case "gateway/tokenLogin":
                return tokenLogin(request, payload.getJSONObject("tokenInfo"), payload.optJSONObject("member"));
            case "gateway/addMapping":
                return addMapping(request, parameters, payload.getJSONObject("idPInfo"));
            case "gateway/addMappingForcibly":
                return addMappingForcibly(request, parameters, payload.getJSONObject("tokenInfo"));
            case "gateway/removeMapping":
                return removeMapping(request, parameters);
            case "gateway/logout":
            case "gateway/cancelTemporaryWithdrawal": {
                // logout only checks that the member is logged in; its access token stays valid.
                Member member = memberOf(parameters, accessToken);
                if (member == null) return failure(request, INVALID_MEMBER, "not logged in");
                if (api.endsWith("cancelTemporaryWithdrawal")) member.gracePeriodDate = 0;
                return success(request);
            }
            case "gateway/withdraw":
                return withdraw(request, parameters, accessToken);
            case "gateway/temporaryWithdrawal": {
                Member member = memberOf(parameters, accessToken);
                if (member == null) return failure(request, INVALID_MEMBER, "not logged in");
                // The grace period ends 7 × 24 × 3600 × 1000 = 604,800,000 ms after now, and
                // withToken reports it as temporaryWithdrawal.
                member.gracePeriodDate = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
                return withToken(success(request), member, member.loggedInIdP);
            }
            case "gateway/heartbeat": {
                Member member = memberOf(parameters, accessToken);
                if (member == null) return failure(request, INVALID_MEMBER, "not logged in");
                // Banned members and members whose heartbeats are refused get the same ban reply.
                if (banned.contains(member.userId) || heartbeatRefused.contains(member.userId)) return banned(request, member);
                return success(request);
            }
            case "gateway/issueShortTermTicket":
            case "gateway/issueShortTermTicketWithoutLogin": {
                // The WithoutLogin form names the member by the userId parameter alone, so it
                // needs no token; the other form goes through memberOf.
                Member member = api.endsWith("WithoutLogin") ? members.get(parameters.optString("userId"))
                        : memberOf(parameters, accessToken);
                if (member == null) return failure(request, INVALID_MEMBER, "no such member");
                String ticket = UUID.randomUUID().toString();
                tickets.put(ticket, member.userId);
                // The ticket is sent twice: at the top level, and inside result as an object
                // rather than as text.
                return success(request).put("ticket", ticket).put("result", new JSONObject().put("ticket", ticket));
            }
            case "gateway/issueTransferAccount":
            case "gateway/getTransferAccount":
            case "gateway/renewTransferAccount":
                return transferAccount(request, api, parameters, payload, accessToken);
            case "gateway/transferAccountWithIdPLogin":
                return transferAccountWithIdPLogin(request, payload, socket);
            case "tos/queryTerms":
                // queryTerms takes the userId parameter without any token check; an unknown or
                // absent user gets every content marked not agreed.
                return terms(request, members.get(parameters.optString("userId")));
            case "tos/updateTerms":
                return updateTerms(request, parameters, payload, accessToken);
            case "analytics/setGameUserData":
            case "analytics/setLevelUpData":
            case "analytics/completePurchase":
                return analytics(request, api, parameters, payload, accessToken);
            case "purchase/getProductList":
                return productList(request, null);
            case "purchase/getProductListByMarketItemId":
                return productList(request, parameters.optString("marketItemId"));
            case "purchase/getProduct": {
                JSONObject product = products.get(parameters.optString("gamebaseProductId"));
                if (product == null) return failure(request, INVALID_PARAMETER, "no such product");
                return success(request).put("product", product);
            }
            default:
                return failure(request, UNKNOWN_API, "unknown api " + api);
        }
    }

    /** The address of the stand-in's pages (terms, customer service, member login, maintenance, notices). */
    private String pageBase() {
        // Built from the bound port, so it is valid only after start.
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /**
     * Builds the launching data for the request's app id: IdP client ids derived from the app id,
     * the status and page addresses, and the encrypted app keys.
     */
    private JSONObject launching(JSONObject request, JSONObject parameters) throws JSONException {
        String appId = request.optString("appId");
        String base = pageBase();
        JSONObject idP = new JSONObject()
                .put("guest", new JSONObject().put("clientId", appId + ".guest"))
                .put("google", new JSONObject().put("clientId", appId + ".google").put("additional",
                        new JSONObject().put("scope", new JSONArray().put("profile").put("email")).toString()))
                .put("facebook", new JSONObject().put("clientId", appId + ".facebook").put("additional",
                        new JSONObject().put("facebook_permission", new JSONArray().put("public_profile").put("email")).toString()))
                .put("appleid", new JSONObject().put("clientId", appId + ".appleid").put("serviceId", appId + ".appleid.service"));
        String deviceLanguage = parameters.optString("deviceLanguage", "");
        Member member = members.get(parameters.optString("userId"));
        // Terms are hidden when the named member agreed to every required content, or when the
        // request's device uuid is in agreedDevices, which also covers a device that has not
        // logged in.
        boolean agreed = (member != null && termsAgreed(member)) || agreedDevices.contains(parameters.optString("uuid"));
        JSONObject launching = new JSONObject()
                .put("status", new JSONObject().put("code", launchingStatus).put("message", statusMessage(launchingStatus)))
                .put("app", new JSONObject()
                        .put("typeCode", "GAME")
                        .put("idP", idP)
                        .put("language", new JSONObject().put("defaultLanguage", "en")
                                .put("deviceLanguage", deviceLanguage.isEmpty() ? "en" : deviceLanguage))
                        .put("termsService", new JSONObject().put("showTermsFlag", !agreed).put("termsUrl", base + "terms"))
                        .put("customerService", new JSONObject().put("type", "GAMEBASE").put("url", base + "contact"))
                        .put("loginUrls", new JSONObject().put("gamebaseUrl", base + "login")))
                .put("tcgbClient", new JSONObject());
        // Only 303 and 304 add a maintenance block, which runs from start until maintenanceEnd.
        if (launchingStatus == 303 || launchingStatus == 304) {
            launching.put("maintenance", new JSONObject().put("url", base + "maintenance").put("beginDate", startTime)
                    .put("endDate", maintenanceEnd()).put("message", "Under maintenance until " + time(maintenanceEnd())));
        }
        // A notice is sent until the client has seen it: its last checked time is before the notice's.
        if (notice != null && parameters.optLong("lastCheckedNoticeTime") < startTime) {
            launching.put("notice", new JSONObject().put("title", "Notice").put("message", notice).put("url", base + "notice"));
        }
        JSONObject tcProduct = new JSONObject();
        for (String product : new String[]{"iap", "push", "log"}) {
            // The app keys are appId.iap, appId.push and appId.log, each encrypted for this app
            // id; each call draws a new salt and head, so the text differs every time.
            tcProduct.put(product, new JSONObject().put("appKey", encryptForApp(appId, appId + "." + product)));
        }
        JSONObject tcIap = new JSONObject().put("iapIdMap", new JSONObject().put("GG", appId));
        return success(request).put("launching", launching).put("tcProduct", tcProduct).put("tcIap", tcIap);
    }

    private long maintenanceEnd() {
        // With the default 60 minutes, the end is 60 × 60,000 = 3,600,000 ms after start.
        return startTime + maintenanceMinutes * 60_000L;
    }

    private static String time(long millis) {
        // Uses the JVM's default time zone, so the text depends on the machine while the
        // millisecond values sent do not.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(millis));
    }

    /** The stand-in's web pages, answered to plain GETs on the gateway's port. */
    private MockResponse page(HttpUrl url) {
        // Matched on the encoded path only; query parameters are read inside each case.
        switch (url.encodedPath()) {
            case "/terms": {
                // Both links close the terms page with a termsclose URL: "all" agrees to every
                // content, "required" only to the contents marked required.
                String all = "gamebase://termsclose?termsseq=" + TERMS_SEQ + "&termsversion=" + TERMS_VERSION
                        + "&agreepush=" + agreePush(true) + "&showtermsflag=false&queryterms=" + agreement(true);
                String required = "gamebase://termsclose?termsseq=" + TERMS_SEQ + "&termsversion=" + TERMS_VERSION
                        + "&agreepush=" + agreePush(false) + "&showtermsflag=false&queryterms=" + agreement(false);
                StringBuilder body = new StringBuilder("<ul>");
                for (Object[] c : TERMS_CONTENTS) body.append("<li>").append(c[1]).append((Boolean) c[2] ? " (required)" : "").append("</li>");
                return html("Terms", body + "</ul><a href=\"" + all + "\">Agree to all</a> <a href=\"" + required
                        + "\">Agree to the required terms</a>");
            }
            case "/contact": {
                // String.valueOf turns an absent ticket into "null", which no issued UUID ticket
                // equals, so the page shows Not logged in.
                String userId = tickets.get(String.valueOf(url.queryParameter("ticket")));
                return html("Customer service", userId != null ? "<p>Member " + userId + "</p>" : "<p>Not logged in</p>");
            }
            case "/login": {
                // The user names the account; signed in, the page goes to svcUrl with a one-time session for it.
                String callback = url.queryParameter("svcUrl"), account = url.queryParameter("account");
                // Without svcUrl the page answers 400, as it has nowhere to send the session.
                if (callback == null) return new MockResponse().setResponseCode(400);
                // Without an account the page returns a form that submits back to /login by GET,
                // carrying svcUrl in a hidden field.
                if (account == null || account.isEmpty()) return html("Login", "<form action=\"/login\"><input type=\"hidden\" name=\"svcUrl\" value=\""
                        + callback + "\"><input name=\"account\"> <button>Sign in</button></form>");
                String session = UUID.randomUUID().toString();
                webSessions.put(session, account);
                // The session stands for the account name until accountKey takes it on a login.
                return new MockResponse().setResponseCode(302).setHeader("Location", callback + "?session=" + session);
            }
            case "/maintenance":
                return html("Maintenance", "<p>From " + time(startTime) + " to " + time(maintenanceEnd()) + "</p>");
            case "/notice":
            case "/gamenotice":
                // /notice and /gamenotice show the same escaped text; the categories in the query
                // are not used here.
                return html("Notice", notice != null ? "<p>" + escape(notice) + "</p>" : "<p>No notices</p>");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /** The queryterms of the terms page's links: every content agreed, or the required ones only. */
    private static String agreement(boolean all) {
        try {
            // With all false only content 1, the required one, is agreed; contents 2 to 4 get
            // agreed false.
            JSONArray contents = new JSONArray();
            for (Object[] c : TERMS_CONTENTS) {
                contents.put(new JSONObject().put("termsContentSeq", c[0]).put("agreed", all || (Boolean) c[2]));
            }
            // URLEncoder.encode with a charset name can throw UnsupportedEncodingException, an
            // IOException, which is caught below.
            return URLEncoder.encode(new JSONObject().put("contents", contents).toString(), "UTF-8");
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The agreepush of the terms page's links: the push kinds of the contents agreed, comma separated. */
    private static String agreePush(boolean all) {
        StringBuilder kinds = new StringBuilder();
        // With all true this gives "push,ad,night"; with false it gives "", since no row that has
        // a push kind is required.
        for (Object[] c : TERMS_CONTENTS) if (c[3] != null && (all || (Boolean) c[2])) kinds.append(kinds.length() > 0 ? "," : "").append(c[3]);
        return kinds.toString();
    }

    /**
     * Wraps the body in a minimal HTML page, repeating the title as its h1.
     */
    private static MockResponse html(String title, String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(
                "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static String escape(String text) {
        // "&" is replaced first, so the entities added by the later replacements are not escaped
        // again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Launching's secure fields (the product app keys) travel encrypted with a key derived from
     * the app id, in the layout the client's decryptAes reads: 8 random bytes, two markers, the
     * AES/CBC cipher text, a third marker, then the 8-byte PBKDF2 salt. The key derivation is the
     * app's own (the server shares it), taken from the client rather than copied here.
     */
    static String encryptForApp(String appId, String plain) {
        try {
            String password = EncryptUtilKt.getAppIdToSecretKeyFunc().invoke(appId);
            byte[] salt = new byte[8];
            byte[] head = new byte[8];
            SecureRandom random = new SecureRandom();
            random.nextBytes(salt);
            random.nextBytes(head);
            // 325 iterations and 384 bits give 48 bytes: the first 32 become the AES key and the
            // next 16 the IV, as init splits them below.
            byte[] secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 325, 384)).getEncoded();
            // Padding fills the plain text up to a multiple of 16 bytes, so even an empty string
            // yields one 16-byte block.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, 0, 32, "AES"), new IvParameterSpec(secret, 32, 16));
            byte[] body = cipher.doFinal(plain.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // Layout: 8 head bytes, 8 marker bytes, the cipher text, 4 marker bytes and 8 salt
            // bytes; with a 16-byte cipher text that is 44 bytes, which Base64 turns into 60
            // characters.
            out.write(head);
            out.write(new byte[]{0x24, 0x39, 0x39, 0x21, 0x6d, 0x6e, 0x5f, 0x65});
            out.write(body);
            out.write(new byte[]{0x53, 0x28, 0x6b, 0x23});
            out.write(salt);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("cannot encrypt launching data", e);
        }
    }

    /**
     * Any 2xx reads as launching, 300 as update required, 303 and 304 as maintenance, and every
     * other code as launching blocked; 301, for example, gives launching blocked.
     */
    private static String statusMessage(int code) {
        if (code >= 200 && code < 300) return "launching";
        if (code == 300) return "update required";
        if (code == 303 || code == 304) return "maintenance";
        return "launching blocked";
    }

    /** A text field of a request; "" when it is absent or JSON null. */
    private static String text(JSONObject json, String key) {
        // Accepts a null object, so callers pass an optional device, member or account object
        // straight in and get "".
        return json == null || json.isNull(key) ? "" : json.optString(key);
    }

    /**
     * The account key of an IdP credential, from what each provider sends: the account that the
     * member web login's one-time session (Apple) was issued for, Google's server auth code (legacy
     * sign-in), else the access token (Google's ID token from Credential Manager, Facebook's token,
     * a guest's uuid).
     */
    private String accountKey(JSONObject idPInfo) {
        String session = text(idPInfo, "session");
        // An unknown or already used session gives "", so the login is refused for lacking an
        // account key.
        if (!session.isEmpty()) return Objects.toString(webSessions.remove(session), "");
        // authorizationCode wins over accessToken when both are set.
        for (String field : new String[]{"authorizationCode", "accessToken"}) {
            if (!text(idPInfo, field).isEmpty()) return text(idPInfo, field);
        }
        return "";
    }

    /**
     * An unknown idPCode:key pair creates a new member mapped to it; a known pair logs its owner
     * in again, so the same key gives the same userId while that member exists.
     */
    private JSONObject idPLogin(JSONObject request, JSONObject idPInfo, JSONObject device) throws JSONException {
        String idPCode = text(idPInfo, "idPCode");
        String key = accountKey(idPInfo);
        if (idPCode.isEmpty() || key.isEmpty()) {
            return refusedLogin(request, INVALID_PARAMETER, "idPCode and an account key are required");
        }
        String userId = owners.get(idPCode + ":" + key);
        Member member = userId != null ? members.get(userId) : null;
        if (member == null) {
            // The number is padded to six digits, so the first member is GB000001 and the twelfth
            // GB000012.
            member = new Member(String.format("GB%06d", nextMember++));
            member.mappings.put(idPCode, key);
            members.put(member.userId, member);
            owners.put(idPCode + ":" + key, member.userId);
        }
        return loggedIn(request, member, idPCode, device);
    }

    /** A token login names the member by the access token this gateway issued it. */
    private JSONObject tokenLogin(JSONObject request, JSONObject tokenInfo, JSONObject device) throws JSONException {
        String userId = tokens.get(text(tokenInfo, "accessToken"));
        Member member = userId != null ? members.get(userId) : null;
        // An unknown token is refused; as loggedIn drops each older token, only a member's latest
        // token logs in.
        if (member == null) return refusedLogin(request, INVALID_MEMBER, "unknown access token");
        String idPCode = text(tokenInfo, "idPCode");
        // Without an idPCode, the member keeps the IdP of its last login.
        return loggedIn(request, member, idPCode.isEmpty() ? member.loggedInIdP : idPCode, device);
    }

    /** Logs the member in with a new access token, unless it is banned. */
    private JSONObject loggedIn(JSONObject request, Member member, String idPCode, JSONObject device) throws JSONException {
        // A banned member keeps its old token and gets no new one.
        if (banned.contains(member.userId)) return banned(request, member);
        if (member.accessToken != null) tokens.remove(member.accessToken);
        member.accessToken = UUID.randomUUID().toString();
        member.loggedInIdP = idPCode;
        // The device uuid is stored only when one is given, so a login without a uuid leaves the
        // last device in place.
        if (!text(device, "uuid").isEmpty()) member.device = text(device, "uuid");
        tokens.put(member.accessToken, member.userId);
        return withToken(success(request), member, idPCode);
    }

    /** A refused login; its result holds no token, as the login callers parse one before the code. */
    private static JSONObject refusedLogin(JSONObject request, int code, String message) throws JSONException {
        // result is the text "{}", a result that holds no token.
        return failure(request, code, message).put("result", "{}");
    }

    /**
     * beginDate is the time of this answer, so every refusal reports a new begin time.
     */
    private JSONObject banned(JSONObject request, Member member) throws JSONException {
        JSONObject banInfo = new JSONObject()
                .put("userId", member.userId)
                .put("banType", "TEMPORARY")
                .put("beginDate", System.currentTimeMillis())
                .put("message", "banned by the game");
        // The refusal still names the member it is about, as every login answer does.
        JSONObject result = new JSONObject().put("member", new JSONObject().put("userId", member.userId).put("valid", "N"));
        return failure(request, BANNED_MEMBER, "banned member")
                .put("result", result.toString())
                .put("errorExtras", new JSONObject().put("banInfo", banInfo));
    }

    /**
     * Checks run in this order: a valid forcing key moves the account; else an account owned by
     * another member earns a forcing ticket; else a second account of the same IdP is refused;
     * else the account is added.
     */
    private JSONObject addMapping(JSONObject request, JSONObject parameters, JSONObject idPInfo) throws JSONException {
        Member member = members.get(parameters.optString("userId"));
        if (member == null) return failure(request, INVALID_MEMBER, "no such member");
        String idPCode = text(idPInfo, "idPCode");
        String key = accountKey(idPInfo);
        if (idPCode.isEmpty() || key.isEmpty()) return failure(request, INVALID_PARAMETER, "idPCode and an account key are required");
        String owner = owners.get(idPCode + ":" + key);
        String forcingKey = parameters.optString("forcingMappingKey", "");
        // The key is removed even when the account has no owner; the request then falls through to
        // the normal checks below.
        if (!forcingKey.isEmpty() && forcingKeys.remove(forcingKey) != null && owner != null) {
            moveMapping(owner, member, idPCode, key);
            return withToken(success(request), member, member.loggedInIdP);
        }
        // The member's own account sent again is not refused here; it reaches the same-IdP check
        // below.
        if (owner != null && !owner.equals(member.userId)) {
            String ticketKey = UUID.randomUUID().toString();
            forcingKeys.put(ticketKey, new String[]{idPCode, key, owner});
            // The ticket returns the account key as accessToken, which addMappingForcibly compares
            // with tokenInfo's accessToken, along with the IdP code.
            JSONObject ticket = new JSONObject()
                    .put("forcingMappingKey", ticketKey)
                    .put("mappedUserId", owner)
                    .put("idPCode", idPCode)
                    .put("accessToken", key);
            return failure(request, ALREADY_MAPPED_TO_OTHER_MEMBER, "already mapped to another member")
                    .put("errorExtras", new JSONObject().put("forcingMappingTicket", ticket));
        }
        if (member.mappings.containsKey(idPCode)) {
            return failure(request, ALREADY_HAS_SAME_IDP, "already has an account of " + idPCode);
        }
        member.mappings.put(idPCode, key);
        owners.put(idPCode + ":" + key, member.userId);
        return withToken(success(request), member, member.loggedInIdP);
    }

    private JSONObject addMappingForcibly(JSONObject request, JSONObject parameters, JSONObject tokenInfo) throws JSONException {
        Member member = members.get(parameters.optString("userId"));
        if (member == null) return failure(request, INVALID_MEMBER, "no such member");
        // The key is removed before it is checked, so a ticket is good for one attempt even when
        // that attempt is refused.
        String[] ticket = forcingKeys.remove(parameters.optString("forcingMappingKey"));
        if (ticket == null || !ticket[0].equals(tokenInfo.optString("idPCode")) || !ticket[1].equals(tokenInfo.optString("accessToken"))) {
            return failure(request, INVALID_PARAMETER, "invalid forcing mapping key");
        }
        // ticket[2] is the account's owner at the time the ticket was issued.
        moveMapping(ticket[2], member, ticket[0], ticket[1]);
        return withToken(success(request), member, member.loggedInIdP);
    }

    /** Maps the account to another member; the account's former owner and the member's former account of that IdP lose it. */
    private void moveMapping(String fromUserId, Member to, String idPCode, String key) {
        Member from = fromUserId != null ? members.get(fromUserId) : null;
        // The former owner loses its mapping for this IdP, whatever key it held.
        if (from != null) from.mappings.remove(idPCode);
        String replaced = to.mappings.put(idPCode, key);
        // If the member held another account of this IdP, that account loses its owner entry and
        // is left unowned.
        if (replaced != null) owners.remove(idPCode + ":" + replaced);
        owners.put(idPCode + ":" + key, to.userId);
    }

    /**
     * No token is checked; once the mapping is removed, a later idPLogin with that account creates
     * a new member.
     */
    private JSONObject removeMapping(JSONObject request, JSONObject parameters) throws JSONException {
        Member member = members.get(parameters.optString("userId"));
        if (member == null) return failure(request, INVALID_MEMBER, "no such member");
        String idPCode = parameters.optString("idPCode");
        if (idPCode.equals(member.loggedInIdP)) {
            return failure(request, LOGGED_IN_IDP_CANNOT_BE_REMOVED, "the logged-in IdP cannot be removed");
        }
        String key = member.mappings.remove(idPCode);
        if (key == null) return failure(request, INVALID_PARAMETER, "not mapped: " + idPCode);
        owners.remove(idPCode + ":" + key);
        return success(request);
    }

    /**
     * Removes the member, the owner entry of each of its mappings and its current token, so its
     * accounts log in afterwards as new members.
     */
    private JSONObject withdraw(JSONObject request, JSONObject parameters, String accessToken) throws JSONException {
        Member member = memberOf(parameters, accessToken);
        if (member == null) return failure(request, INVALID_MEMBER, "not logged in");
        members.remove(member.userId);
        for (Map.Entry<String, String> m : member.mappings.entrySet()) owners.remove(m.getKey() + ":" + m.getValue());
        if (member.accessToken != null) tokens.remove(member.accessToken);
        return success(request);
    }

    /**
     * The member's transfer account: issued once (then given again), read, or renewed: MANUAL
     * takes the id and password given, AUTO makes new ones, for the password or both as
     * renewalTargetType says.
     */
    private JSONObject transferAccount(JSONObject request, String api, JSONObject parameters, JSONObject payload, String accessToken)
            throws JSONException {
        Member member = memberOf(parameters, accessToken);
        if (member == null) return failure(request, INVALID_MEMBER, "not logged in");
        if (api.endsWith("issueTransferAccount") && member.transferId == null) {
            member.transferId = newTransferId();
            member.transferPassword = randomText(10);
        }
        // get and renew before any issue are refused.
        if (member.transferId == null) return failure(request, INVALID_PARAMETER, "no transfer account issued");
        if (api.endsWith("renewTransferAccount")) {
            boolean manual = "MANUAL".equals(text(payload, "renewalModeType"));
            boolean renewId = "ID_PASSWORD".equals(text(payload, "renewalTargetType"));
            JSONObject account = payload.optJSONObject("account");
            // A renewalTargetType other than ID_PASSWORD renews only the password: AUTO keeps the
            // id and draws a new 10-character password.
            String id = !renewId ? member.transferId : manual ? text(account, "id") : newTransferId();
            String password = manual ? text(account, "password") : randomText(10);
            // A MANUAL renewal without an id or a password is refused.
            if (id.isEmpty() || password.isEmpty()) return failure(request, INVALID_PARAMETER, "id and password are required");
            // An id held by another member is refused, while the member's own current id may be
            // given again.
            for (Member other : members.values()) {
                if (other != member && id.equals(other.transferId)) return failure(request, INVALID_PARAMETER, "id in use");
            }
            member.transferId = id;
            member.transferPassword = password;
        }
        JSONObject transfer = new JSONObject()
                .put("account", new JSONObject().put("id", member.transferId).put("password", member.transferPassword))
                .put("condition", new JSONObject().put("transferAccountType", "ID_PASSWORD")
                        .put("expirationType", "NO_EXPIRE"));
        return success(request).put("transfer", transfer);
    }

    /**
     * A new device logs in as the member whose transfer account it names: the device's account
     * (idPInfo) is mapped to that member, and the member's other connections are kicked out.
     */
    private JSONObject transferAccountWithIdPLogin(JSONObject request, JSONObject payload, WebSocket socket) throws JSONException {
        JSONObject account = payload.optJSONObject("account");
        Member member = null;
        for (Member m : members.values()) {
            if (m.transferId != null && m.transferId.equals(text(account, "id")) && m.transferPassword.equals(text(account, "password"))) {
                member = m;
            }
        }
        if (member == null) return failure(request, INVALID_MEMBER, "no transfer account with this id and password");
        JSONObject idPInfo = payload.getJSONObject("idPInfo");
        String idPCode = text(idPInfo, "idPCode");
        String key = accountKey(idPInfo);
        if (idPCode.isEmpty() || key.isEmpty()) return failure(request, INVALID_PARAMETER, "idPCode and an account key are required");
        // The device's account is taken from its current owner, if there is one, and the member's
        // previous account of that IdP loses its owner entry.
        moveMapping(owners.get(idPCode + ":" + key), member, idPCode, key);
        JSONObject reply = loggedIn(request, member, idPCode, payload.optJSONObject("member"));
        // Only a successful login, not a ban, kicks out the member's other clients; the requesting
        // socket is excepted, so it keeps its connection.
        if (reply.getJSONObject("header").getBoolean("isSuccessful")) {
            push("transferKickout", member.userId, "Account transferred", "This account was moved to another device.", socket);
        }
        return reply;
    }

    /**
     * Draws 8 characters and upper-cases them, drawing again while any member already holds that
     * id.
     */
    private String newTransferId() {
        String id;
        do {
            id = randomText(8).toUpperCase(java.util.Locale.ROOT);
            for (Member m : members.values()) if (id.equals(m.transferId)) id = null;
        } while (id == null);
        return id;
    }

    private String randomText(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        return sb.toString();
    }

    /** The terms as tos/queryTerms answers them under "terms", each content marked as the member agreed. */
    private JSONObject terms(JSONObject request, Member member) throws JSONException {
        String base = pageBase();
        JSONArray contents = new JSONArray();
        for (Object[] c : TERMS_CONTENTS) {
            // A content missing from the member's agreement, or a missing member, counts as not
            // agreed.
            Boolean agreed = member != null && member.agreedContents != null ? member.agreedContents.get((Integer) c[0]) : null;
            // A missing agreePush is put as JSONObject.NULL, since putting null would drop the
            // key.
            contents.put(new JSONObject().put("termsContentSeq", c[0]).put("name", c[1]).put("required", c[2])
                    .put("agreePush", c[3] != null ? c[3] : JSONObject.NULL).put("agreed", Boolean.TRUE.equals(agreed))
                    .put("node1DepthPosition", c[0]).put("detailPageUrl", base + "terms"));
        }
        JSONObject terms = new JSONObject().put("termsSeq", TERMS_SEQ).put("termsVersion", TERMS_VERSION)
                .put("termsCountryType", "BASIC").put("contents", contents);
        return success(request).put("terms", terms);
    }

    /** The member agrees to the terms contents sent; the member and its device count as agreed when every required one is. */
    private JSONObject updateTerms(JSONObject request, JSONObject parameters, JSONObject payload, String accessToken) throws JSONException {
        Member member = memberOf(parameters, accessToken);
        if (member == null) return failure(request, INVALID_MEMBER, "not logged in");
        // Only termsSeq 1 is accepted; an absent termsSeq reads as 0 and is refused.
        if (parameters.optInt("termsSeq") != TERMS_SEQ) return failure(request, INVALID_PARAMETER, "no such terms: " + parameters.opt("termsSeq"));
        JSONArray contents = payload.optJSONArray("contents");
        Map<Integer, Boolean> agreed = new LinkedHashMap<>();
        for (int i = 0; contents != null && i < contents.length(); i++) {
            JSONObject content = contents.getJSONObject(i);
            // A later entry for the same seq replaces an earlier one, and the whole map is
            // replaced, so a content not sent now counts as not agreed.
            agreed.put(content.getInt("termsContentSeq"), content.optBoolean("agreed"));
        }
        member.agreedContents = agreed;
        // A device is added only while the agreement holds and the member has a known device; a
        // later update that withdraws a required content does not remove it.
        if (termsAgreed(member) && member.device != null) agreedDevices.add(member.device);
        return success(request);
    }

    /**
     * An empty agreement fails, because content 1 is required.
     */
    private static boolean termsAgreed(Member member) {
        if (member.agreedContents == null) return false;
        for (Object[] c : TERMS_CONTENTS) {
            if ((Boolean) c[2] && !Boolean.TRUE.equals(member.agreedContents.get((Integer) c[0]))) return false;
        }
        return true;
    }

    /** What the game reports of its user: user data and level-ups are kept, completed purchases listed. */
    private JSONObject analytics(JSONObject request, String api, JSONObject parameters, JSONObject payload, String accessToken)
            throws JSONException {
        Member member = memberOf(parameters, accessToken);
        if (member == null) return failure(request, INVALID_MEMBER, "not logged in");
        if (api.endsWith("completePurchase")) {
            // paymentSeq is required, and the same value sent twice is listed twice.
            if (text(payload, "paymentSeq").isEmpty()) return failure(request, INVALID_PARAMETER, "paymentSeq is required");
            member.completedPayments.add(text(payload, "paymentSeq"));
            return success(request);
        }
        for (java.util.Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every other key overwrites the gameData value of the same name, so the latest report
            // wins.
            if (!java.util.Arrays.asList(ANALYTICS_BASE_KEYS).contains(key)) member.gameData.put(key, payload.get(key));
        }
        return success(request);
    }

    /** The console's products, or those of one store item when marketItemId is given. */
    private JSONObject productList(JSONObject request, String marketItemId) throws JSONException {
        JSONArray list = new JSONArray();
        // Iterating a synchronizedMap's values needs the map's own lock, which is held here.
        synchronized (products) {
            for (JSONObject product : products.values()) {
                if (marketItemId == null || marketItemId.equals(product.optString("marketItemId"))) list.put(product);
            }
        }
        // invalidProducts is always empty here.
        return success(request).put("products", list).put("invalidProducts", new JSONArray());
    }

    /** The member a request acts for: by userId parameter, else by its access token. */
    private Member memberOf(JSONObject parameters, String accessToken) {
        String userId = parameters.optString("userId", "");
        // Without a userId, the token names the member; a token missing from tokens leaves the id
        // empty and gives null.
        if (userId.isEmpty() && accessToken != null) userId = tokens.getOrDefault(accessToken, "");
        Member member = members.get(userId);
        if (member == null || member.accessToken == null) return null;
        // A live token that belongs to another login is refused; a token missing from tokens still
        // passes when a userId is given, e.g. member A's current token with userId A passes,
        // member B's live token with userId A does not.
        if (accessToken != null && !accessToken.equals(member.accessToken) && tokens.containsKey(accessToken)) return null;
        return member;
    }

    /** Puts the login result both at the top level and under "result", the two places callers read it. */
    private static JSONObject withToken(JSONObject reply, Member member, String idPCode) throws JSONException {
        JSONArray authList = new JSONArray();
        // authList lists every mapping of the member, with the account key as authKey and the
        // member's regDate on each.
        for (Map.Entry<String, String> m : member.mappings.entrySet()) {
            authList.put(new JSONObject().put("idPCode", m.getKey()).put("authKey", m.getValue())
                    .put("authSystem", "gamebase").put("regDate", member.regDate));
        }
        JSONObject token = new JSONObject().put("sourceIdPCode", idPCode).put("accessToken", member.accessToken);
        JSONObject memberJson = new JSONObject().put("userId", member.userId).put("valid", "Y")
                .put("regDate", member.regDate).put("lastLoginDate", System.currentTimeMillis())
                .put("authList", authList);
        // temporaryWithdrawal appears only while a grace period is set.
        if (member.gracePeriodDate > 0) {
            memberJson.put("temporaryWithdrawal", new JSONObject().put("gracePeriodDate", member.gracePeriodDate));
        }
        JSONObject result = new JSONObject().put("token", token).put("member", memberJson);
        // result holds the same token and member again, as JSON text rather than as an object.
        return reply.put("token", token).put("member", memberJson).put("result", result.toString());
    }

    /**
     * Sends a server push to the connected clients (those of one member, or all), but the one
     * excepted: header.serverPush says what the client does (close the socket, stop the
     * heartbeat, log out, show the popup), "popup" holds the popup text. Returns how many got it.
     */
    private synchronized int push(String type, String userId, String title, String message, WebSocket except) {
        try {
            // Every push asks the client to disconnect, stop its heartbeat, show the popup and log
            // out; only the type and the popup text differ between the kinds.
            JSONObject serverPush = new JSONObject().put("type", type).put("version", "1")
                    .put("stamp", String.valueOf(System.currentTimeMillis())).put("disconnect", true)
                    .put("stopHeartbeat", true).put("popup", true).put("logout", true);
            JSONObject header = new JSONObject().put("isSuccessful", true).put("resultCode", 0)
                    .put("resultMessage", "SUCCESS").put("serverPush", serverPush);
            JSONObject popup = new JSONObject().put("defaultLanguage", "en").put("messages",
                    new JSONObject().put("en", new JSONObject().put("title", title).put("message", message)));
            int sent = 0;
            for (Map.Entry<WebSocket, String> session : sessions.entrySet()) {
                // With a userId, sockets not yet tied to a user ("") are skipped.
                if (session.getKey() == except || (userId != null && !userId.equals(session.getValue()))) continue;
                JSONObject data = new JSONObject().put("userId", session.getValue());
                String text = new JSONObject().put("header", header).put("popup", popup).put("result", data.toString()).toString();
                // send returns false when okhttp will not queue the message, for example on a
                // closing socket, and such sockets are not counted.
                if (session.getKey().send(text)) sent++;
            }
            return sent;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * isSuccessful is true exactly for code 0; the request's transaction id is echoed, "" when the
     * request has no headers.
     */
    private static JSONObject header(JSONObject request, int resultCode, String message) throws JSONException {
        JSONObject headers = request.optJSONObject("headers");
        return new JSONObject()
                .put("isSuccessful", resultCode == 0)
                .put("resultCode", resultCode)
                .put("resultMessage", message)
                .put("transactionId", headers != null ? headers.optString("X-TCGB-Transaction-Id") : "")
                .put("traceError", new JSONObject().put("productId", request.optString("productId")));
    }

    private static JSONObject success(JSONObject request) throws JSONException {
        return new JSONObject().put("header", header(request, 0, "SUCCESS"));
    }

    /**
     * Unlike success, it declares no JSONException, so it can be called from answer's catch block;
     * an unexpected JSON error becomes an IllegalStateException.
     */
    private static JSONObject failure(JSONObject request, int code, String message) {
        try {
            return new JSONObject().put("header", header(request, code, message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
