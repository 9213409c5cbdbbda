/*
 * Chooses once which store id, store package and download URL the SDK uses, and exposes them
 * through a lazily created singleton. The constructor first asks StoreResolver for the
 * signature-checked configuration packaged in the app's own APK. If that throws or yields nothing,
 * it falls back to a value chosen from the dev_option value read through Utils.getMetaData and
 * from the carrier stores installed. Every getter reads the chosen StoreConfig from a static
 * field.
 */
package store.sdk;

import android.content.Context;
import android.widget.Toast;

import com.gaa.sdk.base.Logger;
import com.gaa.sdk.base.Utils;

public final class DeveloperOptionConfig {
    /**
     * Static, so the single instance shares it; it is set only in the constructor.
     */
    private static StoreConfig config;

    private Context context;
    private static volatile DeveloperOptionConfig instance;

    /**
     * True only when loadStoreConfig succeeded; it stays false on every fallback path.
     */
    private static boolean configLoaded;

    private DeveloperOptionConfig(Context context) {
        try {
            this.context = context.getApplicationContext();
            config = StoreResolver.loadStoreConfig(context);
            configLoaded = true;
        } catch (SecurityException e) {
            Logger.w("DeveloperOption", e.getMessage());
            // A security failure, including a signature that does not verify, falls back to the
            // fixed-package config keyed by a carrier store found on the device.
            config = StoreConfig.forKoreanStore(StoreResolver.findCarrierStore(context));
        } catch (Exception e) {
            Logger.w("DeveloperOption", e.getMessage());
        }

        if (config == null) {
            config = resolveConfig();
        }
    }

    private String getDevOptionValue() {
        return Utils.getMetaData(this.context, this.context.getPackageName(), "onestore:dev_option", "unknown");
    }

    private StoreConfig resolveConfig() {
        String devOption = getDevOptionValue();
        Logger.v("DeveloperOption", "onestore:dev_option = " + devOption);

        String storePkg = StoreResolver.resolveStoreAlias(devOption);
        if (storePkg != null) {
            Toast.makeText(this.context, "Enabled developer mode(Global)", Toast.LENGTH_LONG).show();
            return StoreConfig.forMarketDownload(storePkg);
        }
        if (devOption.equalsIgnoreCase("onestore_03")) {
            return StoreConfig.forMarketDownload("com.onestorecorp.billinglab");
        }
        String carrierStore = StoreResolver.findCarrierStore(context);
        return StoreConfig.forKoreanStore(carrierStore);
    }

    public static DeveloperOptionConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (DeveloperOptionConfig.class) {
                if (instance == null) {
                    instance = new DeveloperOptionConfig(context);
                }
            }
        }
        return instance;
    }

    public String getDownloadUrl() {
        return config.getDownloadUrl();
    }

    public boolean isDevOptionEnabled() {
        String devOption = getDevOptionValue();
        return !devOption.equals("unknown");
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    public boolean isKnownStore(String packageName) {
        return StoreResolver.isKnownStore(packageName);
    }

    public String getPackageName() {
        return config.getPackageName();
    }

    public String getStoreId() {
        return config.getStoreId();
    }
}
