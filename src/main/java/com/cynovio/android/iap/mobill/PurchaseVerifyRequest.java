/*
 * Builds the verification request for one transaction: sdk/v2.1/verify/{transactionId} on the base
 * URL, with a JSON body of product id, payment sequence, receipt and signature. Unlike the payment
 * request, it sends no price, currency, user key or location. The extras go to MobillRequest and
 * the headers are merged into the body.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseVerifyRequest extends MobillRequest {
    private final URL url;
    private final String body;

    PurchaseVerifyRequest(URL baseUrl,
                          String appKey,
                          String transactionId,
                          PurchaseVerification params)
        throws MalformedURLException, JSONException {
        super(appKey, params.getExtras());

        // appendPath encodes the transaction id as a single segment, so a slash in it becomes %2F
        // rather than an extra path level.
        Uri uri = buildVerifyUri(baseUrl, transactionId);

        this.url = new URL(uri.toString());
        this.body = buildBody(params);
    }

    private static Uri buildVerifyUri(URL baseUrl, String transactionId) {
        return Uri.parse(baseUrl.toString())
            .buildUpon()
            .appendPath("sdk")
            .appendPath("v2.1")
            .appendPath("verify")
            .appendPath(transactionId)
            .build();
    }

    private static String buildBody(PurchaseVerification params) throws JSONException {
        JSONObject body = new JSONObject()
            .putOpt("userChannel", "GF")
            .putOpt("productId", params.getProductId())
            .putOpt("paymentSeq", params.getPaymentSequence())
            .putOpt("receipt", params.getPurchaseData())
            .putOpt("signature", params.getSignature());

        // Headers are written after the fixed fields. For example, a header paymentSeq of "7"
        // replaces the sequence from getPaymentSequence, and a null value removes that key.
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
