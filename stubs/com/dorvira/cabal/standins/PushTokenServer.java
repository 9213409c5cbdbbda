// Stand-in for the push servers: the token API (push/PushClient: register, query and delete a
// token, message delivery receipts) and the notification hub (app/push2/NotificationHubApi:
// contact tokens per recipient and push events). Plain: it keeps the registered tokens per user
// and the receipts and events it was sent, and answers each request from them.
package com.dorvira.cabal.standins;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PushTokenServer {
    public static final String HOST_PROPERTY = "cynovio.push.host";
    public static final String SCHEME_PROPERTY = "cynovio.push.scheme";
    private static final int NOT_FOUND = 404000;
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    private final MockWebServer server = new MockWebServer();
    /** Registered tokens: user id -> token -> stored record (token API field names). */
    private final Map<String, Map<String, JSONObject>> tokens = new LinkedHashMap<>();
    private final List<JSONObject> receipts = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private String previousHost;
    private String previousScheme;

    public PushTokenServer() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        previousHost = System.getProperty(HOST_PROPERTY);
        previousScheme = System.getProperty(SCHEME_PROPERTY);
        System.setProperty(HOST_PROPERTY, "127.0.0.1:" + server.getPort());
        System.setProperty(SCHEME_PROPERTY, "http");
    }

    public void close() {
        StandIns.restoreProperty(HOST_PROPERTY, previousHost);
        StandIns.restoreProperty(SCHEME_PROPERTY, previousScheme);
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    /** Tokens registered for the user, in order of registration. */
    public synchronized List<String> getTokens(String userId) {
        Map<String, JSONObject> own = tokens.get(userId);
        return own == null ? new ArrayList<>() : new ArrayList<>(own.keySet());
    }

    /** The stored record of a token (token API field names), or null. */
    public synchronized JSONObject getToken(String userId, String token) {
        Map<String, JSONObject> own = tokens.get(userId);
        return own == null ? null : own.get(token);
    }

    /** Delivery receipts and push events received, as sent (with "path" added). */
    public synchronized List<JSONObject> getReceipts() {
        return new ArrayList<>(receipts);
    }

    public int getRequestCount() {
        return server.getRequestCount();
    }

    public synchronized String describe() {
        StringBuilder text = new StringBuilder("PushTokenServer 127.0.0.1:" + server.getPort() + ": "
                + lines.size() + " request(s), tokens per user " + tokens.keySet());
        for (String line : lines) {
            text.append('\n').append("  ").append(line);
        }
        return text.toString();
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        List<String> s = url == null ? new ArrayList<>() : url.pathSegments();
        String body = request.getBody().readUtf8();
        String method = request.getMethod();
        JSONObject reply;
        try {
            JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            if (s.size() >= 5 && "push".equals(s.get(0)) && "appkeys".equals(s.get(2))) {
                reply = tokenApi(method, s, json);
            } else if (s.size() >= 5 && "address-book-sdk".equals(s.get(0))) {
                reply = hubApi(method, s, url, json);
            } else if (s.size() == 10 && "PUSH".equals(s.get(1)) && "POST".equals(method)) {
                // /v1.0/PUSH/messages/<id>/recipient-index/<r>/contact-index/<c>/status/<event>
                json.put("path", url.encodedPath());
                receipts.add(json);
                reply = header(true, 0, "Event was recorded.");
            } else {
                reply = header(false, 404, "Unknown API: " + request.getPath());
            }
        } catch (JSONException e) {
            reply = header(false, 400, "Malformed request: " + e.getMessage());
        }
        JSONObject h = reply.optJSONObject("header");
        lines.add(method + " " + request.getPath() + (body.isEmpty() ? "" : " " + body) + " -> "
                + h.optInt("resultCode") + " " + h.optString("resultMessage"));
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/json")
                .setBody(reply.toString());
    }

    /** /push/v2.3/appkeys/<key>/tokens[/<token>] and /push/v2.0/appkeys/<key>/message-delivery-receipts. */
    private JSONObject tokenApi(String method, List<String> s, JSONObject json) throws JSONException {
        String resource = s.get(4);
        if ("message-delivery-receipts".equals(resource) && "POST".equals(method)) {
            json.put("path", "/" + String.join("/", s));
            receipts.add(json);
            return header(true, 0, "Receipt was recorded.");
        }
        if (!"tokens".equals(resource)) {
            return header(false, 404, "Unknown API: " + resource);
        }
        if (s.size() == 5 && "POST".equals(method)) {
            String uid = json.optString("uid", "");
            String token = json.optString("token", "");
            if (uid.isEmpty() || token.isEmpty()) {
                return header(false, 400, "uid and token are required.");
            }
            if (json.has("oldToken")) {
                removeToken(json.getString("oldToken"));
            }
            store(uid, token, json.optString("pushType"), json.optBoolean("isNotificationAgreement"),
                    json.optBoolean("isAdAgreement"), json.optBoolean("isNightAdAgreement"),
                    json.optString("timezoneId"), json.optString("country"), json.optString("language"),
                    json.optString("deviceId"));
            return header(true, 0, "Token was registered.");
        }
        if (s.size() == 6) {
            String token = s.get(5);
            if ("GET".equals(method)) {
                JSONObject record = findToken(token);
                if (record == null) {
                    return header(false, NOT_FOUND, "No such token.");
                }
                return header(true, 0, "Token was found.").put("token", record);
            }
            if ("DELETE".equals(method)) {
                return removeToken(token) ? header(true, 0, "Token was deleted.") : header(false, NOT_FOUND, "No such token.");
            }
        }
        return header(false, 405, "Method not allowed: " + method);
    }

    /**
     * /address-book-sdk/v1.0/recipients/<r>/contacts/tokens[/<token>] and
     * /address-book-sdk/v1.0/contacts/tokens/<token>.
     */
    private JSONObject hubApi(String method, List<String> s, HttpUrl url, JSONObject json) throws JSONException {
        if ("contacts".equals(s.get(2)) && s.size() == 5 && "DELETE".equals(method)) {
            return removeToken(s.get(4)) ? header(true, 0, "Contact was deleted.") : header(false, NOT_FOUND, "No such contact.");
        }
        if (!"recipients".equals(s.get(2)) || s.size() < 6) {
            return header(false, 404, "Unknown API: " + url.encodedPath());
        }
        String recipient = s.get(3);
        if (s.size() == 6 && "POST".equals(method)) {
            return contactReply(storeContact(recipient, json.optString("contact"), json), "Contact was registered.");
        }
        if (s.size() == 7) {
            String token = s.get(6);
            JSONObject record = getToken(recipient, token);
            if ("GET".equals(method)) {
                return record == null ? header(false, NOT_FOUND, "No such contact.") : contactReply(record, "Contact was found.");
            }
            if ("PUT".equals(method)) {
                if (record == null) {
                    return header(false, NOT_FOUND, "No such contact.");
                }
                tokens.get(recipient).remove(token);
                return contactReply(storeContact(recipient, json.optString("contact"), json), "Contact was updated.");
            }
        }
        return header(false, 405, "Method not allowed: " + method);
    }

    private JSONObject storeContact(String recipient, String token, JSONObject json) throws JSONException {
        String contactType = json.optString("contactType");
        String pushType = contactType.startsWith("TOKEN_") ? contactType.substring(6) : contactType;
        return store(recipient, token, pushType, json.optBoolean("notificationAgreement"),
                json.optBoolean("adAgreement"), json.optBoolean("nightAdAgreement"),
                json.optString("timezoneId"), json.optString("countryCode"), json.optString("languageCode"),
                json.optString("deviceId"));
    }

    private JSONObject contactReply(JSONObject record, String message) throws JSONException {
        JSONObject contact = new JSONObject()
                .put("contactType", "TOKEN_" + record.optString("pushType"))
                .put("token", record.optString("token"))
                .put("countryCode", record.optString("country"))
                .put("languageCode", record.optString("language"))
                .put("timezoneId", record.optString("timezoneId"))
                .put("notificationAgreement", record.optBoolean("isNotificationAgreement"))
                .put("adAgreement", record.optBoolean("isAdAgreement"))
                .put("nightAdAgreement", record.optBoolean("isNightAdAgreement"))
                .put("deviceId", record.optString("deviceId"))
                .put("updatedDateTime", record.optString("updatedDateTime"))
                .put("activatedDateTime", record.optString("activatedDateTime"));
        contact.putOpt("adAgreementDateTime", record.opt("adAgreementDateTime"));
        contact.putOpt("nightAdAgreementDateTime", record.opt("nightAdAgreementDateTime"));
        return header(true, 0, message).put("contact", contact);
    }

    private JSONObject store(String uid, String token, String pushType, boolean notification, boolean ad,
                             boolean nightAd, String timezoneId, String country, String language,
                             String deviceId) throws JSONException {
        String now = OffsetDateTime.now(ZoneOffset.UTC).format(DATE_TIME);
        JSONObject previous = findToken(token);
        // A token belongs to one user: registering it for another moves it.
        removeToken(token);
        JSONObject record = new JSONObject()
                .put("pushType", pushType)
                .put("token", token)
                .put("uid", uid)
                .put("country", country)
                .put("language", language)
                .put("timezoneId", timezoneId)
                .put("isNotificationAgreement", notification)
                .put("isAdAgreement", ad)
                .put("isNightAdAgreement", nightAd)
                .put("deviceId", deviceId)
                .put("updatedDateTime", now)
                .put("activatedDateTime", previous != null ? previous.optString("activatedDateTime") : now);
        if (ad) {
            record.put("adAgreementDateTime", previous != null && previous.optBoolean("isAdAgreement")
                    ? previous.optString("adAgreementDateTime") : now);
        }
        if (nightAd) {
            record.put("nightAdAgreementDateTime", previous != null && previous.optBoolean("isNightAdAgreement")
                    ? previous.optString("nightAdAgreementDateTime") : now);
        }
        tokens.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(token, record);
        return record;
    }

    private JSONObject findToken(String token) {
        for (Map<String, JSONObject> own : tokens.values()) {
            if (own.containsKey(token)) {
                return own.get(token);
            }
        }
        return null;
    }

    private boolean removeToken(String token) {
        for (Iterator<Map<String, JSONObject>> it = tokens.values().iterator(); it.hasNext(); ) {
            Map<String, JSONObject> own = it.next();
            if (own.remove(token) != null) {
                if (own.isEmpty()) {
                    it.remove();
                }
                return true;
            }
        }
        return false;
    }

    private static JSONObject header(boolean ok, int code, String message) {
        try {
            return new JSONObject().put("header",
                    new JSONObject().put("isSuccessful", ok).put("resultCode", code).put("resultMessage", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
