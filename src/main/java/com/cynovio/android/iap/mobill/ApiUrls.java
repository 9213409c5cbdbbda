/*
 * Chooses the server base URL. A URL set in UrlOverride, through its system property or setters,
 * wins. Otherwise the zone selects one of four fixed URLs, and test mode is checked only for zones
 * other than the two named ones.
 */
package com.cynovio.android.iap.mobill;

import java.net.MalformedURLException;
import java.net.URL;

import config.ClientConfig;
import util.StringDecoder;

/**
 * API URL 계산 Holder 클래스.
 */
abstract class ApiUrls {
    /**
     * Each URL is built once at class load by StringDecoder from its two string arguments.
     */
    private static final String zoneOneUrl = StringDecoder.decode("hts/apaaiipcodtatcm", "tp:/lh-p-a.lu.os.o");
    private static final String zoneTwoUrl = StringDecoder.decode("hts/bt-p-a.lu.os.o", "tp:/eaaiipcodtatcm");
    private static final String defaultUrl = StringDecoder.decode("hts/aiipcodtatcm", "tp:/p-a.lu.os.o");
    private static final String testModeUrl = StringDecoder.decode("hts/aiipacgl.osoe.e", "tp:/p-atc.sbtatvnnt");

    static URL getApiUrl(ClientConfig zone, boolean testMode) throws MalformedURLException {
        URL url = UrlOverride.getOverrideUrl();

        if (url != null) {
            return url;
        }

        return new URL(getZoneUrl(zone, testMode));
    }

    private static String getZoneUrl(ClientConfig zone, boolean testMode) {
        if (ClientConfig.ZONE_ONE.equals(zone)) {
            return zoneOneUrl;
        } else if (ClientConfig.ZONE_TWO.equals(zone)) {
            return zoneTwoUrl;
        }

        // testMode matters only here, because ZONE_ONE and ZONE_TWO return their URLs whatever its
        // value.
        return testMode ? testModeUrl : defaultUrl;
    }
}
