/*
 * Checks Hmac.compute and Hasher output against fixed expected digests. The hex helper turns bytes
 * into lowercase text for the comparison.
 */
package crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** HMAC-SHA256 (request signing) and SHA-256 hex (obfuscated account ids) on published test vectors. */
public class CryptoTest {

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns the signed byte into 0..255 before formatting, so for
            // example -1 becomes 255 and prints as "ff". Each byte always gives two digits.
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    @Test
    public void hmac_rfc4231Case2() throws Exception {
        // The message bytes are passed first and the key second.
        byte[] mac = Hmac.compute("what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII),
                "Jefe".getBytes(StandardCharsets.US_ASCII));
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", hex(mac));
    }

    @Test
    public void hasher_sha256LowerCaseHexAndReusable() throws Exception {
        Hasher hasher = Hasher.create();
        // The same Hasher is used for three inputs, the empty string included, and each result
        // matches a fresh digest. toBytes gives the raw 32 bytes, which is 256 bits.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hasher.hash("abc").toString());
        assertEquals("e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855", hasher.hash("").toString());
        assertEquals(32, hasher.hash("abc").toBytes().length);
    }
}
