/*
 * Persists logger settings as one JSON string per device id in a private SharedPreferences file
 * and rebuilds them from it. saveSettings serializes any LoggerSettings into a JSONObject and
 * writes it under the device id. loadSettings reads that string back and, when it is present,
 * parses it through the private constructors into a new instance. Instances are created only
 * through loadSettings, and load itself does nothing. Missing keys fall back to the same values
 * DefaultLoggerSettings uses.
 */
package app.logger.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import config.ClientConfig;
import app.logger.ApiVersion;
import app.logger.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link LoggerSettings}를 단말 {@link android.content.SharedPreferences}에 정보를 저장하는 정보를
 * 구현한 클래스
 */
class PreferencesLoggerSettings extends BaseLoggerSettings {
    /**
     * Parses the raw string first; malformed JSON throws JSONException to the caller of
     * loadSettings.
     */
    private PreferencesLoggerSettings(String jsonForDeviceId) throws JSONException {
        this(new JSONObject(jsonForDeviceId));
    }

    /**
     * Returns null when no entry exists for the device id or the stored string is empty, letting
     * callers pick their own fallback.
     */
    static LoggerSettings loadSettings(@NonNull Context context, final String deviceId) throws JSONException {
        PreferencesLoggerSettings prefSettings = null;
        String json = readPreference(context, deviceId);
        if (!TextUtils.isEmpty(json)) {
            prefSettings = new PreferencesLoggerSettings(json);
        }

        return prefSettings;
    }

    private static SharedPreferences getPreferences(@NonNull Context context) {
        // All devices share this one file; the device id is the key inside it.
        return context.getSharedPreferences("com.pridalio.logger.LoggerSettings.Preferences", Context.MODE_PRIVATE);
    }

    /**
     * putOpt skips null values, so a null apiVersion or level leaves its key out and reloading
     * supplies the default; null lists are likewise left out and reload as null.
     */
    static void saveSettings(@NonNull Context context, final String deviceId, @NonNull LoggerSettings settings)
            throws JSONException {
        JSONObject settingsJson = new JSONObject();

        settingsJson.putOpt("apiVersion", settings.getApiVersion());

        settingsJson.putOpt("enabledNormalLog", settings.isNormalLogEnabled());
        settingsJson.putOpt("enabledSessionLog", settings.isSessionLogEnabled());
        settingsJson.putOpt("enabledCrashLog", settings.isCrashLogEnabled());

        settingsJson.putOpt("enabledLogLevelFilter", settings.isLogLevelFilterEnabled());
        settingsJson.putOpt("enabledLogTypeFilter", settings.isLogTypeFilterEnabled());
        settingsJson.putOpt("enabledDuplicateLogFilter", settings.isDuplicateLogFilterEnabled());

        settingsJson.putOpt("filterLogLevel", settings.getFilterLogLevel());
        settingsJson.putOpt("duplicateLogExpireTime", settings.getDuplicateLogExpireTime());

        List logTypes = settings.getFilterLogTypes();
        if (logTypes != null) {
            JSONArray logTypesJSON = new JSONArray();
            for (Object logType : logTypes) {
                logTypesJSON.put(logType);
            }
            settingsJson.putOpt("filterLogTypes", logTypesJSON);
        }

        settingsJson.putOpt("enabledNetworkInsights", settings.isNetworkInsightsEnabled());

        List urls = settings.getNetworkInsightsUrls();
        if (urls != null) {
            JSONArray urlJsons = new JSONArray();
            for (Object url : urls) {
                urlJsons.put(url);
            }

            settingsJson.putOpt("networkInsightsUrls", urlJsons);
        }

        writePreference(context, deviceId, settingsJson.toString());
    }

    private static void writePreference(@NonNull Context context, final String deviceId, String json) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(deviceId, json);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after saving already sees the new JSON.
        editor.apply();
    }

    private static String readPreference(@NonNull Context context, final String deviceId) {
        return getPreferences(context).getString(deviceId, null);
    }

    @Override
    public void load(@NonNull Context context, @NonNull ApiVersion apiVersion, @NonNull ClientConfig clientConfig,
                     final String deviceId) {
        // Not Support
    }

    /**
     * Each opt call falls back when its key is absent. For example, a JSON without
     * duplicateLogExpireTime yields 2. Lists stay null when their array is missing.
     */
    private PreferencesLoggerSettings(JSONObject jsonForDeviceId) {
        super("Preferences");
        this.apiVersion = jsonForDeviceId.optString("apiVersion", "0.0.0");
        this.normalLogEnabled = jsonForDeviceId.optBoolean("enabledNormalLog", true);
        this.sessionLogEnabled = jsonForDeviceId.optBoolean("enabledSessionLog", true);
        this.crashLogEnabled = jsonForDeviceId.optBoolean("enabledCrashLog", true);

        this.logLevelFilterEnabled = jsonForDeviceId.optBoolean("enabledLogLevelFilter", false);
        this.logTypeFilterEnabled = jsonForDeviceId.optBoolean("enabledLogTypeFilter", false);
        this.duplicateLogFilterEnabled = jsonForDeviceId.optBoolean("enabledDuplicateLogFilter", false);

        // The stored level text and the default level are handed to LogLevel.findOrDefault; an
        // absent key passes the default level's name.
        this.filterLogLevel = LogLevel.findOrDefault(jsonForDeviceId.optString("filterLogLevel",
                defaultLogLevel.getName()), defaultLogLevel);
        this.duplicateLogExpireTime = jsonForDeviceId.optLong("duplicateLogExpireTime", 2);

        JSONArray prefFilterLogTypes = jsonForDeviceId.optJSONArray("filterLogTypes");
        if (prefFilterLogTypes != null) {
            List<String> filterLogTypes = new ArrayList<>();
            for (int i = 0; i < prefFilterLogTypes.length(); i++) {
                // optString does not throw, so every array entry produces an element.
                filterLogTypes.add(prefFilterLogTypes.optString(i));
            }

            this.filterLogTypes = filterLogTypes;
        }

        this.networkInsightsEnabled = jsonForDeviceId.optBoolean("enabledNetworkInsights", false);

        JSONArray prefNetworkInsightsUrls = jsonForDeviceId.optJSONArray("networkInsightsUrls");
        if (prefNetworkInsightsUrls != null) {
            List<String> networkInsightsUrls = new ArrayList<>();
            for (int i = 0; i < prefNetworkInsightsUrls.length(); i++) {
                try {
                    // Unlike the log types, an entry that getString rejects is printed and
                    // skipped, so the URL list can be shorter than the stored array.
                    networkInsightsUrls.add(prefNetworkInsightsUrls.getString(i));
                } catch (JSONException error) {
                    error.printStackTrace();
                }
            }

            this.networkInsightsUrls = networkInsightsUrls;
        }
    }
}
