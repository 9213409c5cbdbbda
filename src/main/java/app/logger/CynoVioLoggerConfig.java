package app.logger;

import config.ClientConfig;

/**
 * Settings of {@link CynoVioLogger}: the project's app key, whether crashes are reported and the
 * service zone of the log collector.
 */
public class CynoVioLoggerConfig {
    private final String appKey;
    private final boolean enabled;
    private final ClientConfig serviceZone;

    private CynoVioLoggerConfig(Builder builder) {
        this.appKey = builder.appKey;
        this.enabled = builder.enabled;
        this.serviceZone = builder.serviceZone;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Whether uncaught exceptions are reported as crash logs.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public ClientConfig getServiceZone() {
        return serviceZone;
    }

    @Override
    public String toString() {
        return "CynoVioLoggerConfig{appKey=" + appKey + ", enabled=" + enabled
                + ", serviceZone=" + serviceZone + "}";
    }

    public static class Builder {
        private String appKey;
        private boolean enabled = true;
        private ClientConfig serviceZone;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setServiceZone(ClientConfig serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Throws IllegalArgumentException when the app key is null or empty.
         */
        public CynoVioLoggerConfig build() {
            if (appKey == null || appKey.isEmpty()) {
                throw new IllegalArgumentException("App key cannot be null or empty.");
            }
            return new CynoVioLoggerConfig(this);
        }
    }
}
