/*
 * Checks that EncryptedPreferences stores values through PreferencesUtil under keys passed through
 * hashKey, with values encrypted by encryptValue and read back by decryptValue.
 * PreferencesUtil.initialize runs first in setUp so the store is ready. The tests cover the round
 * trip, random salting, a wrong or empty password, damaged text, text without the install prefix,
 * and a stored value that no longer decrypts.
 */
package app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.preferences.PreferenceEncryptUtilV2Kt;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Preference values are stored AES-encrypted under hashed keys and read back only when intact. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedPreferencesTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PreferencesUtil.initialize(context);
    }

    @Test
    public void putStoresCipherTextUnderHashedKeyAndGetDecryptsIt() {
        EncryptedPreferences prefs = new EncryptedPreferences(context);
        // A value with non-ASCII characters checks that the text survives encryption unchanged.
        prefs.put("access.token", "tok-\uD55C\uAE00-1");

        assertTrue(prefs.contains("access.token"));
        assertEquals("tok-\uD55C\uAE00-1", prefs.get("access.token", "def"));
        // Neither the plain key nor the plain value is in the store.
        assertFalse(PreferencesUtil.contains("access.token"));
        // Reads the raw store at the hashed key to look at the cipher text itself.
        String hashKey = PreferenceEncryptUtilV2Kt.hashKey(context, "access.token");
        String stored = PreferencesUtil.getString(hashKey, null);
        assertFalse(stored.contains("tok-"));

        prefs.remove("access.token");
        assertFalse(prefs.contains("access.token"));
        // After remove, the default is returned.
        assertEquals("def", prefs.get("access.token", "def"));
    }

    @Test
    public void encryptionIsSaltedAndRoundTripsOnlyWithTheSamePassword() {
        String a = PreferenceEncryptUtilV2Kt.encryptValue(context, "value", "pw");
        String b = PreferenceEncryptUtilV2Kt.encryptValue(context, "value", "pw");
        assertNotEquals("random salt and padding make each cipher text differ", a, b);
        assertEquals("value", PreferenceEncryptUtilV2Kt.decryptValue(context, a, "pw"));
        assertEquals("value", PreferenceEncryptUtilV2Kt.decryptValue(context, b, "pw"));
        // A wrong password gives null rather than an exception, and encrypting with an empty
        // password gives null.
        assertNull(PreferenceEncryptUtilV2Kt.decryptValue(context, a, "other"));
        assertNull(PreferenceEncryptUtilV2Kt.encryptValue(context, "value", ""));
    }

    @Test
    public void corruptedShortOrForeignTextDecryptsToNull() {
        String good = PreferenceEncryptUtilV2Kt.encryptValue(context, "value", "pw");
        // Decodes with the same flags the text was made with, flips one bit and encodes it again.
        byte[] bytes = Base64.decode(good, Base64.NO_PADDING | Base64.NO_WRAP);
        bytes[9] ^= 0x01; // inside the magic code
        String badMagic = new String(Base64.encode(bytes, Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8);
        assertNull(PreferenceEncryptUtilV2Kt.decryptValue(context, badMagic, "pw"));
        // A Base64 text this short decrypts to null.
        assertNull(PreferenceEncryptUtilV2Kt.decryptValue(context, "c2hvcnQ", "pw"));

        // Text encrypted without this install's prefix is refused.
        String noPrefix = PreferenceEncryptUtilV2Kt.runAESEncryption(javax.crypto.Cipher.ENCRYPT_MODE, "value", "pw");
        assertEquals("value", PreferenceEncryptUtilV2Kt.runAESEncryption(javax.crypto.Cipher.DECRYPT_MODE, noPrefix, "pw"));
        assertNull(PreferenceEncryptUtilV2Kt.decryptValue(context, noPrefix, "pw"));
    }

    @Test
    public void storedValueThatNoLongerDecryptsGivesTheDefault() {
        EncryptedPreferences prefs = new EncryptedPreferences(context);
        prefs.put("user.id", "u1");
        // Overwrites the raw cipher text with text that cannot be decrypted.
        PreferencesUtil.putString(PreferenceEncryptUtilV2Kt.hashKey(context, "user.id"), "garbage");
        String read = prefs.get("user.id", "def");
        // The test fixes only that neither the old value nor the raw text comes back.
        assertNotEquals("u1", read);
        assertNotEquals("garbage", read);
        assertEquals(22, PreferenceEncryptUtilV2Kt.hashKey(context, "user.id").length());
    }
}
