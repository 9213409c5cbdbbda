/*
 * Builds the reservation request: sdk/v2.1/reserve/{packageName} on the base URL, with a JSON body
 * of user, price, currency, product, country and developer payload. Here the headers go to
 * MobillRequest and the extras are merged into the body, the reverse of the payment and verify
 * requests.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseReserveRequest extends MobillRequest {
    private final URL url;
    private final String body;

    PurchaseReserveRequest(URL baseUrl,
                           String appKey,
                           String packageName,
                           PurchaseReservation params) throws MalformedURLException, JSONException {
        super(appKey, params.getHeaders());
        Uri uri = Uri.parse(baseUrl.toString())
            .buildUpon()
            .appendPath("sdk")
            .appendPath("v2.1")
            .appendPath("reserve")
            .appendPath(packageName)
            .build();

        this.url = new URL(uri.toString());
        this.body = buildBody(params);
    }

    private static String buildBody(PurchaseReservation params) throws JSONException {
        JSONObject body = new JSONObject();

        // putOpt leaves out any null field, so only userChannel is certain to appear.
        body.putOpt("userChannel", "GF");
        body.putOpt("userKey", params.getUserId());
        body.putOpt("price", params.getPrice());
        body.putOpt("currency", params.getCurrency());
        body.putOpt("productId", params.getProductId());
        body.putOpt("location", params.getCountryCode());
        body.putOpt("developerPayload", params.getDeveloperPayload());

        // Extras are written last with put, so an extras key such as currency overrides the value
        // above, and a null value removes the key. Keys must be Strings for the cast.
        Map extras = params.getExtras();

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
