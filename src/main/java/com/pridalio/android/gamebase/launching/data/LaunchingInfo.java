/*
 * Holds the launching answer as nested classes with plain fields, and exposes it through getters
 * that tolerate null. Each getter walks down from the three root fields (launching, tcProduct,
 * tcIap). As soon as a link is missing it returns null, false or an empty list, so callers can ask
 * for any value even when parts of the answer are absent. app() and tcgbClient() are the shared
 * first steps of the App and TcgbClient getters. The getters return the stored objects and
 * collections themselves.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;
import java.util.Map;

/**
 * What the launching server answers: the launching status, the app's settings (IdPs, language,
 * terms, customer service, login URLs), the SDK's client settings and the product app keys.
 *
 * JSON:
 * {"launching": {"status": {...LaunchingStatus},
 *                "notice": {...LaunchingAlertNotice},
 *                "maintenance": {"url", "endDate"} (while under maintenance),
 *                "app": {"typeCode", "idP": {name: {...}}, "language": {"defaultLanguage", "deviceLanguage"},
 *                        "termsService": {"termsUrl", "showTermsFlag"},
 *                        "customerService": {"type", "url"}, "loginUrls": {"gamebaseUrl"}},
 *                "tcgbClient": {"stability": {...LaunchingStability},
 *                               "forceRemoteSettings": {"log": {"policy", "reason", "appKeyIndicator", "appKeyLog"}},
 *                               "innerCommonIndicator": {"useFlag", "optionalPolicies": []},
 *                               "ignoredSchemes": [], "encryptionInvalidCharacters": [], "encryptionCheckingKeywords": []}},
 *  "tcProduct": {name: {"appKey"}},
 *  "tcIap": {"iapIdMap": {storeCode: id}, "serverUrl", "externalPaymentPlatforms": {storeCode: {...}}}}
 */
public class LaunchingInfo extends ValueObject {

    /**
     * Each member stays null unless it is set, and the getters below allow for that.
     */
    public static class Launching extends ValueObject {
        public LaunchingStatus status;
        public LaunchingAlertNotice notice;
        public Maintenance maintenance;
        public App app;
        public TcgbClient tcgbClient;
    }

    /**
     * The maintenance page and when the maintenance ends (epoch milliseconds).
     */
    public static class Maintenance extends ValueObject {
        public String url;
        /**
         * This is a primitive, so it stays 0 when it is never set.
         */
        public long endDate;
    }

    public static class App extends ValueObject {
        public String typeCode;
        /**
         * The values are typed as Object, so there is no class per IdP, and callers must cast each
         * value to the shape they expect.
         */
        public Map<String, Object> idP;
        public Language language;
        public TermsService termsService;
        public CustomerService customerService;
        public LoginUrls loginUrls;
    }

    public static class Language extends ValueObject {
        public String defaultLanguage;
        public String deviceLanguage;
    }

    public static class TermsService extends ValueObject {
        public String termsUrl;
        /**
         * This is a primitive, so an unset flag reads as false, which is the same result
         * getShowTermsFlag gives when termsService is missing.
         */
        public boolean showTermsFlag;
    }

    public static class CustomerService extends ValueObject {
        public String type;
        public String url;
    }

    public static class LoginUrls extends ValueObject {
        public String gamebaseUrl;
    }

    /**
     * The list fields here are handed out as stored by the getters, and are null when absent.
     */
    public static class TcgbClient extends ValueObject {
        public LaunchingStability stability;
        public ForceRemoteSettings forceRemoteSettings;
        public InnerCommonIndicator innerCommonIndicator;
        public List<String> ignoredSchemes;
        public List<String> encryptionInvalidCharacters;
        public List<String> encryptionCheckingKeywords;
    }

    public static class ForceRemoteSettings extends ValueObject {
        public Log log;

        public Log getLog() {
            return log;
        }
    }

    public static class Log extends ValueObject {
        public String policy;
        public String reason;
        public String appKeyIndicator;
        public String appKeyLog;

        public String getPolicy() {
            return policy;
        }

        public String getReason() {
            return reason;
        }
    }

    public static class InnerCommonIndicator extends ValueObject {
        public boolean useFlag;
        public List<String> optionalPolicies;

        /**
         * This is a primitive, so it is false unless it is set.
         */
        public boolean isUseFlag() {
            return useFlag;
        }

        public List<String> getOptionalPolicies() {
            // An unset list comes back as an immutable empty list, so callers can iterate without
            // a null check. A list that is set is returned as it is.
            return optionalPolicies != null ? optionalPolicies : java.util.Collections.<String>emptyList();
        }
    }

    /**
     * One value of the tcProduct map, which getAppKey looks up by product name.
     */
    public static class TcProduct extends ValueObject {
        public String appKey;
    }

    public static class TcIap extends ValueObject {
        public Map<String, String> iapIdMap;
        public String serverUrl;
        /**
         * The keys are store codes, the same key getTcIapExternalPaymentPlatform uses for its
         * lookup.
         */
        public Map<String, LaunchingTcIapExternalPaymentPlatform> externalPaymentPlatforms;
    }

    /**
     * These three roots are where every getter starts, and each getter allows for any of them
     * being null.
     */
    private Launching launching;
    private Map<String, TcProduct> tcProduct;
    private TcIap tcIap;

    /**
     * The shared first step of the App getters: it gives null when launching is null, and each
     * caller then checks the result itself.
     */
    private App app() {
        return launching != null ? launching.app : null;
    }

    private TcgbClient tcgbClient() {
        return launching != null ? launching.tcgbClient : null;
    }

    public LaunchingStatus getStatus() {
        return launching != null ? launching.status : null;
    }

    /**
     * Checks the same two links that getNoticeInfo walks, so true means getNoticeInfo returns a
     * non-null notice.
     */
    public boolean hasNoticeInfo() {
        return launching != null && launching.notice != null;
    }

    public LaunchingAlertNotice getNoticeInfo() {
        return launching != null ? launching.notice : null;
    }

    public Maintenance getMaintenanceInfo() {
        return launching != null ? launching.maintenance : null;
    }

    /**
     * "SANDBOX" for a sandbox app.
     */
    public String getAppTypeCode() {
        App app = app();
        return app != null ? app.typeCode : null;
    }

    /**
     * The launching settings of each IdP, by IdP name; null when launching has none.
     */
    public Map<String, Object> getIdpInfo() {
        App app = app();
        return app != null ? app.idP : null;
    }

    public String getDefaultLanguageCodeFromLaunching() {
        App app = app();
        // Both app and its language block must be present. For example, an answer with app but no
        // language gives null here rather than an exception.
        return app != null && app.language != null ? app.language.defaultLanguage : null;
    }

    public String getDeviceLanguageCodeFromLaunching() {
        App app = app();
        return app != null && app.language != null ? app.language.deviceLanguage : null;
    }

    public String getTermsUrl() {
        App app = app();
        return app != null && app.termsService != null ? app.termsService.termsUrl : null;
    }

    public boolean getShowTermsFlag() {
        App app = app();
        // Short-circuits to false when app or termsService is missing; otherwise it returns the
        // stored flag.
        return app != null && app.termsService != null && app.termsService.showTermsFlag;
    }

    public String getCsType() {
        App app = app();
        return app != null && app.customerService != null ? app.customerService.type : null;
    }

    public String getCsUrl() {
        App app = app();
        return app != null && app.customerService != null ? app.customerService.url : null;
    }

    public String getGamebaseUrl() {
        App app = app();
        return app != null && app.loginUrls != null ? app.loginUrls.gamebaseUrl : null;
    }

    /**
     * Returns the stored LaunchingStability object itself, so later calls see any change made
     * through it.
     */
    public LaunchingStability getTcgbStability() {
        TcgbClient client = tcgbClient();
        return client != null ? client.stability : null;
    }

    public ForceRemoteSettings getTcgbForceRemoteSettings() {
        TcgbClient client = tcgbClient();
        return client != null ? client.forceRemoteSettings : null;
    }

    public InnerCommonIndicator getTcgbInnerCommonIndicator() {
        TcgbClient client = tcgbClient();
        return client != null ? client.innerCommonIndicator : null;
    }

    public List<String> getIgnoredSchemes() {
        TcgbClient client = tcgbClient();
        // Returns the stored list itself or null; unlike getOptionalPolicies, there is no
        // empty-list fallback.
        return client != null ? client.ignoredSchemes : null;
    }

    public List<String> getEncryptionInvalidCharacters() {
        TcgbClient client = tcgbClient();
        return client != null ? client.encryptionInvalidCharacters : null;
    }

    public List<String> getEncryptionCheckingKeywords() {
        TcgbClient client = tcgbClient();
        return client != null ? client.encryptionCheckingKeywords : null;
    }

    /**
     * The app key of a product ("iap", "push", ...); null when launching has none for it.
     */
    public String getAppKey(String productName) {
        // A null name returns before the map lookup, so the map is never asked for a null key.
        if (tcProduct == null || productName == null) {
            return null;
        }
        TcProduct product = tcProduct.get(productName);
        // A product that is not in the map and a product entry without an appKey both give null,
        // and the result cannot tell them apart.
        return product != null ? product.appKey : null;
    }

    public Map<String, String> getIapIdMap() {
        return tcIap != null ? tcIap.iapIdMap : null;
    }

    /**
     * The IAP app id of a store code; null when launching has none for it.
     */
    public String getIapId(String storeCode) {
        Map<String, String> ids = getIapIdMap();
        // A missing map, a null store code and an unknown store code all give the same null.
        return ids != null && storeCode != null ? ids.get(storeCode) : null;
    }

    public String getIapServerUrl() {
        return tcIap != null ? tcIap.serverUrl : null;
    }

    /**
     * The external payment platform set for a store code, or null.
     */
    public LaunchingTcIapExternalPaymentPlatform getTcIapExternalPaymentPlatform(String storeCode) {
        // Each of the three guards gives the same null that an unknown store code would give.
        if (tcIap == null || tcIap.externalPaymentPlatforms == null || storeCode == null) {
            return null;
        }
        return tcIap.externalPaymentPlatforms.get(storeCode);
    }
}
