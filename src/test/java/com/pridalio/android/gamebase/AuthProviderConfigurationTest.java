/*
 * Builds AuthProviderConfiguration objects from small maps and checks three of its lookups: the
 * client-id map taken from a list of entries, the merge of the console's additional JSON with the
 * game's own info, and the conversion of login web view colours.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lookups the providers make in their launching console settings. */
@RunWith(RobolectricTestRunner.class)
public class AuthProviderConfigurationTest {

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key, and a non-String key throws ClassCastException.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static AuthProviderConfiguration configuration(Map<String, Object> idP) {
        // The provider name and the SDK map are the same in every case, so only the IdP map
        // varies.
        return new AuthProviderConfiguration("line", map("appName", "cabal"), idP, null);
    }

    @Test
    public void clientIdMapSkipsEntriesWithoutKeyOrClientIdAndLaterOnesWin() {
        // Trace: jp-1 goes under JAPAN, the empty region and the empty clientId are skipped, then
        // jp-2 replaces jp-1, which leaves a single entry.
        AuthProviderConfiguration configuration = configuration(map("channels", Arrays.asList(
                map("region", "JAPAN", "clientId", "jp-1"),
                map("region", "", "clientId", "none"),
                map("region", "THAILAND", "clientId", ""),
                map("region", "JAPAN", "clientId", "jp-2"))));

        assertEquals(map("JAPAN", "jp-2"), configuration.getClientIdMap("channels", "region"));
        // A list key that is absent gives an empty map, not null.
        assertTrue(configuration.getClientIdMap("regions", "region").isEmpty());
    }

    @Test
    public void additionalInfoMergesWithTheGamesOwnBothWays() {
        AuthProviderConfiguration configuration = configuration(map("additional", "{\"scope\":\"console\",\"a\":1}"));
        configuration.setUserAdditionalInfo(map("scope", "game", "b", 2));

        // When both sides set scope, getCombinedInfo keeps the console value and
        // getCombinedInfoReversed keeps the game's; a key only one side has appears in both
        // merges.
        assertEquals("console", configuration.getCombinedInfo().get("scope"));
        assertEquals("game", configuration.getCombinedInfoReversed().get("scope"));
        assertEquals(2, configuration.getCombinedInfo().get("b"));
        assertEquals(1, configuration.getCombinedInfoReversed().get("a"));

        // Broken console JSON counts as none: the game's own info still comes through.
        AuthProviderConfiguration broken = configuration(map("additional", "{not json"));
        broken.setUserAdditionalInfo(map("scope", "game"));
        // getAdditionalInfo reads only the console JSON, so broken JSON gives an empty map.
        assertTrue(broken.getAdditionalInfo().isEmpty());
        assertEquals("game", broken.getCombinedInfo().get("scope"));
    }

    @Test
    public void loginWebViewColoursBecomeAndroidArgb() {
        AuthProviderConfiguration configuration = configuration(map("loginWebView",
                map("title", "Login", "titleBgColor", "#1A2B3C", "titleTextColor", "1A2B3C80")));

        // Six hex digits get FF as alpha in front; eight digits are read with the alpha last, and
        // it moves to the front, so 1A2B3C80 becomes #801A2B3C, with a # added.
        assertEquals("#FF1A2B3C", configuration.getTitleBgColor());
        assertEquals("#801A2B3C", configuration.getTitleTextColor());
        // A three-digit colour is left as it is.
        assertEquals("#ABC", configuration(map("loginWebView", map("titleBgColor", "#ABC"))).getTitleBgColor());
        // With no loginWebView setting the colour is null.
        assertNull(configuration(map()).getTitleBgColor());
    }
}
