/*
 * Fetches logger settings for a device from a remote settings service and keeps them, falling back
 * to previously stored settings or to built-in defaults when the fetch fails. load runs the fetch
 * first, and a successful result is written to preferences under the device id so that a later
 * failed fetch can reuse it. The fetch starts with Preconditions.checkWorkerThread, whose message
 * requires a worker thread, so load carries the same requirement.
 */
package app.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import config.ClientConfig;
import app.logger.ApiVersion;
import util.Preconditions;

import com.cynovio.android.logger.api.SettingsException;
import com.cynovio.android.logger.api.SettingsApi;
import com.cynovio.android.logger.api.SettingsResult;

import org.json.JSONException;

/**
 * {@link LoggerSettings}를 콘솔로 부터 설정 정보를 확인 하는 정보를 구현한 클래스
 */
public class ConsoleSettingsLoader extends BaseLoggerSettings {

    public ConsoleSettingsLoader() {
        super("Console");
    }

    /**
     * Copies each value from the SettingsResult into the inherited fields and returns true; a
     * SettingsException or JSONException is printed and turns into false, leaving the choice of
     * fallback to load.
     */
    private boolean fetchFromConsole(@NonNull ApiVersion apiVersion, @NonNull ClientConfig clientConfig,
                                     final String deviceId) {
        Preconditions.checkWorkerThread(ConsoleSettingsLoader.class.getCanonicalName()
                + "#getSettingsFromConsole() method should be called from the worker thread");
        try {
            SettingsResult settings = SettingsApi.getSettings(apiVersion, clientConfig, deviceId);

            this.apiVersion = settings.getApiVersion();

            this.normalLogEnabled = settings.isLogEnabled();
            this.sessionLogEnabled = settings.isSessionEnabled();
            this.crashLogEnabled = settings.isCrashEnabled();

            SettingsResult.LogLevelFilter logLevelFilter = settings.getLogLevelFilter();
            this.logLevelFilterEnabled = logLevelFilter.isEnabled();
            this.filterLogLevel = logLevelFilter.getLogLevel();

            SettingsResult.LogTypeFilter logTypeFilter = settings.getLogTypeFilter();
            this.logTypeFilterEnabled = logTypeFilter.isEnabled();
            this.filterLogTypes = logTypeFilter.getLogTypes();

            SettingsResult.LogDuplicateFilter duplicateFilter = settings.getDuplicateFilter();
            this.duplicateLogFilterEnabled = duplicateFilter.isEnabled();
            this.duplicateLogExpireTime = duplicateFilter.getExpiredTime();

            this.networkInsightsEnabled = settings.isNetworkInsightsEnabled();
            this.networkInsightsUrls = settings.getUrls();

            return true;
        } catch (SettingsException | JSONException error) {
            error.printStackTrace();
        }

        return false;
    }

    @Override
    public void load(@NonNull Context context, @NonNull ApiVersion apiVersion, @NonNull ClientConfig clientConfig,
                     final String deviceId) {
        boolean fetched = fetchFromConsole(apiVersion, clientConfig, deviceId);
        if (fetched) {
            try {
                // A serialization failure only skips persisting; the fetched values stay in this
                // object.
                PreferencesLoggerSettings.saveSettings(context, deviceId, this);
            } catch (JSONException error) {
                error.printStackTrace();
            }
        } else {
            LoggerSettings settings = null;
            try {
                settings = PreferencesLoggerSettings.loadSettings(context, deviceId);
            } catch (JSONException error) {
                error.printStackTrace();
            }
            // Stored settings take priority over defaults. When nothing is stored, or the stored
            // JSON fails to parse, DefaultLoggerSettings is used instead. Either way the name
            // changes to that source's name.
            copySettingsFrom(settings != null ? settings : new DefaultLoggerSettings());
        }
    }
}
