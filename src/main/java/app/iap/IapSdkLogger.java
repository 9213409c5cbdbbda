/*
 * Sends log records through a shared logging client and stamps each record with fixed SDK and OS
 * values, plus app and device details gathered once when the singleton is built. getInstance
 * creates the single instance under a lock on the first call. The constructor gets the client from
 * LoggerManager and reuses one already registered under the app key. log drops records silently
 * when no client could be made, and otherwise adds the caller's extra fields after the standard
 * ones.
 */
package app.iap;

import app.logger.LogLevel;
import app.logger.LogRecord;
import app.logger.Logger;
import app.logger.LoggerInstanceConfig;
import app.logger.LoggerManager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import config.ClientConfig;

import app.util.AppInfoUtils;
import device.DeviceUtils;
import util.LocaleUtils;
import app.util.DeviceInfo;

import java.util.Map;

public class IapSdkLogger {
    private static final String IAP_APP_KEY      = "YOUR_LOG_APP_KEY";
    private static final String IAP_SDK_VERSION  = "2.1.0";
    private static final String OS_VERSION       = Build.VERSION.RELEASE;

    /**
     * Guarded by lock for creation; once set, it is never replaced.
     */
    private static IapSdkLogger instance;
    private static final Object lock = new Object();

    private Logger client;
    private final String appId;
    private final String appName;
    private final String appVersion;
    private final String deviceId;
    private final String countryCode;
    private final String deviceModel;

    /**
     * Every field is read once here, so later changes to locale or app info do not reach records
     * sent afterward.
     */
    private IapSdkLogger(Context context) {
        client = createClient(context);
        appId         = AppInfoUtils.getAppId(context);
        appName       = AppInfoUtils.getAppName(context);
        appVersion    = AppInfoUtils.getAppVersion(context);
        deviceId      = app.core.DeviceInfo.getInstance().getDeviceId(context);
        countryCode   = resolveCountryCode(context);
        deviceModel   = DeviceInfo.getDeviceModel();
    }

    public static boolean isInitialized() {
        synchronized (lock) {
            return instance != null;
        }
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static IapSdkLogger getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new IapSdkLogger(context);
            }
        }
        return instance;
    }

    private static Logger createClient(Context context) {
        ClientConfig config = ClientConfig.DEFAULT;
        try {
            // Returns the logger already registered under this key instead of creating another one
            // for it.
            if (LoggerManager.getInstance().hasLogger(IAP_APP_KEY)) {
                return LoggerManager.getInstance().getLogger(IAP_APP_KEY);
            }
            LoggerInstanceConfig loggerConfig = new LoggerInstanceConfig.LoggerConfigBuilder()
                    .setAppKey(IAP_APP_KEY)
                    .setServiceZone(config)
                    .build();
            // The application context is passed so the logger does not hold on to the caller's
            // activity or service.
            return LoggerManager.getInstance().createLogger(context.getApplicationContext(), loggerConfig);
        } catch (Exception e) {
            // Any failure leaves the instance without a client, and log then drops every record.
            e.printStackTrace();
            return null;
        }
    }

    private String resolveCountryCode(Context context) {
        String code = DeviceUtils.getCountryCode(context);
        // Falls back to the locale's country when the device reports a null or empty code.
        return TextUtils.isEmpty(code) ? LocaleUtils.getCountryCode() : code;
    }

    /**
     * extraFields may be null, which means no extra fields are added.
     */
    public void log(String logType, LogLevel level, String body, Map extraFields) {
        if (client == null) {
            return;
        }

        LogRecord.LogRecordBuilder builder = LogRecord.builder()
                .setLogType(logType)
                .setLogLevel(level)
                .setBody(body)
                .putUserField("iapSdkVersion", IAP_SDK_VERSION)
                .putUserField("appID",         appId)
                .putUserField("appName",       appName)
                .putUserField("appVersion",    appVersion)
                .putUserField("os",            "Android")
                .putUserField("osVersion",     OS_VERSION)
                .putUserField("deviceID",      deviceId)
                .putUserField("countryCode",   countryCode)
                .putUserField("deviceModel",   deviceModel);

        // Extra fields are added after the standard fields.
        if (extraFields != null) {
            builder.putAllUserFields(extraFields);
        }

        client.sendLog(builder.build());
    }
}
