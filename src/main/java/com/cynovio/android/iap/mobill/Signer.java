/*
 * Produces request signatures. A key is derived from the app key and the request time, the URL
 * (plus the body for signRequest) is passed to Hmac.compute with that key, and the result is
 * Base64 encoded without line breaks. Because the key depends on the exact millisecond and its UTC
 * calendar fields, the signature and the Requested header must use the same timestamp.
 */
package com.cynovio.android.iap.mobill;

import android.util.Base64;


import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import crypto.Hmac;

abstract class Signer {

    static String signRequest(MobillRequest request, long requestedTime) throws InvalidKeyException, NoSuchAlgorithmException {
        return sign(request.getUrl() + request.getBody(), request.getAppKey(), requestedTime);
    }

    static String signBaseRequest(BaseMobillRequest request, long requestedTime) throws InvalidKeyException, NoSuchAlgorithmException {
        return sign(request.getUrl().toString(), request.getAppKey(), requestedTime);
    }

    static String rotateLeft(String s, int i) {
        int offset = i % s.length();
        // Moves the first offset characters to the end. Rotating "abcdef" by 2 gives "cdefab", and
        // a count equal to the length leaves the string unchanged.
        return s.substring(offset) + s.substring(0, offset);

    }

    static String rotateRight(String s, int i) {
        // Splitting at length minus the count turns the left rotation into a right one: "abcdef"
        // by 2 splits at 4 and gives "efabcd".
        int offset = s.length() - i % s.length();
        return s.substring(offset) + s.substring(0, offset);
    }

    /**
     * Derives the signing key from the app key and the request time (UTC),
     * rotated by an offset that also depends on the request time.
     */
    static String createSigningKey(String appKey, long requestedTimeMillis) {
        Calendar calendar = getUtcCalendar(requestedTimeMillis);

        // The parentheses make the hour, minute and second add as numbers before string
        // concatenation, so at 10:15:30 UTC the base ends with 55.
        String base = appKey + requestedTimeMillis +
                (calendar.get(Calendar.HOUR_OF_DAY) +
                        calendar.get(Calendar.MINUTE) +
                        calendar.get(Calendar.SECOND));

        int offset = getTimeOffset(requestedTimeMillis);
        return (offset < 0) ? rotateLeft(base, Math.abs(offset))
                : rotateRight(base, Math.abs(offset));
    }

    static String hmacBase64(String plaintext, String signingKey) throws InvalidKeyException, NoSuchAlgorithmException {
        // getBytes uses the platform default charset for both the text and the key.
        return Base64.encodeToString(
                Hmac.compute(plaintext.getBytes(), signingKey.getBytes()), Base64.NO_WRAP
        );
    }

    static String sign(String plaintext, String appKey, long requestedTimeMillis) throws InvalidKeyException, NoSuchAlgorithmException {
        String signingKey = createSigningKey(appKey, requestedTimeMillis);
        return hmacBase64(plaintext, signingKey);
    }

    private static Calendar getUtcCalendar(long requestedCalTime) {
        Calendar calendar = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(requestedCalTime);
        return calendar;
    }

    static int getTimeOffset(long requestedTimeMillis) {
        Calendar calendar = getUtcCalendar(requestedTimeMillis);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);

        // The sign comes from minutes minus seconds and the size from day minus hour. On day 3 at
        // 10:15:30 UTC this gives -7, so createSigningKey rotates left by 7; a zero result leaves
        // the key unrotated.
        return (minutes - seconds < 0 ? -1 : 1) * Math.abs(day - hourOfDay);
    }
}
