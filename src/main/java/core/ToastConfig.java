/*
 * Immutable push configuration built through ToastConfigBuilder. The builder collects the app key
 * and optional values, and the constructor fills in the defaults: the REAL service zone when none
 * was set, and the server type from the app's manifest. Language and country are not stored but
 * read from the display language or the device locale each time they are asked for, so a locale
 * change shows up without rebuilding.
 */
package core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Locale;

import config.ClientConfig;

/**
 * Settings of one push client: app key, service zone, server type and the values kept from an
 * earlier registration (token, sender id, tenant). The server type is read from the manifest
 * meta-data "com.cynovio.push.server_type" ("NOTIFICATION_HUB" selects the hub API, anything else
 * the device API).
 */
public class ToastConfig {
    /**
     * Key looked up in the application's meta-data bundle; its string value is returned unchanged
     * as the server type.
     */
    public static final String META_SERVER_TYPE = "com.cynovio.push.server_type";

    private final Context context;
    private final String appKey;
    private final ClientConfig serviceZone;
    private final String pushToken;
    private final String senderId;
    private final String tenant;
    private final String displayLanguageCode;
    private final String serverType;

    /**
     * Reads the manifest at construction, so each build performs one PackageManager lookup and the
     * server type is fixed for this object's lifetime.
     */
    private ToastConfig(ToastConfigBuilder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        // A null zone from the builder becomes ClientConfig.REAL, so getServiceZone never returns
        // null.
        this.serviceZone = builder.clientConfig != null ? builder.clientConfig : ClientConfig.REAL;
        this.pushToken = builder.pushToken;
        this.senderId = builder.senderId;
        this.tenant = builder.tenant;
        this.displayLanguageCode = builder.displayLanguageCode;
        this.serverType = readServerType(builder.context);
    }

    public static ToastConfigBuilder builder(Context context, String appKey) {
        return new ToastConfigBuilder(context, appKey);
    }

    /**
     * Falls back to "DEVICE" when the key is absent, its value is not a string, or the lookup
     * throws; a failure is only logged as a warning.
     */
    private static String readServerType(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.getString(META_SERVER_TYPE) != null) {
                return metaData.getString(META_SERVER_TYPE);
            }
        } catch (Exception e) {
            Logger2.warn("ToastConfig", "Failed to read " + META_SERVER_TYPE + ": " + e);
        }
        return "DEVICE";
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public ClientConfig getServiceZone() {
        return serviceZone;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getTenant() {
        return tenant;
    }

    public String getServerType() {
        return serverType;
    }

    /**
     * The display language when one was set, else the device's.
     */
    public String getLanguage() {
        // An empty display language counts as unset. Example: "ko" is returned as is, while null
        // or "" gives the device language, such as "en" for an English locale.
        if (displayLanguageCode != null && !displayLanguageCode.isEmpty()) {
            return displayLanguageCode;
        }
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public String toString() {
        // Uses getLanguage, so the log shows the language actually in effect; the push token is
        // left out of this text.
        return "ToastConfig{appKey='" + appKey + "', serviceZone=" + serviceZone + ", serverType='" + serverType
                + "', senderId='" + senderId + "', tenant='" + tenant + "', language='" + getLanguage() + "'}";
    }

    public static class ToastConfigBuilder {
        private final Context context;
        private final String appKey;
        private ClientConfig clientConfig;
        private String pushToken;
        private String senderId;
        private String tenant;
        private String displayLanguageCode;

        public ToastConfigBuilder(Context context, String appKey) {
            // Keeps the application context, so the config does not hold on to an activity that
            // was passed in.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.appKey = appKey;
        }

        public ToastConfigBuilder setClientConfig(ClientConfig clientConfig) {
            this.clientConfig = clientConfig;
            return this;
        }

        /**
         * Sets the same field as setClientConfig; whichever of the two is called last decides the
         * zone.
         */
        public ToastConfigBuilder setZone(ClientConfig zone) {
            return setClientConfig(zone);
        }

        public ToastConfigBuilder setPushToken(String pushToken) {
            this.pushToken = pushToken;
            return this;
        }

        public ToastConfigBuilder setSenderId(String senderId) {
            this.senderId = senderId;
            return this;
        }

        public ToastConfigBuilder setTenant(String tenant) {
            this.tenant = tenant;
            return this;
        }

        public ToastConfigBuilder setDisplayLanguageCode(String displayLanguageCode) {
            this.displayLanguageCode = displayLanguageCode;
            return this;
        }

        public ToastConfig build() {
            return new ToastConfig(this);
        }
    }
}
