/*
 * Turns text into a SHA-256 digest: create fetches one MessageDigest that every hash call reuses,
 * and hash encodes the text as UTF-8 before digesting, so equal strings give equal 32-byte
 * digests.
 */
package crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 hasher for account ids; the digest's text form is lower-case hex.
 */
public final class Hasher {
    private final MessageDigest digest;

    private Hasher(MessageDigest digest) {
        this.digest = digest;
    }

    public static Hasher create() throws NoSuchAlgorithmException {
        return new Hasher(MessageDigest.getInstance("SHA-256"));
    }

    public Digest hash(String text) {
        return new Digest(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static final class Digest {
        private final byte[] bytes;

        Digest(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] toBytes() {
            // Returns a copy, so callers cannot alter the stored digest.
            return bytes.clone();
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff yields 0 to 255, so byte -1 prints as ff, and %02x pads, so 10
                // prints as 0a; the text has two characters per byte.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        }
    }
}
