/*
 * Wraps an AgreeDbHelper built from the app's package name and a caller-supplied key, and exposes
 * current and legacy decryption that never throw. Null or empty input returns null without
 * reaching the helper. Any exception from the helper is printed, logged as a warning and turned
 * into a null result.
 */
package preference;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;

public final class PreferenceEncryptor {
    private final AgreeDbHelper encryptor;

    public PreferenceEncryptor(@NonNull Context context, @NonNull String key) {
        encryptor = new AgreeDbHelper(context.getPackageName(), key);
    }

    public String decrypt(String encrypted) {
        String decrypted = null;
        if (encrypted == null || encrypted.isEmpty()) {
            return null;
        }
        try {
            // On an exception decrypted stays null, so callers cannot tell a failed decryption
            // from empty input.
            decrypted = encryptor.decrypt(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("PreferenceEncryptUtil", "Exception : " + e.getMessage());
        }
        return decrypted;
    }

    @Deprecated
    public String decryptLegacy(String encrypted) {
        String decrypted = null;
        if (encrypted == null || encrypted.isEmpty()) {
            return null;
        }
        try {
            decrypted = encryptor.decryptLegacy(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("PreferenceEncryptUtil", "Exception : " + e.getMessage());
        }
        return decrypted;
    }
}
