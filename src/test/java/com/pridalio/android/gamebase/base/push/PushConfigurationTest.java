/*
 * PushConfiguration.from reads the comma-separated agreePush value from a GamebaseDataContainer
 * and turns on one flag per agreed kind. A missing or null agreePush, unreadable JSON or a null
 * container each give null. An empty list gives an object with every flag off.
 */
package com.pridalio.android.gamebase.base.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushConfigurationTest {

    private static PushConfiguration parse(String json) {
        return PushConfiguration.from(new GamebaseDataContainer(json));
    }

    @Test
    public void termsAgreePushListTurnsOnTheAgreedKinds() {
        // push and ad turn on their two flags and leave the night flag off.
        PushConfiguration config = parse("{\"agreePush\":\"push,ad\"}");
        assertTrue(config.pushEnabled);
        assertTrue(config.adAgreement);
        assertFalse(config.adAgreementNight);
    }

    @Test
    public void kindsIgnoreCaseSpacesAndNightAliases() {
        // Entries are trimmed and matched ignoring case, and night turns on the night ad flag
        // without the daytime one.
        PushConfiguration night = parse("{\"agreePush\":\" PUSH , Night \"}");
        assertTrue(night.pushEnabled);
        assertFalse(night.adAgreement);
        assertTrue(night.adAgreementNight);

        // ad_night is a second name for the same night flag.
        assertTrue(parse("{\"agreePush\":\"ad_night\"}").adAgreementNight);

        PushConfiguration none = parse("{\"agreePush\":\"\"}");
        assertFalse(none.pushEnabled);
        assertFalse(none.adAgreement);
        assertFalse(none.adAgreementNight);
    }

    @Test
    public void missingOrUnreadableAgreePushGivesNull() {
        assertNull(parse("{\"other\":1}"));
        assertNull(parse("{\"agreePush\":null}"));
        assertNull(parse("not json"));
        assertNull(PushConfiguration.from(null));
    }
}
