package com.cynovio.android.iap.mobill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

/** The request signature: a key derived from the app key and the UTC request time. */
@RunWith(RobolectricTestRunner.class)
public class SignerTest {

    private static long utc(int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    @Test
    public void timeOffset_signFromMinutesMinusSecondsSizeFromDayMinusHour() {
        assertEquals(12, Signer.getTimeOffset(utc(15, 3, 20, 10)));
        assertEquals(-12, Signer.getTimeOffset(utc(15, 3, 10, 20)));
        assertEquals(-5, Signer.getTimeOffset(utc(2, 7, 0, 59)));
    }

    @Test
    public void signingKey_rotatedRightForPositiveOffsetLeftForNegative() {
        // 1970-01-01 00:00:00 UTC: base "K" + "0" + (0+0+0) = "K00", offset +|1-0| = 1, rotated right.
        assertEquals("0K0", Signer.createSigningKey("K", 0L));
        // day 1, 23:00:59 UTC: offset -(|1-23|) = -22, rotated left by 22.
        // Base "AB" + "82859000" + "82" (12 characters), rotated left by 22 % 12 = 10.
        assertEquals("82AB82859000", Signer.createSigningKey("AB", 82859000L));
    }

    @Test
    public void sign_dependsOnTextKeyAndTime() throws Exception {
        String signature = Signer.sign("http://127.0.0.1/sdk", "key", 1000L);
        assertEquals(signature, Signer.sign("http://127.0.0.1/sdk", "key", 1000L));
        assertNotEquals(signature, Signer.sign("http://127.0.0.1/sdk2", "key", 1000L));
        assertNotEquals(signature, Signer.sign("http://127.0.0.1/sdk", "key2", 1000L));
        assertNotEquals(signature, Signer.sign("http://127.0.0.1/sdk", "key", 2000L));
        // HMAC-SHA256 is 32 bytes: 44 Base64 characters without line breaks.
        assertEquals(44, signature.length());
    }
}
