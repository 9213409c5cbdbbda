/*
 * Checks, under Robolectric so android.util.Base64 runs on the JVM, that IapAccount derives a
 * fixed hex id and its equality from the account id, and that IapProfile carries product type and
 * payment sequence through Base64 JSON and back. The helper encode yields the same NO_WRAP Base64
 * form that the profile's encoded text is decoded with, so hand-written JSON can be fed to
 * fromBase64 and to the builder. The last test pins which exception each kind of bad input raises.
 */
package com.cynovio.android.iap.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account and profile handed to the store with a purchase, and read back from its receipt:
 * the account id is sent hashed, the profile (product type, payment sequence) as Base64 JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class IapAccountProfileTest {

    /**
     * Encodes the string's bytes in the platform default charset, without line breaks; the JSON
     * used here is plain ASCII, so the charset does not change the result.
     */
    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void account_obfuscatedIdIsSha256HexOfAccountId() throws Exception {
        IapAccount account = IapAccount.forAccountId("abc");
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                account.getObfuscatedAccountId());
        // Equality follows the account id: the same id gives an equal object, and a one-character
        // change gives a different one.
        assertEquals(account, IapAccount.forAccountId("abc"));
        assertNotEquals(account, IapAccount.forAccountId("abd"));
    }

    @Test
    public void profile_encodesTypeAsIndexAndDecodesBack() throws Exception {
        // The type name travels as an index, so AUTO_RENEWABLE is expected as 2 under key type,
        // while the sequence stays a plain string under key seq.
        IapProfile profile = IapProfile.builder().setProductType("AUTO_RENEWABLE").setPaymentSequence("P1001").build();
        JSONObject json = new JSONObject(new String(Base64.decode(profile.getEncodedProfile(), Base64.NO_WRAP)));
        assertEquals(2, json.getInt("type"));
        assertEquals("P1001", json.getString("seq"));

        IapProfile decoded = IapProfile.fromBase64(profile.getEncodedProfile());
        assertEquals("AUTO_RENEWABLE", decoded.getProductType());
        assertEquals("P1001", decoded.getPaymentSequence());
        // A decoded profile matches the encoding it came from, so a round trip reproduces the same
        // encoded text.
        assertTrue(decoded.matchesEncodedProfile(profile.getEncodedProfile()));
    }

    @Test
    public void profile_builderTakesEncodedProfileThenSetterWins() throws Exception {
        // Index 0 from the encoded input is replaced by the later setProductType call, while P7,
        // set only through the encoded profile, is kept.
        String encoded = encode("{\"seq\":\"P7\",\"type\":0}");
        IapProfile profile = IapProfile.builder().setEncodedProfile(encoded).setProductType("NON_CONSUMABLE").build();
        assertEquals("NON_CONSUMABLE", profile.getProductType());
        assertEquals("P7", profile.getPaymentSequence());
        // Matching compares the re-encoded form, so other key order in the input does not match.
        assertFalse(IapProfile.fromBase64(encoded).matchesEncodedProfile(encoded));
    }

    @Test
    public void profile_badInputFails() throws Exception {
        try {
            // Index 7 is not an accepted type index and is expected to fail with
            // IllegalArgumentException rather than a JSON error.
            IapProfile.fromBase64(encode("{\"type\":7,\"seq\":\"P1\"}"));
            fail("unknown type index accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A missing seq key is expected to raise JSONException while decoding, not to yield an
            // empty sequence.
            IapProfile.fromBase64(encode("{\"type\":0}"));
            fail("profile without sequence accepted");
        } catch (JSONException expected) {
        }
        try {
            // Type names are checked at build time, and SUBSCRIPTION is not among the accepted
            // names.
            IapProfile.builder().setProductType("SUBSCRIPTION").setPaymentSequence("P1").build();
            fail("unknown type name accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
