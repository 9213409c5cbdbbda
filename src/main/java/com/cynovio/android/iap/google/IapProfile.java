/*
 * Encodes a product type and payment sequence as a Base64 string of a small JSON object, with the
 * type stored as a numeric index, and decodes such strings back. The encoded form is computed once
 * in the constructor, so every instance, whether built or decoded, holds a string re-encoded from
 * its own values. ProfileBuilder can start from an encoded profile and override either value
 * before build checks that both are present.
 */
package com.cynovio.android.iap.google;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import util.Preconditions;

public class IapProfile {
    private final String productType;
    private final String paymentSequence;
    private final String encodedProfile;

    /**
     * Must stay the inverse of productTypeIndex, e.g. 2 maps to AUTO_RENEWABLE and back. An
     * unknown index in decoded JSON throws IllegalArgumentException, not JSONException.
     */
    private static String productTypeFromIndex(int i) {
        switch (i) {
            case 0:
                return "CONSUMABLE";

            case 1:
                return "NON_CONSUMABLE";

            case 2:
                return "AUTO_RENEWABLE";

            case 3:
                return "NON_RENEWABLE";

            case 4:
                return "CONSUMABLE_AUTO_RENEWABLE";

            default:
                throw new IllegalArgumentException("Unknown product type index.");
        }
    }

    /**
     * Exact, case-sensitive names only; an unknown name throws IllegalArgumentException and a null
     * name throws NullPointerException from the string switch.
     */
    private static int productTypeIndex(String s) {
        switch (s) {
            case "CONSUMABLE":
                return 0;

            case "NON_CONSUMABLE":
                return 1;

            case "AUTO_RENEWABLE":
                return 2;

            case "NON_RENEWABLE":
                return 3;

            case "CONSUMABLE_AUTO_RENEWABLE":
                return 4;

            default:
                throw new IllegalArgumentException("Unknown product type.");
        }
    }

    public static IapProfile fromBase64(final String s) throws JSONException {
        return new IapProfile(s);
    }

    public static ProfileBuilder builder() {
        return new ProfileBuilder();
    }

    private IapProfile(final String s) throws JSONException {
        // Uses the same flag 2 as the encoding in the constructor, so a string from
        // getEncodedProfile decodes back to the same values.
        this(new JSONObject(new String(Base64.decode(s, 2))));
    }

    private IapProfile(final JSONObject o) throws JSONException {
        // A missing or mistyped "type" or "seq" key throws JSONException.
        this(
                productTypeFromIndex(o.getInt("type")),
                o.getString("seq")
        );
    }

    /**
     * @param productType     The product type of the product.
     * @param paymentSequence The payment sequence.
     */
    private IapProfile(String productType, String paymentSequence) {
        this.productType = productType;
        this.paymentSequence = paymentSequence;
        // For example, CONSUMABLE with sequence "42" is written as JSON with type 0 and seq "42",
        // then Base64-encoded; an unknown product type fails here with IllegalArgumentException.
        this.encodedProfile = new String(Base64.encode(toJsonObject().toString().getBytes(), 2));
    }

    private JSONObject toJsonObject() {
        try {
            return new JSONObject()
                    .putOpt("type", productTypeIndex(productType))
                    .putOpt("seq", paymentSequence);

        } catch (JSONException e) {
            // Rethrows the checked JSONException without a declaration, so callers of the
            // constructor see it unchecked.
            throw sneakyThrow(e);
        }
    }

    public String getEncodedProfile() {
        return encodedProfile;
    }

    /**
     * Checks whether the given base64 profile equals this profile's encoded form.
     *
     * @param encodedProfile encoded profile
     * @return True for matching.
     */
    public boolean matchesEncodedProfile(final String encodedProfile) {
        // Compares exact strings, so two encodings of the same values that differ in whitespace or
        // key order do not match; a null argument gives false.
        return this.encodedProfile.equals(encodedProfile);
    }

    public String getPaymentSequence() {
        return paymentSequence;
    }

    public String getProductType() {
        return productType;
    }

    public String toJsonString() {
        try {
            return toJsonObject().toString(2);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    @NonNull
    public String toString() {
        return "IapProfile: " + toJsonString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class ProfileBuilder {
        private String productType;
        private String paymentSequence;

        /**
         * Takes product type and payment sequence from an encoded profile; setters called after
         * it replace either value.
         */
        public ProfileBuilder setEncodedProfile(String encodedProfile) throws JSONException {
            // Decoding errors propagate as JSONException before any field is changed.
            IapProfile decoded = fromBase64(encodedProfile);
            this.productType = decoded.productType;
            this.paymentSequence = decoded.paymentSequence;
            return this;
        }

        public ProfileBuilder setPaymentSequence(String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        public IapProfile build() {
            // Both values must be non-empty whether they came from setters or from an encoded
            // profile.
            Preconditions.checkNotNullOrEmpty(productType, "Product type cannot be null or empty.");
            Preconditions.checkNotNullOrEmpty(paymentSequence, "Payment sequence cannot be null or empty.");

            return new IapProfile(productType, paymentSequence);
        }

        public ProfileBuilder setProductType(String productType) {
            this.productType = productType;
            return this;
        }
    }
}
