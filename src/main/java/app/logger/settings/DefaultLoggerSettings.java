/*
 * Supplies fixed built-in logger settings: all three log kinds on, every filter and network
 * insights off, and the interface's default level and lists. load does nothing, so the values
 * never change after construction.
 */
package app.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import config.ClientConfig;
import app.logger.ApiVersion;

/**
 * {@link LoggerSettings}의 기본 정보를 구현한 클래스
 */
public class DefaultLoggerSettings extends BaseLoggerSettings {
    public DefaultLoggerSettings() {
        super("Default");

        this.apiVersion = "0.0.0";

        this.normalLogEnabled = true;
        this.sessionLogEnabled = true;
        this.crashLogEnabled = true;

        this.logLevelFilterEnabled = false;
        this.logTypeFilterEnabled = false;
        this.duplicateLogFilterEnabled = false;

        this.filterLogLevel = defaultLogLevel;
        this.filterLogTypes = defaultFilterLogTypes;
        // Matches the fallback of 2 that PreferencesLoggerSettings reads when no expire time is
        // stored.
        this.duplicateLogExpireTime = 2;

        this.networkInsightsEnabled = false;
        this.networkInsightsUrls = LoggerSettings.defaultNetworkInsightsUrls;
    }

    @Override
    public void load(@NonNull Context context, @NonNull ApiVersion apiVersion, @NonNull ClientConfig clientConfig,
                     final String appVersion) {
        // Not support.
    }
}
