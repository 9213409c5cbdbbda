/*
 * Builds the common part of a signed request to the billing server. It sets fixed timeouts and a
 * GET method with no body by default. Its headers carry the app key, a request timestamp and a
 * signature from Signer. The timestamp is fixed when the object is built, so getHeaders,
 * toJsonString and toString all report the same time and a signature derived from it. Subclasses
 * supply getUrl and may override getBody or getMethod.
 */
package com.cynovio.android.iap.mobill;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import http.HttpRequest;

abstract class BaseMobillRequest implements HttpRequest {

    private final String appKey;
    private final Map headers;
    /**
     * Captured once at construction. The Requested header and the signing key both derive from it,
     * so they stay consistent however often the headers are rebuilt.
     */
    private final long requestedTime;

    BaseMobillRequest(String appKey, Map headers) {
        this.appKey = appKey;
        this.headers = headers;
        requestedTime = System.currentTimeMillis();
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public int getConnectTimeout() {
        return 10000;
    }

    @Override
    public Map getHeaders() {
        Map headerMap = new HashMap<>();
        if (headers != null) {
            headerMap.putAll(headers);
        }

        // Put after the caller's headers, so a caller-supplied entry with the same key is
        // overwritten.
        headerMap.put("X-NHN-TCIAP-AppKey", appKey);
        headerMap.put("X-NHN-TCIAP-Requested", String.valueOf(requestedTime));
        // The signature header is left out when signing fails
        String signature = computeSignature();
        if (signature != null) {
            headerMap.put("X-NHN-TCIAP-Signature", signature);
        }

        return headerMap;
    }

    @Override
    public int getReadTimeout() {
        return 10000;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    /**
     * 앱키를 얻습니다.
     *
     * @return the app key
     */
    public String getAppKey() {
        return appKey;
    }

    public String toJsonString(int indentSpaces) {
        try {
            return new JSONObject()
                    .putOpt("url", this.getUrl())
                    .putOpt("headers", new JSONObject(this.getHeaders()))
                    .toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String computeSignature() {
        try {
            return Signer.signBaseRequest(this, requestedTime);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String toString() {
        return "url: " + this.getUrl() + "\n" + "headers: " + this.getHeaders();
    }

}
