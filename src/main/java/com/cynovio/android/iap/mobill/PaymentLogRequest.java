/*
 * Builds the request that posts one PaymentLog. The log's extras become extra HTTP headers through
 * MobillRequest, and the URL and body are computed once in the constructor. The URL is the given
 * base with the path segments sdk, v2.0, paymentLogs and write appended.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentLogRequest extends MobillRequest {
    private final URL url;
    private final String body;

    PaymentLogRequest(URL url, String appKey, PaymentLog log) throws MalformedURLException, JSONException {
        super(appKey, log.getExtras());
        Uri.Builder urlBuilder = Uri.parse(url.toString()).buildUpon();
        // For example, a base path of /api becomes /api/sdk/v2.0/paymentLogs/write, with any query
        // on the base kept.
        String resultUrl = urlBuilder.appendPath("sdk").appendPath("v2.0")
                .appendPath("paymentLogs").appendPath("write").build().toString();
        this.url = new URL(resultUrl);
        body = buildBody(log);
    }

    private String buildBody(PaymentLog log) throws JSONException {
        // putOpt skips null values, so an unset status, payload or receipt is left out of the
        // body. The time is sent in raw milliseconds under the key occuredYmdt, and extras never
        // reach the body.
        return new JSONObject()
                .putOpt("marketId", log.getMarketId())
                .putOpt("category", log.getCategory())
                .putOpt("status", log.getStatus())
                .putOpt("paymentSeq", log.getPaymentSeq())
                .putOpt("stepCode", log.getStepCode())
                .putOpt("message", log.getMessage())
                .putOpt("payload", log.getPayload())
                .putOpt("receipt", log.getReceipt())
                .putOpt("occuredYmdt", log.getOccurredTimeMillis())
                .toString();
    }

    @Override
    public URL getUrl() {
        return this.url;
    }

    @Override
    public String getBody() {
        return body;
    }
}
