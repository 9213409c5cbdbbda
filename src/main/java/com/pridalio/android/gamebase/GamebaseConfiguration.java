package com.pridalio.android.gamebase;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.resource.LocaleUtil;
import com.pridalio.android.gamebase.resource.TextUtils2;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

/**
 * The GamebaseConfiguration class provides various configurations(Popup configuration, Localization configuration, and so on) that are needed when using Gamebase.
 */
@SuppressWarnings("deprecation")
public class GamebaseConfiguration extends ValueObject {

    private final static String DEFAULT_SERVICE_ZONE = "real";

    private final static String DEFAULT_SERVER_API_VERSION = "v1.3.4";

    private final static String TAG = "GamebaseConfiguration";

    /**
     * The builder class for GamebaseConfiguration. This class supports a fluent apis to make it easy to create a new GamebaseConfiguration.
     */
    public static class Builder {

        private String mAppId;

        private String mAppVersion;

        private UIPopupConfiguration mUIPopupConfiguration = new UIPopupConfiguration();

        private String mDisplayLanguage;

        private boolean mEnableGPGSSignInCheck = true;

        private String mGameEngine = "NATIVE";

        protected String mServerApiVersion = DEFAULT_SERVER_API_VERSION;

        protected String mServerUrl;

        protected String mZoneType = DEFAULT_SERVICE_ZONE;

        protected String mPushType = "NONE";

        protected Builder(@NonNull String appId, @NonNull String appVersion, @NonNull String storeCode) {
            mAppId = appId;
            mAppVersion = appVersion;
            mStoreCode = storeCode;
        }

        /**
         * Create a instance of Builder class.
         *
         * @param appId  App ID.
         * @param appVersion  App version.
         */
        @SuppressWarnings("unused")
        @Deprecated
        public Builder(String appId, String appVersion) {
            Preconditions.checkNotEmptyString(appId, "AppId");
            Preconditions.checkNotEmptyString(appVersion, "AppVersion");

            mAppId = appId;
            mAppVersion = appVersion;
        }

        private String mStoreCode = "GG";

        /**
         * Build GamebaseConfiguration that is configured with builder's setting.
         *
         * @return GamebaseConfiguration
         */
        public GamebaseConfiguration build() {
            return new GamebaseConfiguration(this);
        }

        /**
         * Setting whether to show popups when authentication is banned.
         *
         * @param enable true to show popups when authentication is banned.
         * @return Builder
         */
        public Builder enableBanPopup(boolean enable) {
            mUIPopupConfiguration.enableBanPopup = enable;
            return this;
        }

        /**
         * Set the check Google Play Game Services(GPGS) login status.<br/><br/>
         *
         * @param enable  {@code true} to enable GPGS sign in check.
         *               <ul>
         *               <li> {@code true} : enable GPGS sign in check. (Default)</li>
         *               <li> {@code false} : disable GPGS sign in check.</li>
         *               </ul>
         * @return Builder
         */
        public Builder enableGPGSSignInCheck(boolean enable) {
            mEnableGPGSSignInCheck = enable;
            return this;
        }

        /**
         * Setting whether to show launching status popup.
         *
         * @param enable true to show launching status popup.
         * @return Builder
         */
        public Builder enableLaunchingStatusPopup(boolean enable) {
            mUIPopupConfiguration.enableLaunchingStatusPopup = enable;
            return this;
        }

        /**
         * Setting whether to show popup.
         *
         * @param enable true to show popup.
         * @return Builder
         */
        public Builder enablePopup(boolean enable) {
            mUIPopupConfiguration.enablePopup = enable;
            return this;
        }

        /**
         * Set the display language code of UI popup. For example, if "ko", It can be changed to Korean.<br>
         * If set to null or empty, Match with system language setting (Default).
         *
         * @param languageCode language code of UI popup.
         * @return Builder
         */
        public Builder setDisplayLanguageCode(String languageCode) {
            mDisplayLanguage = languageCode;
            return this;
        }

        /**
         * Set the Notification type of the push console.<br>
         * Null or empty values are ignored.
         *
         * @param pushType Notification type.
         * @return Builder
         */
        public Builder setPushType(String pushType) {
            if (TextUtils2.isNullOrEmpty(pushType) == false) {
                mPushType = pushType;
            }
            return this;
        }

        /**
         * (Deprecated) Set the store code.
         *
         * @param storeCode store code value.
         * @return Builder
         */
        @Deprecated
        @SuppressWarnings("unused")
        public Builder setStoreCode(String storeCode) {
            mStoreCode = storeCode;
            return this;
        }

        /**
         * (Deprecated) Set the server type.
         *
         * @param type "real", "beta", "alpha"
         * @return Builder
         */
        @Deprecated
        @SuppressWarnings("unused")
        public Builder setZoneType(String type) {
            if (ReleasePhase.matchesClassName(type) == false) {
                Logger.e(TAG, type + " : is not 'Server Zone Type'. See " + ReleasePhase.class.getCanonicalName());
                return this;
            }
            mZoneType = type;
            return this;
        }

        /* package */ Builder setZoneTypeInternal(String type) {
            if (ReleasePhase.matchesClassName(type) == false) {
                Logger.e(TAG, type + " : is not 'Server Zone Type'. See " + ReleasePhase.class.getCanonicalName());
                return this;
            }
            mZoneType = type;
            return this;
        }
    }

    /**
     * Create a Builder class of GamebaseConfiguration.
     *
     * @param appId  App ID.
     * @param appVersion  App version.
     * @param storeCode   Store code. (e.g. GG)
     * @return Builder
     */
    public static Builder newBuilder(String appId, String appVersion, String storeCode) {
        return new Builder(appId, appVersion, storeCode);
    }

    private final String mAppId;

    private final String mAppVersion;

    private UIPopupConfiguration mUIPopupConfiguration;

    private String mDisplayLanguage;

    private boolean mEnableGPGSSignInCheck;

    private String mGameEngine;

    private String mServerApiVersion;

    private String mServerUrl;

    private String mStoreCode;

    private String mZoneType;

    private String mPushType;

    /**
     * Get the App ID.
     *
     * @return App ID
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * Get the App version.
     *
     * @return App version
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Get the display language code.
     *
     * @return display language code
     */
    public String getDisplayLanguageCode() {
        if (mDisplayLanguage == null || mDisplayLanguage.isEmpty()) {
            return LocaleUtil.getLanguageCode();
        }
        return mDisplayLanguage;
    }

    /**
     * Get the Game engine.<br>
     * The default value is "NATIVE".
     *
     * @return Game engine.
     */
    /* package */ String getGameEngine() {
        return mGameEngine;
    }

    /**
     * Get the Notification type of the push console.
     *
     * @return Notification type.
     */
    /* package */ String getPushType() {
        return mPushType;
    }

    /**
     * Get the Server API version supported by Gamebase.
     *
     * @return The version of server api.
     */
    @SuppressWarnings("WeakerAccess")
    @Deprecated
    public String getServerApiVersion() {
        return mServerApiVersion;
    }

    /* package */ String getServerApiVersionInternal() {
        return mServerApiVersion;
    }

    /* package */ String getServerUrl() {
        return mServerUrl;
    }

    /**
     * Get the store code.
     *
     * @return Store code.
     */
    public String getStoreCode() {
        return mStoreCode;
    }

    public UIPopupConfiguration getUIPopupConfiguration() {
        return mUIPopupConfiguration;
    }

    /**
     * Get the server type supported by Gamebase.
     *
     * @return "real", "beta", "alpha"
     */
    @SuppressWarnings("WeakerAccess")
    @Deprecated
    public String getZoneType() {
        return mZoneType;
    }

    /* package */ String getZoneTypeInternal() {
        return mZoneType;
    }

    /**
     * Check whether to perform a check of the GPGS login status. The default is {@code true}.
     *
     * @return whether to check the status of GPGS login.
     */
    public boolean shouldGPGSSignInCheck() {
        return mEnableGPGSSignInCheck;
    }

    private GamebaseConfiguration(Builder builder) {
        mAppId = builder.mAppId;
        mAppVersion = builder.mAppVersion;
        mStoreCode = builder.mStoreCode;
        mUIPopupConfiguration = builder.mUIPopupConfiguration;
        mDisplayLanguage = builder.mDisplayLanguage;
        mEnableGPGSSignInCheck = builder.mEnableGPGSSignInCheck;
        mGameEngine = builder.mGameEngine;
        mServerApiVersion = builder.mServerApiVersion;
        mZoneType = builder.mZoneType;
        mPushType = builder.mPushType;
        mServerUrl = builder.mServerUrl;
    }
}
