package app.logger;

import app.logger.settings.DefaultLoggerSettings;
import app.logger.settings.LoggerSettings;

import config.ClientConfig;

/**
 * Settings of one logger instance: the project's app key, the service zone and cloud environment
 * of the log collector, and the logger settings that start() loads.
 */
public class LoggerInstanceConfig {
    private final String appKey;
    private final ClientConfig serviceZone;
    private final String cloudEnvironment;
    private final LoggerSettings loggerSettings;

    private LoggerInstanceConfig(Builder builder) {
        this.appKey = builder.appKey;
        this.serviceZone = builder.serviceZone;
        this.cloudEnvironment = builder.cloudEnvironment;
        this.loggerSettings = builder.loggerSettings;
    }

    public String getAppKey() {
        return appKey;
    }

    public ClientConfig getServiceZone() {
        return serviceZone;
    }

    /**
     * The cloud environment whose collector address applies when the zone has none (see
     * app.logger.url.UrlFactory); null for none.
     */
    public String getCloudEnvironment() {
        return cloudEnvironment;
    }

    public LoggerSettings getLoggerSettings() {
        return loggerSettings;
    }

    @Override
    public String toString() {
        return "LoggerInstanceConfig{appKey=" + appKey + ", serviceZone=" + serviceZone
                + ", cloudEnvironment=" + cloudEnvironment + "}";
    }

    public static class Builder {
        private String appKey;
        private ClientConfig serviceZone = ClientConfig.DEFAULT;
        private String cloudEnvironment;
        private LoggerSettings loggerSettings = new DefaultLoggerSettings();

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * A null zone keeps the default (REAL).
         */
        public Builder setServiceZone(ClientConfig serviceZone) {
            if (serviceZone != null) {
                this.serviceZone = serviceZone;
            }
            return this;
        }

        /**
         * Throws IllegalArgumentException when the app key is null or empty.
         */
        public LoggerInstanceConfig build() {
            if (appKey == null || appKey.isEmpty()) {
                throw new IllegalArgumentException("App key cannot be null or empty.");
            }
            return new LoggerInstanceConfig(this);
        }
    }

    /**
     * The same builder under the name the IAP logger uses.
     */
    public static class LoggerConfigBuilder extends Builder {
    }
}
