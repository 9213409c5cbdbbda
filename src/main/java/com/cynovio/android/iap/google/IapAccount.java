package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynovio.android.iap.IapException;
import iap.core.IapExceptions;
import crypto.Hasher;

/**
 * Represents a user's account for In-App Billing.
 */
public class IapAccount {
    private final String accountId;
    private final String obfuscatedAccountId;

    private IapAccount(final String accountId, final String obfuscatedAccountId) {
        this.accountId = accountId;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    private static String hashAccountId(final String accountId) {
        try {
            return Hasher.create().hash(accountId).toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown without a declaration here; forAccountId declares
            // it for its callers.
            throw sneakyThrow(IapExceptions.noSuchAlgorithm(e));
        }
    }

    @NonNull
    private JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("accountId", accountId)
                .putOpt("obfuscatedAccountId", obfuscatedAccountId);
    }

    /**
     * Factory method creating and {@link IapAccount} for the specified accountId.
     *
     * @param accountId User account id
     * @return {@link IapAccount} for the specified accountId
     */
    @NonNull
    public static IapAccount forAccountId(@NonNull String accountId) throws IapException {
        return new IapAccount(accountId, hashAccountId(accountId));
    }

    /**
     * Returns the account id.
     *
     * @return The account id
     */
    @NonNull
    public String getAccountId() {
        return accountId;
    }

    /**
     * Returns the hashed value of the account id.
     *
     * @return The hashed value of the account id
     */
    @NonNull
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }

        // This is an exact class match, not instanceof, so an instance of any other class never
        // equals an IapAccount.
        if (getClass() != o.getClass()) {
            return false;
        }

        if (this == o) {
            return true;
        }

        final IapAccount other = (IapAccount) o;

        return accountId.equals(other.accountId)
                && obfuscatedAccountId.equals(other.obfuscatedAccountId);
    }

    /**
     * This method returns a null if the account cannot be converted to a
     * JSON object.
     *
     * @return JSON string corresponding to the account
     */
    public String toJsonString() {
        // Returns null on JSON failure, in which case toString prints "IapAccount: null".
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields that equals compares, so equal accounts always hash alike.
        int result = 17;
        result = 31 * result + accountId.hashCode();
        result = 31 * result + obfuscatedAccountId.hashCode();
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        return "IapAccount: " + toJsonString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original Throwable propagates unchanged. The return type only
        // lets callers write throw.
        throw (T) thrown;
    }
}
