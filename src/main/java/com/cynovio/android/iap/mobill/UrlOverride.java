package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A class supports for a developer to override the url of Mobill.
 */
public abstract class UrlOverride {
    /**
     * Process-wide. A non-null value replaces zone selection for every URL built afterwards; null
     * restores it.
     */
    private static URL overrideUrl = fromSetting();

    /**
     * Name of the system property that, when set, gives the starting override (runs and tests
     * point Mobill at a server on this machine with it).
     */
    public static final String PROPERTY = "com.cynovio.android.iap.mobill.url";

    @Nullable
    private static URL fromSetting() {
        String value = System.getProperty(PROPERTY);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return new URL(value);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Gets the url for override the Mobill.
     *
     * @return override Url
     */
    @Nullable
    public static URL getOverrideUrl() {
        return overrideUrl;
    }
    /**
     * Sets the url for override the Mobill.
     *
     * @param url Mobill api url
     */
    public static void setOverrideUrl(@Nullable URL url) {
        UrlOverride.overrideUrl = url;
    }

    /**
     * Sets the url for override the Mobill.
     *
     * @param url Mobill api url
     */
    public static void setOverrideUrlString(@Nullable String url) throws MalformedURLException {
        // A malformed string throws before anything is set, so the previous override stays.
        setOverrideUrl(url != null ? new URL(url) : null);
    }
}
