package app.logger;

/**
 * Version of the log collector API. It names the upload and settings paths and is written into
 * every log as "logVersion".
 */
public enum ApiVersion {
    VERSION_2("v2");

    private final String version;

    ApiVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns the version whose text matches, ignoring case, or null when none does.
     */
    public static ApiVersion fromString(String version) {
        for (ApiVersion value : values()) {
            if (value.version.equalsIgnoreCase(version)) {
                return value;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return version;
    }
}
