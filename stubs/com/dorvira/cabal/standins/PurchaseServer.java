// Stand-in for the purchase server that com.cynovio.android.iap.mobill talks to (reserve, verify,
// payment, status change, activated and consumable purchase lists, product list, subscription
// status, payment logs). Plain: it answers each request from what it is sent and keeps only a
// product table, the reservations and the verified purchases. Billing stays unpaid: a purchase is
// verified only from a store receipt for a reserved product, and the store stand-in
// (BillingClient) makes one only when a test's own call to setTestPurchase asked for it.
package com.dorvira.cabal.standins;

import com.cynovio.android.iap.mobill.UrlOverride;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PurchaseServer {
    /** Store receipt state of a completed purchase (the store's PurchaseState.PURCHASED). */
    private static final int PURCHASED = 1;
    private static final long MONTH_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private final MockWebServer server = new MockWebServer();
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, JSONObject> reservations = new LinkedHashMap<>();
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();
    private final List<JSONObject> paymentLogs = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private final AtomicLong sequence = new AtomicLong(1000);
    private String appId = "com.dorvira.cabal.androidtv";
    private String previousProperty;

    public PurchaseServer() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String base = "http://127.0.0.1:" + server.getPort();
        previousProperty = System.getProperty(UrlOverride.PROPERTY);
        System.setProperty(UrlOverride.PROPERTY, base);
        // The override is read once when UrlOverride loads, so it is also set directly.
        UrlOverride.setOverrideUrl(new URL(base));
    }

    public void close() {
        UrlOverride.setOverrideUrl(null);
        StandIns.restoreProperty(UrlOverride.PROPERTY, previousProperty);
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** The package the app is registered under; the client checks it against its own. */
    public synchronized void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Adds a product to the table: productType is CONSUMABLE, UNCONSUMABLE, AUTO_RENEWABLE or
     * CONSUMABLE_AUTO_RENEWABLE; usingStatus USE lists it for activated-only queries.
     */
    public synchronized void addProduct(String productId, String productType, String productName,
                                        double price, String currency) {
        try {
            products.put(productId, new JSONObject()
                    .put("productSeq", String.valueOf(products.size() + 1))
                    .put("productId", productId)
                    .put("productType", productType)
                    .put("productName", productName)
                    .put("usingStatus", "USE")
                    .put("price", price)
                    .put("currency", currency));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void setProductInUse(String productId, boolean inUse) {
        JSONObject product = products.get(productId);
        if (product != null) {
            try {
                product.put("usingStatus", inUse ? "USE" : "STOP");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Verified purchases (JSON as answered), in the order they were verified. */
    public synchronized List<JSONObject> getPurchases() {
        return new ArrayList<>(purchases.values());
    }

    public synchronized List<JSONObject> getReservations() {
        return new ArrayList<>(reservations.values());
    }

    public synchronized List<JSONObject> getPaymentLogs() {
        return new ArrayList<>(paymentLogs);
    }

    public int getRequestCount() {
        return server.getRequestCount();
    }

    public synchronized String describe() {
        StringBuilder text = new StringBuilder("PurchaseServer " + getBaseUrl() + ": " + lines.size() + " request(s)");
        for (String line : lines) {
            text.append('\n').append("  ").append(line);
        }
        return text.toString();
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        String path = request.getRequestUrl() == null ? "" : request.getRequestUrl().encodedPath();
        List<String> segments = request.getRequestUrl() == null ? new ArrayList<>() : request.getRequestUrl().pathSegments();
        String body = request.getBody().readUtf8();
        JSONObject reply;
        try {
            JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String appKey = request.getHeader("X-NHN-TCIAP-AppKey");
            if (appKey == null || appKey.isEmpty()) {
                reply = failure(1, "The app key is missing.");
            } else if (segments.size() < 3 || !"sdk".equals(segments.get(0))) {
                reply = failure(404, "Unknown API: " + path);
            } else {
                reply = route(request.getMethod(), segments, request, json);
            }
        } catch (JSONException e) {
            reply = failure(2, "Malformed request: " + e.getMessage());
        }
        JSONObject header = reply.optJSONObject("header");
        lines.add(request.getMethod() + " " + request.getPath() + (body.isEmpty() ? "" : " " + body)
                + " -> " + (header == null ? reply : header.optInt("resultCode") + " " + header.optString("resultMessage")));
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/json")
                .setBody(reply.toString());
    }

    private JSONObject route(String method, List<String> segments, RecordedRequest request, JSONObject json) throws JSONException {
        String api = segments.get(2);
        String last = segments.get(segments.size() - 1);
        if ("GET".equals(method) && "products".equals(api)) {
            return products("USE".equalsIgnoreCase(request.getRequestUrl().queryParameter("target")));
        }
        if (!"POST".equals(method)) {
            return failure(405, "Method not allowed: " + method);
        }
        switch (api) {
            case "reserve":
                return reserve(last, json);
            case "verify":
                return verify(last, json);
            case "payment":
                return payment(last, json);
            case "paymentLogs":
                paymentLogs.add(json);
                return success("Payment log was written.", null);
            case "payments":
                switch (last) {
                    case "change":
                        return change(json);
                    case "consumable2":
                        return consumables(json);
                    case "activePurchaseList":
                        return activePurchases(json);
                    case "userSubscriptions":
                        return subscriptions(json);
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return failure(404, "Unknown API: " + request.getPath());
    }

    private JSONObject products(boolean activatedOnly) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject product : products.values()) {
            if (!activatedOnly || "USE".equals(product.optString("usingStatus"))) {
                list.put(product);
            }
        }
        return success("Product list.", new JSONObject()
                .put("appId", appId)
                .put("appUsingStatus", "USE")
                .put("productList", list));
    }

    private JSONObject reserve(String marketId, JSONObject json) throws JSONException {
        String productId = json.optString("productId", "");
        JSONObject product = products.get(productId);
        if (product == null) {
            return failure(101, "No such product: " + productId);
        }
        if (!"USE".equals(product.optString("usingStatus"))) {
            return failure(102, "The product is not on sale: " + productId);
        }
        String userKey = json.optString("userKey", "");
        if (userKey.isEmpty()) {
            return failure(103, "The user key is missing.");
        }
        String paymentSeq = nextId("P");
        JSONObject reservation = new JSONObject()
                .put("productId", productId)
                .put("marketId", marketId)
                .put("appId", appId)
                .put("paymentSeq", paymentSeq)
                .put("userKey", userKey)
                .put("registerTimeMillis", System.currentTimeMillis())
                .put("accessToken", nextId("T"));
        reservation.putOpt("developerPayload", json.opt("developerPayload"));
        reservations.put(paymentSeq, reservation);
        return success("Purchase was reserved.", reservation);
    }

    /** A verified store receipt for the product, or null with the reason in why[0]. */
    private JSONObject checkReceipt(String receipt, String productId, String[] why) {
        if (receipt == null || receipt.isEmpty()) {
            why[0] = "The receipt is missing.";
            return null;
        }
        JSONObject json;
        try {
            json = new JSONObject(receipt);
        } catch (JSONException e) {
            why[0] = "The receipt is not readable.";
            return null;
        }
        JSONArray ids = json.optJSONArray("productIds");
        String receiptProduct = ids != null ? ids.optString(0) : json.optString("productId");
        if (json.optInt("purchaseState", -1) != PURCHASED) {
            why[0] = "The receipt is not of a completed purchase.";
        } else if (json.optString("purchaseToken").isEmpty()) {
            why[0] = "The receipt has no purchase token.";
        } else if (!appId.equalsIgnoreCase(json.optString("packageName"))) {
            why[0] = "The receipt is for another app.";
        } else if (productId == null || !productId.equals(receiptProduct)) {
            why[0] = "The receipt is for another product.";
        } else {
            return json;
        }
        return null;
    }

    private JSONObject verify(String marketId, JSONObject json) throws JSONException {
        String paymentSeq = json.optString("paymentSeq", "");
        JSONObject reservation = reservations.get(paymentSeq);
        if (reservation == null) {
            return failure(105, "No reservation with this payment sequence: " + paymentSeq);
        }
        String productId = reservation.optString("productId");
        if (json.has("productId") && !productId.equals(json.optString("productId"))) {
            return failure(106, "The product does not match the reservation.");
        }
        String[] why = new String[1];
        JSONObject receipt = checkReceipt(json.optString("receipt", null), productId, why);
        if (receipt == null) {
            return failure(107, why[0]);
        }
        JSONObject existing = purchases.get(paymentSeq);
        if (existing != null) {
            if (!receipt.optString("purchaseToken").equals(existing.optString("paymentId"))) {
                return failure(108, "The reservation was paid with another receipt.");
            }
            return success("Purchase was verified before.", existing);
        }
        JSONObject purchase = newPurchase(marketId, reservation.optString("userKey"), paymentSeq,
                products.get(productId), receipt, reservation.optString("accessToken"));
        purchase.putOpt("developerPayload", reservation.opt("developerPayload"));
        purchases.put(paymentSeq, purchase);
        return success("Purchase was verified.", purchase);
    }

    private JSONObject payment(String marketId, JSONObject json) throws JSONException {
        String productId = json.optString("productId", "");
        JSONObject product = products.get(productId);
        if (product == null) {
            return failure(101, "No such product: " + productId);
        }
        String[] why = new String[1];
        // The receipt may be of the purchase being replaced, so it is checked for its own product.
        String receiptText = json.optString("receipt", null);
        JSONObject probe = null;
        try {
            probe = receiptText == null ? null : new JSONObject(receiptText);
        } catch (JSONException ignored) {
        }
        JSONArray ids = probe == null ? null : probe.optJSONArray("productIds");
        JSONObject receipt = checkReceipt(receiptText, ids == null ? productId : ids.optString(0), why);
        if (receipt == null) {
            return failure(107, why[0]);
        }
        for (JSONObject purchase : purchases.values()) {
            if (receipt.optString("purchaseToken").equals(purchase.optString("paymentId"))
                    && productId.equals(purchase.optString("productId"))) {
                return success("Purchase was verified before.", purchase);
            }
        }
        String paymentSeq = nextId("P");
        JSONObject purchase = newPurchase(marketId, json.optString("userKey", null), paymentSeq, product, receipt, nextId("T"));
        if (json.has("price")) {
            purchase.put("price", json.optDouble("price"));
        }
        purchase.putOpt("currency", json.opt("currency"));
        purchases.put(paymentSeq, purchase);
        return success("Payment was verified.", purchase);
    }

    private JSONObject newPurchase(String marketId, String userKey, String paymentSeq, JSONObject product,
                                   JSONObject receipt, String accessToken) throws JSONException {
        long now = System.currentTimeMillis();
        String productType = product.optString("productType");
        boolean subscription = productType.endsWith("AUTO_RENEWABLE");
        JSONObject purchase = new JSONObject()
                .put("channel", "GF")
                .put("appId", appId)
                .put("marketId", marketId)
                .put("userId", userKey)
                .put("paymentSeq", paymentSeq)
                .put("productId", product.optString("productId"))
                .put("productSeq", product.optString("productSeq"))
                .put("productType", productType)
                .put("paymentId", receipt.optString("purchaseToken"))
                .put("originalPaymentId", receipt.optString("purchaseToken"))
                .put("accessToken", accessToken)
                .put("price", product.optDouble("price", 0))
                .put("currency", product.optString("currency"))
                .put("purchaseTimeMillis", receipt.optLong("purchaseTime", now))
                .put("expiryTimeMillis", subscription ? receipt.optLong("purchaseTime", now) + MONTH_MILLIS : 0)
                .put("status", "VERIFIED");
        purchase.putOpt("linkedPaymentId", null);
        return purchase;
    }

    private JSONObject change(JSONObject json) throws JSONException {
        String accessToken = json.optString("accessToken", "");
        String status = json.optString("status", "");
        for (JSONObject purchase : purchases.values()) {
            if (accessToken.equals(purchase.optString("accessToken"))) {
                if (status.equals(purchase.optString("status"))) {
                    return failure(104, "The purchase is already in status " + status + ".");
                }
                purchase.put("status", status);
                return success("Purchase status was changed.", null);
            }
        }
        return failure(109, "No purchase with this access token.");
    }

    private boolean forUser(JSONObject purchase, JSONObject query) {
        String userKey = query.optString("userKey", null);
        return userKey != null && userKey.equals(purchase.optString("userId"));
    }

    private JSONObject consumables(JSONObject json) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject purchase : purchases.values()) {
            // Consumable purchases are listed until the game's server consumes them; that server
            // is not here, so every verified one stays listed (VERIFY_COMPLETED is the client's
            // own step, not a consumption).
            if (forUser(purchase, json) && "CONSUMABLE".equals(purchase.optString("productType"))) {
                list.put(purchase);
            }
        }
        return listReply("Consumable purchases.", list);
    }

    private JSONObject activePurchases(JSONObject json) throws JSONException {
        long now = System.currentTimeMillis();
        JSONArray list = new JSONArray();
        for (JSONObject purchase : purchases.values()) {
            String type = purchase.optString("productType");
            boolean active = "UNCONSUMABLE".equals(type)
                    || (type.endsWith("AUTO_RENEWABLE") && purchase.optLong("expiryTimeMillis") > now);
            if (forUser(purchase, json) && active) {
                list.put(purchase);
            }
        }
        return listReply("Activated purchases.", list);
    }

    private JSONObject subscriptions(JSONObject json) throws JSONException {
        long now = System.currentTimeMillis();
        boolean includeExpired = json.optBoolean("includeExpired");
        JSONArray list = new JSONArray();
        for (JSONObject purchase : purchases.values()) {
            if (!forUser(purchase, json) || !purchase.optString("productType").endsWith("AUTO_RENEWABLE")) {
                continue;
            }
            boolean expired = purchase.optLong("expiryTimeMillis") <= now;
            if (expired && !includeExpired) {
                continue;
            }
            JSONObject status = new JSONObject(purchase.toString());
            status.remove("appId");
            status.remove("linkedPaymentId");
            status.remove("status");
            status.put("referenceStatus", expired ? "EXPIRED" : "ACTIVE");
            list.put(status);
        }
        return listReply("Subscriptions status.", list);
    }

    private String nextId(String prefix) {
        return prefix + sequence.incrementAndGet();
    }

    private static JSONObject header(boolean ok, int code, String message) throws JSONException {
        return new JSONObject().put("isSuccessful", ok).put("resultCode", code).put("resultMessage", message);
    }

    private static JSONObject success(String message, JSONObject result) throws JSONException {
        JSONObject reply = new JSONObject().put("header", header(true, 0, message));
        return reply.putOpt("result", result);
    }

    private static JSONObject listReply(String message, JSONArray result) throws JSONException {
        return new JSONObject().put("header", header(true, 0, message)).put("result", result);
    }

    private static JSONObject failure(int code, String message) {
        try {
            return new JSONObject().put("header", header(false, code, message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
