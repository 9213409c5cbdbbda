package com.pridalio.android.gamebase;

import events.Publisher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.resource.AppInfoUtil;
import com.pridalio.android.gamebase.resource.LocaleUtil;
import com.pridalio.android.gamebase.resource.ResourceIdResolver;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.PatternSyntaxException;

import app.analytics.ServerUrls;
import app.system.OsInfo;
import app.telephony.CarrierInfo;
import app.util.AppInfoUtils;
import util.LocaleUtils;

/**
 *  Get Gamebase settings information.
 */

public final class GamebaseSystemInfo {

    // System
    private Context context;
    private String countryCode;

    // Configurations
    private String appId;
    private String appVersion;
    private String deviceKey;
    private String guestUuid;
    private String zoneType;
    private String gameEngine;
    private String serverApiVersion;
    private String storeCode;

    private GamebaseConfiguration configuration;
    private GamebaseLanguage gamebaseLanguage;

    // Business logic-flow variables
    private boolean debugMode = false;

    // OnSystemInfoListener
    private CopyOnWriteArraySet<Publisher> systemInfoListeners =
            new CopyOnWriteArraySet<Publisher>();

    private void notifyListeners(final Object payload) {

        for (Publisher listener : systemInfoListeners) {
            listener.publish(payload);
        }
    }

    private void notifyStoreCodeChanged(String prevStoreCode, String changedStoreCode) {
        notifyListeners(new GamebaseSystemInfoStoreCodeChangedResult(prevStoreCode, changedStoreCode));
    }

    private boolean isStoreCodeValid(String storeCode) {
        try {
            String iapApplicationId = GamebaseLaunching.getInstance().getLaunchingInfo().getIapId(storeCode);
            return iapApplicationId != null && !iapApplicationId.isEmpty();
        } catch (Exception e) {
            Logger.w(TAG, "[Exception] Store app id in IAP Console is not valid : " + e.getMessage());
            return false;
        }
    }

    private void notifyWrongStoreCode(String prevStoreCode, String changedStoreCode) {
        notifyListeners(new GamebaseSystemInfoWrongChangedStoreCode(prevStoreCode, changedStoreCode));
    }

    private static class InstanceHolder {
        private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();
    }
    private final static String TAG = "GamebaseSystemInfo";

    /**
     * Return the only instance of GamebaseSystemInfo.
     *
     * @return GamebaseSystemInfo
     */
    public static GamebaseSystemInfo getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addOnSystemInfoListener(Publisher listener) {
        systemInfoListeners.add(listener);
    }

    /* package */void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    String[] parseCapabilities(String oCapabilitiesOfString) {
        String[] capabilities = new String[0];
        try {
            capabilities = oCapabilitiesOfString.split("Capabilities: ")[1].split(" ")[0].split("&");
        } catch (PatternSyntaxException e) {
            capabilities = new String[0];
        } catch (IndexOutOfBoundsException e) {
            capabilities = new String[0];
        }
        return capabilities;
    }

    /**
     * Set the App ID.
     *
     * @param appId App ID
     */
    void setAppId(String appId) {
        this.appId = appId;
    }
    @NonNull
    public String getAppId() {
        return appId;
    }

    /**
     * Get the App name.
     *
     * @return App name
     */
    @NonNull
    public String getAppName() {
        return AppInfoUtils.getAppName(context);
    }

    /**
     * Get the App version.
     *
     * @return App version
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Get the application context.
     *
     * @return application context.
     */
    public Context getApplicationContext() {
        return context;
    }

    /**
     * Get the network carrier code.<br>
     * (main network carrier operator code)
     *
     * @return network carrier code
     */
    public String getCarrierCode() {
        return AppInfoUtil.getCarrierCode(context);
    }

    /**
     * Get the network carrier name.<br>
     * (main network carrier operator name)
     *
     * @return network carrier name
     */
    public String getCarrierName() {
        return CarrierInfo.getCarrierName(context);
    }

    /**
     * Get {@link GamebaseConfiguration}.
     *
     * @return {@link GamebaseConfiguration}.
     */
    public GamebaseConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Get {@link GamebaseConfiguration}'s language code.
     *
     * @return Gamebase language code.
     */
    public String getConfigurationLanguageCode() {
        return configuration.getDisplayLanguageCode();
    }

    /**
     * If there is no SIM, get the country code of a user's device.
     *
     * @return country code.
     */
    @NonNull
    public String getCountryCode() {
        String res = countryCode;
        if (res == null || res.isEmpty()) {
            res = CarrierInfo.getCountryCode(context);
            Logger.v(TAG, "Country code from SIM: " + res);
            if (res == null || res.isEmpty()) {
                res = LocaleUtils.getCountryCode();
                Logger.v(TAG, "Country code from locale: " + res);
            }
            if (res == null || res.isEmpty()) {
                res = "ZZ";
            }
            countryCode = res.toUpperCase(Locale.ROOT);
        }
        Logger.v(TAG, "Country code: " + countryCode);
        return countryCode;
    }

    /**
     * Get the country code of a user's device.
     *
     * @return The country code of a user's device.
     */
    @NonNull
    public String getCountryCodeOfDevice() {
        String res = LocaleUtils.getCountryCode();
        if (res == null || res.isEmpty()) {
            res = "ZZ";
        }
        return res.toUpperCase(Locale.ROOT);
    }

    /**
     * If using a SIM, get the country code. Otherwise, return "ZZ".
     *
     * @return country code.
     */
    @NonNull
    public String getCountryCodeOfUSIM() {
        String res = CarrierInfo.getCountryCode(context);
        if (res == null || res.isEmpty()) {
            res = "ZZ";
        }
        return res.toUpperCase(Locale.ROOT);
    }

    /**
     * Get a unique key that identifies the device.
     *
     * @return device key
     */
    @NonNull
    public String getDeviceKey() {
        if (deviceKey == null) {
            deviceKey = PreferencesUtil.Companion.getString("device_key", null);
            Logger.i(TAG, "Load device key from preferences: " + deviceKey);
            final String tempDeviceKey = deviceKey;
            if (tempDeviceKey == null) {
                deviceKey = AppInfoUtil.getAndroidId(context);
                Logger.i(TAG, "generate by android id device key: " + deviceKey);

                if (deviceKey == null) {
                    deviceKey = ResourceIdResolver.generateUuid();
                    Logger.i(TAG, "generate by UUID device key: " + deviceKey);
                }

                PreferencesUtil.Companion.putString("device_key", deviceKey);
            }
        }

        Logger.i(TAG, "device key: " + deviceKey);
        return deviceKey;
    }

    /**
     * 현재 사용자 기기에 설정된 언어 코드를 반환합니다.
     *
     * @return Language code of the device.
     */
    public String getDeviceLanguageCode() {
        return LocaleUtil.getLanguageCode();
    }

    /**
     * 사용자 기기의 모델명을 반환합니다.
     *
     * @return The model name of the device.
     */
    public String getDeviceModel() {
        return OsInfo.getDeviceModel();
    }

    /**
     * Get the Gamebase display language code.
     *
     * @return display language code.
     */
    @NonNull
    public String getDisplayLanguageCode() {
        return gamebaseLanguage.getDisplayLanguageCode();
    }

    /**
     * Get the game engine.
     *
     * @return Game engine.
     */
    public String getGameEngine() {
        return gameEngine;
    }

    /**
     *  Return {@link GamebaseLanguage}.
     *
     * @return GamebaseLanguage
     */
    @SuppressWarnings("WeakerAccess")
    public GamebaseLanguage getGamebaseLanguage() {
        if (gamebaseLanguage == null) {
            Logger.e(TAG, "Initialize Gamebase First");
            return new GamebaseLanguage();
        }

        return  gamebaseLanguage;
    }

    public String getGuestUUID() {
        if (guestUuid == null) {
            guestUuid = PreferencesUtil.Companion.getString("guest_uuid", null);
            Logger.i(TAG, "Load guest UUID from preferences: " + guestUuid);
            if (guestUuid == null) {
                guestUuid = ResourceIdResolver.generateUuid();
                Logger.i(TAG, "generate guest UUID: " + guestUuid);

                PreferencesUtil.Companion.putString("guest_uuid", guestUuid);
            }
        }

        Logger.i(TAG, "guest UUID: " + guestUuid);
        return guestUuid;
    }

    public String[] getNetworkCapabilities() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = cm.getActiveNetwork();
        NetworkCapabilities nc = cm.getNetworkCapabilities(activeNetwork);
        // Example) Capabilities: INTERNET&NOT_RESTRICTED&TRUSTED&NOT_VPN&VALIDATED LinkUpBandwidth>=1048576Kbps LinkDnBandwidth>=1048576Kbps Specifier: <1> Transports: WIFI Signal Strength: -56 Link quality: 25 Subscription IDs: {1} Testing
        if (nc == null)
            return new String[]{};

        return parseCapabilities(nc.toString());
    }

    /**
     * 앱이 실행되고 있는 디바이스의 네트워크 이름을 반환합니다.
     *
     * @return 네트워크 이름.
     */
    public String getNetworkName() {
        return NetworkManager.getNetworkName(context);
    }

    /**
     * Get the network operator name.<br>
     * (main network carrier operator name)
     *
     * @return network operator name.
     */
    public String getNetworkOperatorName() {
        return CarrierInfo.getCarrierName(context);
    }

    /**
     * Get the operating system code.
     *
     * @return "Android"
     */
    @NonNull
    public String getOsCode() {
        return "Android";
    }

    /**
     * Get the operating system code for Gamebase server.
     *
     * @return "AOS"
     */
    public String getOsCodeForGamebaseServer() {
        return "AOS";
    }

    /**
     * Get the operating system version.
     *
     * @return operating system version
     */
    public String getOsVersion() {
        return OsInfo.getOsVersion();
    }

    /**
     * Get the SDK version.
     *
     * @return sdk version
     */
    @NonNull
    public String getSDKVersion() {
        return "2.82.0";
    }

    /**
     * Get the server API version supported by Gamebase.
     *
     * @return The version of server API.
     */
    @SuppressWarnings("WeakerAccess")
    @NonNull
    public String getServerApiVersion() {
        return serverApiVersion;
    }

    /**
     * Get the list of server url list supported by Gamebase.
     *
     * @return The list of server url list.
     */
    @SuppressWarnings("WeakerAccess")
    public List<String> getServerUrlList() {
        switch (getZoneType()) {
            case "alpha":
                return Arrays.asList(ServerUrls.instance.getAlphaUrls());
            case "beta":
                return Arrays.asList(ServerUrls.instance.getBetaUrls());
            default:
                return Arrays.asList(ServerUrls.instance.getProductionUrls());
        }
    }

    /**
     * Get the store code.
     *
     * @return Store code.
     */
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Get the server type supported by Gamebase.
     *
     * @return "real", "beta", "alpha"
     */
    @NonNull
    public String getZoneType() {
        if (zoneType == null || zoneType.isEmpty()) {
            zoneType = "real";
        }

        if (ReleasePhase.isAlpha(zoneType) || ReleasePhase.isBeta(zoneType)) {

        } else {
            zoneType = "real";
        }
        return zoneType;
    }

    void setAppVersion(String version) {
        appVersion = version;
    }

    void setGameEngine(String engine) {
        gameEngine = engine;
    }

    public void initialize(Context context, GamebaseLanguage gamebaseLanguage) {
        this.context = context;
        this.gamebaseLanguage = gamebaseLanguage;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    void setServerApiVersion(String serverApiVersion) {
        this.serverApiVersion = serverApiVersion;
    }

    protected void setStoreCode(String storeCode) {
        if (this.storeCode != null && this.storeCode.equalsIgnoreCase(storeCode)) {
            return;
        }

        if (storeCode == null || storeCode.equalsIgnoreCase("") || (GamebaseCore.getInstance().isInitialized() && isStoreCodeValid(storeCode) == false)) {
            final String code = storeCode == null ? "null" : storeCode;

            Logger.w(TAG, "Set store code to '" + code + "'. But there is no information in TOAST IAP Console.");
            notifyWrongStoreCode(this.storeCode, code);

            return;
        }

        final String prevStoreCode = this.storeCode;
        this.storeCode = storeCode;
        notifyStoreCodeChanged(prevStoreCode, this.storeCode);
    }

    void setZoneType(String zoneType) {
        this.zoneType = zoneType;
    }

    public void removeAllOnSystemInfoListener() {
        systemInfoListeners.clear();
    }

    public void removeOnSystemInfoListener(Publisher publisher) {
        systemInfoListeners.remove(publisher);
    }

    public void setConfiguration(GamebaseConfiguration configuration) {
        this.configuration = configuration;

        setAppId(configuration.getAppId());
        setAppVersion(configuration.getAppVersion());
        setZoneType(configuration.getZoneTypeInternal());
        setGameEngine(configuration.getGameEngine());
        setServerApiVersion(configuration.getServerApiVersionInternal());
        setStoreCode(configuration.getStoreCode());
    }

    private GamebaseSystemInfo() {

    }
}
