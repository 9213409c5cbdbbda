/*
 * Checks GamebaseCore.buildServerUrls: with no server URL or an empty one it returns the very list
 * it was given, as assertSame shows, and with a URL it returns a one-element list of that URL.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A server URL set in the configuration replaces the list from the system info. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseCoreServerUrlsTest {

    @Test
    public void configuredUrlReplacesSystemListOtherwiseSystemListIsKept() {
        List<String> fromSystem = Arrays.asList("ws://127.0.0.1:1", "ws://127.0.0.1:2");

        // One builder is reused, and its mServerUrl field is written directly before each build to
        // try each case.
        GamebaseConfiguration.Builder builder = GamebaseConfiguration.newBuilder("app", "1.0", "GG");
        GamebaseConfiguration plain = builder.build();
        assertSame(fromSystem, GamebaseCore.INSTANCE.buildServerUrls(plain, fromSystem));

        builder.mServerUrl = "";
        assertSame(fromSystem, GamebaseCore.INSTANCE.buildServerUrls(builder.build(), fromSystem));

        builder.mServerUrl = "ws://127.0.0.1:9";
        assertEquals(Collections.singletonList("ws://127.0.0.1:9"),
                GamebaseCore.INSTANCE.buildServerUrls(builder.build(), fromSystem));
    }
}
