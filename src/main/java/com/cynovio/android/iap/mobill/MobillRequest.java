/*
 * Base class for POST requests with a ten-second connect timeout and a ten-second read timeout.
 * Subclasses supply getUrl and getBody, and this class builds the headers. The requested time is
 * captured once in the constructor, so every getHeaders call reports and signs the same timestamp.
 * Caller headers are copied first, then content type, app key, time and signature are written over
 * them, so extras cannot replace those keys. toJsonString and toString call getHeaders again,
 * which recomputes the signature each time.
 */
package com.cynovio.android.iap.mobill;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import http.HttpRequest;

abstract class MobillRequest implements HttpRequest {
    private final String appKey;
    private final long requestedTime;
    private final Map headers;

    MobillRequest(String appKey, Map headers) {
        this.appKey = appKey;
        this.headers = headers;
        requestedTime = System.currentTimeMillis();
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public int getConnectTimeout() {
        return 10000;
    }

    @Override
    public Map getHeaders() {
        Map result = new HashMap<>();
        // Headers are copied into a new map, so the caller's map is never modified.
        if (headers != null) result.putAll(headers);
        result.put("Content-Type", "application/json");
        result.put("X-NHN-TCIAP-AppKey", appKey);
        result.put("X-NHN-TCIAP-Requested", String.valueOf(requestedTime));
        String signature = computeSignature();
        if (signature != null) result.put("X-NHN-TCIAP-Signature", signature);
        return result;
    }

    @Override
    public int getReadTimeout() {
        return 10000;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns null when signing throws either checked exception, and getHeaders then leaves the
     * signature header out instead of failing.
     */
    public String computeSignature() {
        try {
            return Signer.signRequest(this, requestedTime);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null on JSONException. Wrapping getBody in a JSONObject requires the body to be a
     * JSON object string.
     */
    public String toJsonString(int indentSpaces) {
        try {
            return new JSONObject()
                    .putOpt("url", getUrl())
                    .putOpt("header", new JSONObject(getHeaders()))
                    .putOpt("body", new JSONObject(getBody()))
                    .toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "url: " + getUrl() + "\nheaders: " + getHeaders() + "\nbody: " + getBody();
    }
}
