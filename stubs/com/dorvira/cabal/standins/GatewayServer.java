// Stand-in for the SDK's gateway: the WebSocket API that websocket2.WebSocketClient speaks, on
// loopback (okhttp's MockWebServer). A plain game server: it answers each request from what it is
// sent, and keeps just the state the code's branches need: a member per provider account, which
// member owns each mapping (so that 3302 is reachable), issued tokens, and a ban list (so that 7
// is). Start it through StandIns; it sets the system property gamebase.server.url.
package com.dorvira.cabal.standins;

import java.io.IOException;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import com.pridalio.android.gamebase.util.EncryptUtilKt;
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

public class GatewayServer {
    public static final String PROPERTY = "gamebase.server.url";

    // Server result codes, as GamebaseError maps them to the client's codes.
    static final int BANNED_MEMBER = -4010205;
    static final int INVALID_MEMBER = -4010204;
    static final int ALREADY_MAPPED_TO_OTHER_MEMBER = -4120401;
    static final int ALREADY_HAS_SAME_IDP = -4120402;
    static final int LOGGED_IN_IDP_CANNOT_BE_REMOVED = -4120403;
    static final int INVALID_PARAMETER = -4000001;
    static final int UNKNOWN_API = -4000006;

    private static final class Member {
        final String userId;
        final long regDate = System.currentTimeMillis();
        final Map<String, String> mappings = new LinkedHashMap<>(); // idPCode -> account key
        String accessToken;
        String loggedInIdP;

        Member(String userId) {
            this.userId = userId;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Member> members = new ConcurrentHashMap<>();
    private final Map<String, String> owners = new ConcurrentHashMap<>(); // idPCode:key -> userId
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // accessToken -> userId
    private final Map<String, String[]> forcingKeys = new ConcurrentHashMap<>(); // key -> idPCode, key, owner
    private final Set<String> banned = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> products = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private volatile int launchingStatus = 200;
    private int nextMember = 1;

    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        try {
                            webSocket.send(answer(text));
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    }
                });
            }
        });
        // The first encryption loads the crypto provider, which can take longer than the
        // client's 5 second launching timeout; it is done before the address is handed out.
        encryptForApp("", "");
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty(PROPERTY, "ws://127.0.0.1:" + server.getPort() + "/");
    }

    public void close() {
        System.clearProperty(PROPERTY);
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    /** The requests received so far, as "productId/apiId", oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Bans the member: its next login is refused with the ban info. */
    public void ban(String userId) {
        banned.add(userId);
    }

    /** The launching status code that getLaunching and getLaunchingStatus answer. */
    public void setLaunchingStatus(int code) {
        launchingStatus = code;
    }

    /** Adds a product to the console's list that purchase/getProductList answers. */
    public void addProduct(String gamebaseProductId, String marketItemId, String name) {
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
        return owners.get(idPCode + ":" + accountKey);
    }

    public String describe() {
        StringBuilder sb = new StringBuilder("gateway ").append(System.getProperty(PROPERTY, "(stopped)"))
                .append(": ").append(received().size()).append(" request(s)");
        for (String r : received()) sb.append("\n  ").append(r);
        for (Member m : members.values()) {
            sb.append("\n  member ").append(m.userId).append(" mappings ").append(m.mappings.keySet());
        }
        return sb.toString();
    }

    String answer(String text) {
        JSONObject request;
        try {
            request = new JSONObject(text);
        } catch (JSONException e) {
            return "{}";
        }
        String api = request.optString("productId") + "/" + request.optString("apiId");
        received.add(api);
        try {
            JSONObject parameters = request.optJSONObject("parameters");
            if (parameters == null) parameters = new JSONObject();
            String payloadText = request.optString("payload", "");
            JSONObject payload = payloadText.isEmpty() ? new JSONObject() : new JSONObject(payloadText);
            JSONObject headers = request.optJSONObject("headers");
            String accessToken = headers != null ? headers.optString("X-TCGB-Access-Token", null) : null;
            synchronized (this) {
                return handle(request, api, parameters, payload, accessToken).toString();
            }
        } catch (JSONException e) {
            return failure(request, INVALID_PARAMETER, e.getMessage()).toString();
        }
    }

    private JSONObject handle(JSONObject request, String api, JSONObject parameters, JSONObject payload, String accessToken)
            throws JSONException {
        switch (api) {
            case "launching/getLaunching":
            case "launching/getLaunchingStatus":
                return launching(request);
            case "gateway/idPLogin":
                return login(request, payload.getJSONObject("idPInfo"), payload.optJSONObject("member"));
            case "gateway/tokenLogin":
                return login(request, payload.getJSONObject("tokenInfo"), payload.optJSONObject("member"));
            case "gateway/addMapping":
                return addMapping(request, parameters, payload.getJSONObject("idPInfo"));
            case "gateway/addMappingForcibly":
                return addMappingForcibly(request, parameters, payload.getJSONObject("tokenInfo"));
            case "gateway/removeMapping":
                return removeMapping(request, parameters);
            case "gateway/logout":
                return memberOf(parameters, accessToken) == null
                        ? failure(request, INVALID_MEMBER, "not logged in") : success(request);
            case "gateway/withdraw":
                return withdraw(request, parameters, accessToken);
            case "gateway/temporaryWithdrawal": {
                Member member = memberOf(parameters, accessToken);
                if (member == null) return failure(request, INVALID_MEMBER, "not logged in");
                return success(request).put("result", new JSONObject()
                        .put("gracePeriodDate", System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
            }
            case "gateway/cancelTemporaryWithdrawal":
            case "gateway/heartbeat":
                return memberOf(parameters, accessToken) == null
                        ? failure(request, INVALID_MEMBER, "not logged in") : success(request);
            case "gateway/issueShortTermTicket": {
                Member member = memberOf(parameters, accessToken);
                if (member == null) return failure(request, INVALID_MEMBER, "not logged in");
                String ticket = UUID.randomUUID().toString();
                return success(request).put("ticket", ticket).put("result", new JSONObject().put("ticket", ticket));
            }
            case "gateway/issueTransferAccount":
            case "gateway/getTransferAccount":
            case "gateway/renewTransferAccount": {
                Member member = memberOf(parameters, accessToken);
                if (member == null) return failure(request, INVALID_MEMBER, "not logged in");
                JSONObject transfer = new JSONObject()
                        .put("account", new JSONObject().put("id", member.userId)
                                .put("password", Integer.toHexString(member.userId.hashCode())))
                        .put("condition", new JSONObject().put("transferAccountType", "ID_PASSWORD")
                                .put("expirationType", "NO_EXPIRE"));
                return success(request).put("result", transfer.toString()).put("transfer", transfer);
            }
            case "tos/queryTerms":
                return terms(request);
            case "tos/updateTerms":
                return success(request);
            case "purchase/getProductList":
                return productList(request);
            case "purchase/getProduct": {
                JSONObject product = products.get(parameters.optString("gamebaseProductId"));
                if (product == null) return failure(request, INVALID_PARAMETER, "no such product");
                return success(request).put("product", product);
            }
            default:
                return failure(request, UNKNOWN_API, "unknown api " + api);
        }
    }

    private JSONObject launching(JSONObject request) throws JSONException {
        String appId = request.optString("appId");
        JSONObject idP = new JSONObject();
        for (String provider : new String[]{"guest", "google", "facebook", "appleid"}) {
            idP.put(provider, new JSONObject().put("clientId", appId + "." + provider));
        }
        JSONObject launching = new JSONObject()
                .put("status", new JSONObject().put("code", launchingStatus).put("message", statusMessage(launchingStatus)))
                .put("app", new JSONObject()
                        .put("typeCode", "GAME")
                        .put("idP", idP)
                        .put("language", new JSONObject().put("defaultLanguage", "en"))
                        .put("termsService", new JSONObject().put("showTermsFlag", false))
                        .put("customerService", new JSONObject().put("type", "GAMEBASE")))
                .put("tcgbClient", new JSONObject());
        JSONObject tcProduct = new JSONObject();
        for (String product : new String[]{"iap", "push", "log"}) {
            tcProduct.put(product, new JSONObject().put("appKey", encryptForApp(appId, appId + "." + product)));
        }
        JSONObject tcIap = new JSONObject().put("iapIdMap", new JSONObject().put("GG", appId));
        return success(request).put("launching", launching).put("tcProduct", tcProduct).put("tcIap", tcIap);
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
            byte[] secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 325, 384)).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, 0, 32, "AES"), new IvParameterSpec(secret, 32, 16));
            byte[] body = cipher.doFinal(plain.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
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

    private static String statusMessage(int code) {
        if (code >= 200 && code < 300) return "launching";
        if (code == 300) return "update required";
        if (code == 303 || code == 304) return "maintenance";
        return "launching blocked";
    }

    /** The account key of an IdP credential: its access token (a guest's is its device uuid). */
    private static String accountKey(JSONObject idPInfo) {
        return idPInfo.optString("accessToken", idPInfo.optString("session", ""));
    }

    private JSONObject login(JSONObject request, JSONObject idPInfo, JSONObject device) throws JSONException {
        String idPCode = idPInfo.optString("idPCode");
        String key = accountKey(idPInfo);
        if (idPCode.isEmpty() || key.isEmpty()) {
            return failure(request, INVALID_PARAMETER, "idPCode and accessToken are required");
        }
        String userId = owners.get(idPCode + ":" + key);
        Member member = userId != null ? members.get(userId) : null;
        if (member == null) {
            member = new Member(String.format("GB%06d", nextMember++));
            member.mappings.put(idPCode, key);
            members.put(member.userId, member);
            owners.put(idPCode + ":" + key, member.userId);
        }
        if (banned.contains(member.userId)) {
            JSONObject banInfo = new JSONObject()
                    .put("userId", member.userId)
                    .put("banType", "TEMPORARY")
                    .put("beginDate", System.currentTimeMillis())
                    .put("message", "banned by the game");
            // The refused login still names the member it is about, as every login answer does.
            JSONObject result = new JSONObject().put("member", new JSONObject().put("userId", member.userId).put("valid", "N"));
            return failure(request, BANNED_MEMBER, "banned member")
                    .put("result", result.toString())
                    .put("errorExtras", new JSONObject().put("banInfo", banInfo));
        }
        if (member.accessToken != null) tokens.remove(member.accessToken);
        member.accessToken = UUID.randomUUID().toString();
        member.loggedInIdP = idPCode;
        tokens.put(member.accessToken, member.userId);
        return withToken(success(request), member, idPCode);
    }

    private JSONObject addMapping(JSONObject request, JSONObject parameters, JSONObject idPInfo) throws JSONException {
        Member member = members.get(parameters.optString("userId"));
        if (member == null) return failure(request, INVALID_MEMBER, "no such member");
        String idPCode = idPInfo.optString("idPCode");
        String key = accountKey(idPInfo);
        String owner = owners.get(idPCode + ":" + key);
        String forcingKey = parameters.optString("forcingMappingKey", "");
        if (!forcingKey.isEmpty() && forcingKeys.remove(forcingKey) != null && owner != null) {
            moveMapping(owner, member, idPCode, key);
            return withToken(success(request), member, member.loggedInIdP);
        }
        if (owner != null && !owner.equals(member.userId)) {
            String ticketKey = UUID.randomUUID().toString();
            forcingKeys.put(ticketKey, new String[]{idPCode, key, owner});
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
        String[] ticket = forcingKeys.remove(parameters.optString("forcingMappingKey"));
        if (ticket == null || !ticket[0].equals(tokenInfo.optString("idPCode")) || !ticket[1].equals(tokenInfo.optString("accessToken"))) {
            return failure(request, INVALID_PARAMETER, "invalid forcing mapping key");
        }
        moveMapping(ticket[2], member, ticket[0], ticket[1]);
        return withToken(success(request), member, member.loggedInIdP);
    }

    private void moveMapping(String fromUserId, Member to, String idPCode, String key) {
        Member from = members.get(fromUserId);
        if (from != null) from.mappings.remove(idPCode);
        to.mappings.put(idPCode, key);
        owners.put(idPCode + ":" + key, to.userId);
    }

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

    private JSONObject withdraw(JSONObject request, JSONObject parameters, String accessToken) throws JSONException {
        Member member = memberOf(parameters, accessToken);
        if (member == null) return failure(request, INVALID_MEMBER, "not logged in");
        members.remove(member.userId);
        for (Map.Entry<String, String> m : member.mappings.entrySet()) owners.remove(m.getKey() + ":" + m.getValue());
        if (member.accessToken != null) tokens.remove(member.accessToken);
        return success(request);
    }

    private JSONObject terms(JSONObject request) throws JSONException {
        JSONArray contents = new JSONArray()
                .put(new JSONObject().put("termsContentSeq", 1).put("name", "Terms of service")
                        .put("required", true).put("agreed", false))
                .put(new JSONObject().put("termsContentSeq", 2).put("name", "Push notifications")
                        .put("required", false).put("agreePush", "push").put("agreed", false));
        JSONObject terms = new JSONObject().put("termsSeq", 1).put("termsVersion", "1.0")
                .put("termsCountryType", "BASIC").put("contents", contents);
        JSONObject reply = success(request).put("result", terms.toString());
        for (String key : new String[]{"termsSeq", "termsVersion", "termsCountryType", "contents"}) {
            reply.put(key, terms.get(key));
        }
        return reply;
    }

    private JSONObject productList(JSONObject request) throws JSONException {
        JSONArray list = new JSONArray();
        synchronized (products) {
            for (JSONObject product : products.values()) list.put(product);
        }
        return success(request).put("products", list).put("invalidProducts", new JSONArray());
    }

    /** The member a request acts for: by userId parameter, else by its access token. */
    private Member memberOf(JSONObject parameters, String accessToken) {
        String userId = parameters.optString("userId", "");
        if (userId.isEmpty() && accessToken != null) userId = tokens.getOrDefault(accessToken, "");
        Member member = members.get(userId);
        if (member == null || member.accessToken == null) return null;
        if (accessToken != null && !accessToken.equals(member.accessToken) && tokens.containsKey(accessToken)) return null;
        return member;
    }

    /** Puts the login result both at the top level and under "result", the two places callers read it. */
    private static JSONObject withToken(JSONObject reply, Member member, String idPCode) throws JSONException {
        JSONArray authList = new JSONArray();
        for (Map.Entry<String, String> m : member.mappings.entrySet()) {
            authList.put(new JSONObject().put("idPCode", m.getKey()).put("authKey", m.getValue())
                    .put("authSystem", "gamebase").put("regDate", member.regDate));
        }
        JSONObject token = new JSONObject().put("sourceIdPCode", idPCode).put("accessToken", member.accessToken);
        JSONObject memberJson = new JSONObject().put("userId", member.userId).put("valid", "Y")
                .put("regDate", member.regDate).put("lastLoginDate", System.currentTimeMillis())
                .put("authList", authList);
        JSONObject result = new JSONObject().put("token", token).put("member", memberJson);
        return reply.put("token", token).put("member", memberJson).put("result", result.toString());
    }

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

    private static JSONObject failure(JSONObject request, int code, String message) {
        try {
            return new JSONObject().put("header", header(request, code, message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
