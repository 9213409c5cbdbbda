/*
 * Builds the payment request for one transaction: sdk/v2.1/payment/{transactionId} on the base
 * URL, with a JSON body of product, price, currency, user, country, receipt data and signature.
 * The params' extras go to MobillRequest, and the params' header map is merged into the body.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseRequest extends MobillRequest {
    private final URL url;
    private final String body;

    PurchaseRequest(URL baseUrl,
                    String appKey,
                    String transactionId,
                    PaymentVerification params) throws MalformedURLException, JSONException {
        super(appKey, params.getExtras());

        // appendPath encodes the transaction id as one path segment, so a slash in it becomes %2F
        // instead of a new path level.
        Uri uri = buildPaymentUri(baseUrl, transactionId);

        this.url = new URL(uri.toString());
        this.body = buildBody(params);
    }

    private static Uri buildPaymentUri(URL baseUrl, String transactionId) {
        return Uri.parse(baseUrl.toString())
            .buildUpon()
            .appendPath("sdk")
            .appendPath("v2.1")
            .appendPath("payment")
            .appendPath(transactionId)
            .build();
    }

    private static String buildBody(PaymentVerification params) throws JSONException {
        // putOpt skips null values, so missing fields are left out of the body rather than sent as
        // JSON null.
        JSONObject body = new JSONObject()
            .putOpt("userChannel", "GF")
            .putOpt("productId", params.getProductId())
            .putOpt("price", params.getPrice())
            .putOpt("currency", params.getCurrency())
            .putOpt("userKey", params.getUserId())
            .putOpt("location", params.getCountryCode())
            .putOpt("receipt", params.getPurchaseData())
            .putOpt("signature", params.getSignature());

        // Header entries are written after the fixed fields with put. A key such as price
        // therefore replaces the value set above, and a null value removes that key. Every key
        // must be a String or the cast fails.
        Map extras = params.getHeaders();

        if (extras != null) {
            Set keys = extras.keySet();
            for (Object key : keys) {
                body.put((String) key, extras.get(key));
            }
        }

        return body.toString();
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public String getBody() {
        return body;
    }
}
