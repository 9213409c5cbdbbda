package app.logger.url;

import app.logger.ApiVersion;

import config.ClientConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Builds the upload URL of the log collector: {@code <base>/<api version>/log}.
 *
 * <p>The base address is a setting, so runs and tests talk to a collector on this machine. It is
 * read from the system property {@code gamebase.logger.url.<zone>} (zone name in lower case),
 * then {@code gamebase.logger.url.<cloud environment>}, then {@code gamebase.logger.url}, and is
 * {@link #DEFAULT_BASE_URL} (loopback) when none is set.
 */
public final class UrlFactory {
    public static final String PROPERTY = "gamebase.logger.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:18080";

    private UrlFactory() {
    }

    public static URL createUrl(String cloudEnvironment, ClientConfig zone, ApiVersion version)
            throws MalformedURLException {
        String base = null;
        if (zone != null) {
            base = System.getProperty(PROPERTY + "." + zone.toString().toLowerCase(Locale.ROOT));
        }
        if (base == null || base.isEmpty()) {
            base = baseUrl(cloudEnvironment);
        }
        return new URL(trimSlash(base) + "/" + version.getVersion() + "/log");
    }

    public static URL createUrl(String cloudEnvironment, ApiVersion version)
            throws MalformedURLException {
        return createUrl(cloudEnvironment, null, version);
    }

    /**
     * The collector's base address for the cloud environment, without a trailing slash.
     */
    public static String baseUrl(String cloudEnvironment) {
        String base = null;
        if (cloudEnvironment != null && !cloudEnvironment.isEmpty()) {
            base = System.getProperty(PROPERTY + "." + cloudEnvironment.toLowerCase(Locale.ROOT));
        }
        if (base == null || base.isEmpty()) {
            base = System.getProperty(PROPERTY, DEFAULT_BASE_URL);
        }
        return trimSlash(base);
    }

    private static String trimSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
