/*
 * Checks localized string tables, the loaders for each source type, and the lookup order in
 * GamebaseLanguage. Containers are built from JSON keyed by language code and merged in list
 * order. Loaders report success, null or the raw text by source. GamebaseLanguage loads several
 * sources, skips any that fail, and looks a key up through the display, device, default and
 * English tables, falling back to the key itself.
 */
package localization.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Localized string tables: parsing, merging, and the language fallback of GamebaseLanguage. */
@RunWith(RobolectricTestRunner.class)
public class LocalizedStringsTest {

    /**
     * BUNDLED has en with ok and cancel, and ko-KR with ok only. USER uses "EN" to override ok and
     * "ko-kr" to add a key named only, so the merge and case rules can both be seen.
     */
    private static final String BUNDLED =
            "{\"en\":{\"ok\":\"OK\",\"cancel\":\"Cancel\"},\"ko-KR\":{\"ok\":\"\\uD655\\uC778\"}}";
    private static final String USER = "{\"EN\":{\"ok\":\"Okay\"},\"ko-kr\":{\"only\":\"K\"}}";

    @Test
    public void containerLowercasesCodesAndLaterSourcesWin() {
        // USER is merged after BUNDLED, so its ok replaces the English one, while cancel remains
        // from BUNDLED.
        LocalizedStringContainerImpl merged = new LocalizedStringContainerImpl(Arrays.asList(
                new LocalizedStringContainerImpl(BUNDLED), new LocalizedStringContainerImpl(USER)));

        // Language codes are stored in lower case and looked up without regard to case.
        assertTrue(merged.hasLanguage("KO-kr"));
        assertEquals("Okay", merged.getLanguageTable("en").getLocalizedString("ok"));
        assertEquals("Cancel", merged.getLanguageTable("en").getLocalizedString("cancel"));
        assertEquals("\uD655\uC778", merged.getLanguageTable("ko-KR").getLocalizedString("ok"));
        assertEquals("K", merged.getLanguageTable("ko-kr").getLocalizedString("only"));

        // Languages without the key are left out of the per-key map.
        assertEquals(1, merged.getLocalizedStrings("cancel").size());
        assertEquals("Cancel", merged.getLocalizedStrings("cancel").get("en"));
    }

    @Test
    public void unknownLanguageOrKeyGivesDefaultAndBadJsonGivesNoLanguages() {
        LocalizedStringContainerImpl c = new LocalizedStringContainerImpl(BUNDLED);
        // An unknown language or an unknown key gives "-", not null.
        assertEquals("-", c.getLanguageTable("fr").getLocalizedString("ok"));
        assertEquals("-", c.getLanguageTable("en").getLocalizedString("missing"));
        assertFalse(c.hasLanguage("fr"));
        // Text that is not JSON gives a container with no languages.
        assertTrue(new LocalizedStringContainerImpl("{not json").getLanguageCodes().isEmpty());
    }

    @Test
    public void loadersReturnNullForMissingSourcesAndRawReturnsItsText() {
        Application app = RuntimeEnvironment.getApplication();
        // The asset and file loaders report failure for names that do not exist.
        assertFalse(StringLoaderFactory.Companion.createLoader(GamebaseStringSourceType.ASSET)
                .loadWithResultBlocking(app, "Gamebase/none.json", false).isSuccess());
        assertFalse(StringLoaderFactory.Companion.createLoader(GamebaseStringSourceType.FILE)
                .loadWithResultBlocking(app, "nonexistentstrings.json", false).isSuccess());
        assertEquals(null, new AssetStringLoader().loadString(app, "Gamebase/none.json", false));
        // The raw loader treats its path argument as the text itself and returns it unchanged.
        assertEquals(BUNDLED, RawStringLoader.INSTANCE.loadString(app, BUNDLED, false));
    }

    @Test
    public void networkSourceGivesBodyOnSuccessAndNullOnErrorStatus() throws Exception {
        try (okhttp3.mockwebserver.MockWebServer server = new okhttp3.mockwebserver.MockWebServer()) {
            // The first reply is 200 with USER and the second is 404 with the same body. Loading
            // twice gives the body and then null.
            server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody(USER));
            server.enqueue(new okhttp3.mockwebserver.MockResponse().setResponseCode(404).setBody(USER));
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            String url = server.url("/localizedstring.json").toString();
            Application app = RuntimeEnvironment.getApplication();
            NetworkStringLoader loader = new NetworkStringLoader();
            assertEquals(USER, loader.loadString(app, url, false));
            assertEquals(null, loader.loadString(app, url, false));
        }
    }

    @Test
    public void languageSkipsFailedSourcesAndFallsBackDisplayDeviceDefaultEnglish() throws Exception {
        GamebaseLanguage language = new GamebaseLanguage();
        // Before any resource is loaded, a lookup returns the key unchanged.
        assertEquals("before loading the key itself comes back", "ok", language.getLocalizedStringValue("ok"));

        CountDownLatch done = new CountDownLatch(1);
        // The three sources are loaded in order. The missing asset fails and is skipped, and the
        // callback counts the latch down once loading ends.
        language.loadResource(RuntimeEnvironment.getApplication(), Arrays.asList(
                new Pair<>(GamebaseStringSourceType.RAW, BUNDLED),
                new Pair<>(GamebaseStringSourceType.ASSET, "Gamebase/none.json"),
                new Pair<>(GamebaseStringSourceType.RAW, USER)), () -> {
                    done.countDown();
                    return Unit.INSTANCE;
                });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(language.isFinishedLoadResource());

        // Neither "fr" nor "de" has a table. ok is therefore found in the default ko-KR table,
        // cancel only in English, and nokey nowhere, so the key itself comes back.
        language.setDeviceLanguageCodeFromLaunching("de");
        language.setDefaultLanguageCodeFromLaunching("ko-KR");
        language.setDisplayLanguageCode("fr");
        assertEquals("\uD655\uC778", language.getLocalizedStringValue("ok"));   // default (ko-KR)
        assertEquals("Cancel", language.getLocalizedStringValue("cancel"));     // then English
        assertEquals("nokey", language.getLocalizedStringValue("nokey"));       // the key itself

        // "EN" matches the en table regardless of case and gives USER's override of ok.
        language.setDisplayLanguageCode("EN");
        assertEquals("Okay", language.getLocalizedStringValue("ok"));
        assertEquals("K", language.getLocalizedStrings("ko-KR").getLocalizedString("only"));
    }
}
