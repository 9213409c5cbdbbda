package internal;

import app.logger.ApiVersion;
import app.logger.url.UrlFactory;

import config.ClientConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Builds the URL of the logger settings API:
 * {@code <base>/<api version>/appkeys/<app key>/logsconf}.
 *
 * <p>The base is the system property {@code gamebase.logger.settings.url}, else the log
 * collector's base address ({@link UrlFactory}), which points at this machine unless set.
 */
public final class SettingsUrls {
    public static final String PROPERTY = "gamebase.logger.settings.url";

    private SettingsUrls() {
    }

    public static URL buildUrl(ApiVersion apiVersion, ClientConfig config, String appKey)
            throws MalformedURLException {
        String base = null;
        if (config != null) {
            base = System.getProperty(PROPERTY + "." + config.toString().toLowerCase(Locale.ROOT));
        }
        if (base == null || base.isEmpty()) {
            base = System.getProperty(PROPERTY);
        }
        if (base == null || base.isEmpty()) {
            base = UrlFactory.baseUrl(null);
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return new URL(base + "/" + apiVersion.getVersion() + "/appkeys/" + appKey + "/logsconf");
    }
}
