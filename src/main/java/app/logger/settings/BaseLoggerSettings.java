/*
 * Stores every logger setting in package-private fields and returns them through the
 * LoggerSettings getters, leaving load to subclasses. Subclasses in this package fill the fields
 * directly, either in their constructors or while loading. When a subclass has to take over values
 * from a fallback source, copySettingsFrom overwrites all of the fields from another
 * LoggerSettings. The fields are plain, unsynchronized values with no validation, so whatever a
 * subclass writes, null lists included, is what the getters return. toString renders the whole
 * state as a multi-line block for logging.
 */
package app.logger.settings;

import androidx.annotation.NonNull;

import app.logger.LogLevel;

import java.util.List;

/**
 * {@link LoggerSettings}의 기본 정보를 구현한 추상 클래스
 */
abstract class BaseLoggerSettings implements LoggerSettings {
    /**
     * Starts null but the constructor sets it; it is private, so only the constructor and
     * copySettingsFrom change it.
     */
    private String name = null;
    /**
     * Left without an access modifier so that subclasses in this package can assign the loaded
     * values directly.
     */
    String apiVersion = null;
    boolean normalLogEnabled;
    boolean sessionLogEnabled;
    boolean crashLogEnabled;
    boolean logLevelFilterEnabled;
    boolean logTypeFilterEnabled;
    boolean duplicateLogFilterEnabled;
    LogLevel filterLogLevel;
    /**
     * Raw list; a null value means no list was provided, and the getter, copySettingsFrom and
     * toString pass that null through unchanged.
     */
    List filterLogTypes;
    long duplicateLogExpireTime;
    boolean networkInsightsEnabled;
    List networkInsightsUrls;

    /**
     * Sets only the name; every other field keeps the Java default (null, false or 0) until the
     * subclass assigns it.
     */
    BaseLoggerSettings(String name) {
        this.name = name;
    }

    @NonNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getApiVersion() {
        return apiVersion;
    }

    @Override
    public boolean isNormalLogEnabled() {
        return normalLogEnabled;
    }

    @Override
    public boolean isSessionLogEnabled() {
        return sessionLogEnabled;
    }

    @Override
    public boolean isCrashLogEnabled() {
        return crashLogEnabled;
    }

    @Override
    public boolean isLogLevelFilterEnabled() {
        return logLevelFilterEnabled;
    }

    @Override
    public LogLevel getFilterLogLevel() {
        return filterLogLevel;
    }

    @Override
    public boolean isLogTypeFilterEnabled() {
        return logTypeFilterEnabled;
    }

    @Override
    public List getFilterLogTypes() {
        return filterLogTypes;
    }

    @Override
    public boolean isDuplicateLogFilterEnabled() {
        return duplicateLogFilterEnabled;
    }

    @Override
    public long getDuplicateLogExpireTime() {
        return duplicateLogExpireTime;
    }

    @Override
    public boolean isNetworkInsightsEnabled() {
        return networkInsightsEnabled;
    }

    @Override
    public List getNetworkInsightsUrls() {
        return this.networkInsightsUrls;
    }

    /**
     * Replaces every field, name included, so an object that falls back to another source
     * afterwards reports that source's name, such as Default. Lists are copied by reference: the
     * source's list object is shared rather than duplicated whenever the source's getter returns
     * its own field, as every BaseLoggerSettings does.
     */
    void copySettingsFrom(@NonNull LoggerSettings defaultLoggerSettings) {
        this.name = defaultLoggerSettings.getName();
        this.apiVersion = defaultLoggerSettings.getApiVersion();
        this.normalLogEnabled = defaultLoggerSettings.isNormalLogEnabled();
        this.sessionLogEnabled = defaultLoggerSettings.isSessionLogEnabled();
        this.crashLogEnabled = defaultLoggerSettings.isCrashLogEnabled();

        this.logLevelFilterEnabled = defaultLoggerSettings.isLogLevelFilterEnabled();
        this.logTypeFilterEnabled = defaultLoggerSettings.isLogTypeFilterEnabled();
        this.duplicateLogFilterEnabled = defaultLoggerSettings.isDuplicateLogFilterEnabled();

        this.filterLogLevel = defaultLoggerSettings.getFilterLogLevel();
        this.filterLogTypes = defaultLoggerSettings.getFilterLogTypes();
        this.duplicateLogExpireTime = defaultLoggerSettings.getDuplicateLogExpireTime();
        this.networkInsightsEnabled = defaultLoggerSettings.isNetworkInsightsEnabled();
        this.networkInsightsUrls = defaultLoggerSettings.getNetworkInsightsUrls();
    }

    /**
     * Builds a fixed banner layout with dashed separators between groups; a null name, version,
     * level or list appears as the text null, because StringBuilder prints null references that
     * way.
     */
    @NonNull
    @Override
    public String toString() {
        StringBuilder logMessageBuilder = new StringBuilder();
        logMessageBuilder.append("========================= Logger Settings =========================\n");
        logMessageBuilder.append("Name: ").append(name).append("\n");

        logMessageBuilder.append("-------------------------------------------------------------------\n");
        logMessageBuilder.append("ApiVersion: ").append(apiVersion).append("\n");
        logMessageBuilder.append("-------------------------------------------------------------------\n");

        logMessageBuilder.append("Enabled Normal Log: ").append(normalLogEnabled).append("\n");
        logMessageBuilder.append("Enabled Session Log: ").append(sessionLogEnabled).append("\n");
        logMessageBuilder.append("Enabled Crash Log: ").append(crashLogEnabled).append("\n");

        logMessageBuilder.append("-------------------------------------------------------------------\n");
        logMessageBuilder.append("Enabled Log Level Filter: ").append(logLevelFilterEnabled).append("\n");
        logMessageBuilder.append("Filter Log Level: ").append(filterLogLevel).append("\n");

        logMessageBuilder.append("-------------------------------------------------------------------\n");
        logMessageBuilder.append("Enabled Log Type Filter: ").append(logTypeFilterEnabled).append("\n");
        logMessageBuilder.append("Filter Log Types: ").append(filterLogTypes).append("\n");

        logMessageBuilder.append("-------------------------------------------------------------------\n");
        logMessageBuilder.append("Enabled Duplicate Log Filter: ").append(duplicateLogFilterEnabled).append("\n");
        logMessageBuilder.append("Duplicated Log Expired Time: ").append(duplicateLogExpireTime).append("\n");

        logMessageBuilder.append("-------------------------------------------------------------------\n");
        logMessageBuilder.append("Enabled Network Insights: ").append(networkInsightsEnabled).append("\n");
        logMessageBuilder.append("NetworkInsights Urls: ").append(networkInsightsUrls).append("\n");

        logMessageBuilder.append("===================================================================\n");
        return logMessageBuilder.toString();
    }

}
