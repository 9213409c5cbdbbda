/*
 * Checks ContactUrlHelper in two ways. canRequestContactUrl should be true only for the service
 * type "GAMEBASE" with a non-empty user id and a non-null token. buildContactParams should turn
 * system info and a contact configuration into encoded query parameters. The second test sets up
 * GamebaseSystemInfo under Robolectric first, so the parameters have an app context, a language
 * and a configuration to read.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.contact.ContactConfiguration;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The customer service page: when it gets a ticket and which query parameters it gets. */
@RunWith(RobolectricTestRunner.class)
public class ContactUrlHelperTest {

    @Test
    public void ticketOnlyForPlatformPagesAndLoggedInUsers() {
        ContactUrlHelper h = ContactUrlHelper.INSTANCE;
        assertTrue(h.canRequestContactUrl("GAMEBASE", "user", "token"));
        // A lowercase "custom" type is refused here, just like an empty or null type.
        assertFalse(h.canRequestContactUrl("custom", "user", "token"));
        assertFalse(h.canRequestContactUrl("", "user", "token"));
        assertFalse(h.canRequestContactUrl(null, "user", "token"));
        // An empty user id is refused just like a missing token.
        assertFalse(h.canRequestContactUrl("GAMEBASE", "", "token"));
        assertFalse(h.canRequestContactUrl("GAMEBASE", "user", null));
    }

    @Test
    public void paramsAreEncodedAndOptionalOnesLeftOut() {
        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
        info.initialize(RuntimeEnvironment.getApplication(), new GamebaseLanguage());
        info.setConfiguration(GamebaseConfiguration.newBuilder("app", "1.0 beta", "GG").build());

        ContactConfiguration configuration = ContactConfiguration.Companion.newBuilder()
                .setExtraData(Collections.singletonMap("k", (Object) "v w")).build();
        Map<String, String> params = ContactUrlHelper.INSTANCE.buildContactParams("CUSTOM", info, configuration);
        assertEquals("GG", params.get("storeCode"));
        // The space in "1.0 beta" must come out encoded, and either + or %20 passes.
        assertTrue(params.get("clientVersion"), params.get("clientVersion").matches("1\\.0(\\+|%20)beta"));
        assertEquals("CUSTOM", params.get("csType"));
        String extra = params.get("extraData");
        // The extra data map goes in as encoded JSON text. It must start with an encoded brace and
        // hold no raw brace or space.
        assertTrue(extra, extra.startsWith("%7B") && !extra.contains("{") && !extra.contains(" "));
        // A percent sign that starts no escape is encoded like any other character.
        ContactConfiguration percent = ContactConfiguration.Companion.newBuilder()
                .setExtraData(Collections.singletonMap("k", (Object) "50%")).build();
        assertTrue(ContactUrlHelper.INSTANCE.buildContactParams("CUSTOM", info, percent).get("extraData").contains("50%25"));

        // With no service type and no configuration, csType and extraData are left out, while
        // system fields such as osCode stay.
        Map<String, String> bare = ContactUrlHelper.INSTANCE.buildContactParams(null, info, null);
        assertFalse(bare.containsKey("csType"));
        assertFalse(bare.containsKey("extraData"));
        assertTrue(bare.containsKey("osCode"));
        assertTrue(bare.containsKey("displayLanguage"));
    }
}
