/*
 * Maps developer-option aliases to store packages, finds which carrier store is installed, and
 * reads the store configuration packaged inside the app's own APK. loadStoreConfig opens the APK
 * as a zip, loads a properties file from it and picks a target store id. It then verifies an RSA
 * signature over packageName followed by downloadUrl against an embedded public key before
 * building a StoreConfig. Failures reach the caller as IOException, SecurityException or runtime
 * exceptions. The alias map and carrier set are built once in the static initializer.
 */
package store.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.gaa.sdk.base.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

abstract class StoreResolver {
    /**
     * Two-entry alias-to-package map; resolveStoreAlias reads its keys and isKnownStore its
     * values.
     */
    static final Map storePackages;

    /**
     * Five carrier store package names; findCarrierStore probes them, and isKnownStore tests
     * membership.
     */
    static final Set carrierStorePackages;

    static {
        storePackages = ImmutableMaps.of("onestore_01", "com.onestorecorp.gaa.storeapp", "onestore_02", "com.dti.folderlauncher");
        carrierStorePackages = ImmutableSets.of("com.kt.olleh.storefront", "com.kt.olleh.istore", "android.lgt.appstore", "com.lguplus.appstore", "com.skt.skaf.A000Z00040");
    }

    static String findCarrierStore(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // The set is backed by a HashSet, so iteration order is unspecified. If several of these
        // packages are installed, which one is returned is not fixed.
        for (String pkgName : (Set<String>) carrierStorePackages) {
            try {
                if (packageManager.getPackageInfo(pkgName, 0) != null) {
                    return pkgName;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return "com.skt.skaf.A000Z00040";
    }

    static String resolveStoreAlias(String alias) {
        // Lower-cased first so the match ignores case, since every key in the map is lower case.
        alias = alias.toLowerCase();
        Map<String, String> map = storePackages;
        if (map.containsKey(alias)) {
            return (String) map.get(alias);
        }
        return null;
    }

    /**
     * Parses the embedded base64 X.509 key as RSA. Decoding and spec errors become
     * IllegalArgumentException, and a missing RSA provider becomes SecurityException.
     */
    private static PublicKey loadPublicKey() {
        try {
            String base64PublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCi6i/l20/NwTOZho/y+n7R6vWJD7QDcPEXAssQIZCkJ5Is7XcvYrjaxnToZMWTmP/+U0jEe1HMC1qIm3aXfmZZ/qvqlmKcnZ95gp1/5eL5V9ng947aFw8+MIuQTHDUdjKIvqWrTRNuhWYc20zo0vqLLkdxAzm37UCjBNvv19AykQIDAQAB";

            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);

            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            return keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new SecurityException("Public key generation failed: RSA algorithm is not available.", e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException("Public key generation failed: The key specification is invalid.", e);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Public key generation failed: Base64 decoding failed.", e);
        }
    }

    /**
     * Returns false rather than throwing on each handled failure, including a malformed base64
     * signature, so callers only check the boolean.
     */
    private static boolean verifySignature(PublicKey publicKey, String pkgName, String signature) {
        boolean isVerified = false;

        try {
            Signature sig = Signature.getInstance("SHA512withRSA");
            sig.initVerify(publicKey);
            sig.update(pkgName.getBytes());

            isVerified = sig.verify(Base64.decode(signature, Base64.DEFAULT));

            if (!isVerified) {
                Logger.w("ONEStore_SDK", "Verification failed: The signature does not match the signed data.");
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.w("ONEStore_SDK", "Verification error: Signature algorithm not found. " + e.getMessage());
        } catch (InvalidKeyException e) {
            Logger.w("ONEStore_SDK", "Verification error: Invalid public key. " + e.getMessage());
        } catch (SignatureException e) {
            Logger.w("ONEStore_SDK", "Verification error: Signature processing failed. " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Logger.w("ONEStore_SDK", "Verification error: Base64 decoding failed. Please ensure the signature is correctly encoded.");
        }

        return isVerified;
    }

    static StoreConfig loadStoreConfig(Context context) throws IOException {
        // sourceDir is the app's own installed APK, so the properties file must be a top-level
        // entry in that zip.
        ZipFile zipRef = new ZipFile(context.getApplicationInfo().sourceDir);
        Properties props = new Properties();
        try {
            ZipEntry configFile = zipRef.getEntry("store-service-sdk.properties");

            if (configFile == null) {
                throw new FileNotFoundException("Unable to find the required file for retrieving connection information.");
            }

            InputStream inputRef = zipRef.getInputStream(configFile);
            try {
                props.load(inputRef);
            } finally {
                inputRef.close();
            }
        } finally {
            // The properties are fully loaded before the zip is closed, and the finally blocks
            // close both streams even when loading fails.
            zipRef.close();
        }

        // storeId holds a signature over packageName + downloadUrl
        String signature = props.getProperty("storeId");
        String pkgName = props.getProperty("packageName");
        String target;
        // For example, a packageName equal to the fixed package used by forKoreanStore makes
        // target the installed carrier store; any other value becomes the target unchanged.
        if (pkgName.equals("com.skt.skaf.OA00018282")) {
            target = findCarrierStore(context);
            Logger.d("ONEStore_SDK", "Configuration set for Korean store: " + target);
        } else {
            target = pkgName;
            Logger.d("ONEStore_SDK", "Configuration set for Global store: " + pkgName);
        }

        String downloadUrl = props.getProperty("downloadUrl");
        PublicKey key = loadPublicKey();
        // The signed data is the package name followed directly by the URL, e.g. "p" and "u" give
        // "pu"; the target chosen above is not part of it.
        if (!verifySignature(key,pkgName + downloadUrl,signature)) {
            throw new SecurityException("Validation failed: The provided store ID is invalid.");
        }

        return StoreConfig.create(target, pkgName, downloadUrl);
    }

    static boolean isKnownStore(String pkgName) {
        return carrierStorePackages.contains(pkgName) || storePackages.containsValue(pkgName);
    }
}
