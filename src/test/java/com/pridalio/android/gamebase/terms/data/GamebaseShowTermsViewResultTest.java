/*
 * Checks that GamebaseShowTermsViewResult.from reads the JSON text of a GamebaseDataContainer into
 * the opened flag and an optional push configuration. It returns null when the container, its text
 * or its JSON is missing or unreadable.
 */
package com.pridalio.android.gamebase.terms.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The result that showTermsView hands the game in its data container. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseShowTermsViewResultTest {

    @Test
    public void readsOpenedFlagAndPushChoices() {
        // The push flags are read from the nested pushConfiguration object as given, a false value
        // included. The agreePush field is present, but no test checks it.
        GamebaseShowTermsViewResult result = GamebaseShowTermsViewResult.from(new GamebaseDataContainer(
                "{\"isTermsUIOpened\":true,\"agreePush\":\"A_N\",\"pushConfiguration\":"
                        + "{\"pushEnabled\":true,\"adAgreement\":true,\"adAgreementNight\":false}}"));
        assertTrue(result.isTermsUIOpened);
        assertTrue(result.pushConfiguration.pushEnabled);
        assertTrue(result.pushConfiguration.adAgreement);
        assertFalse(result.pushConfiguration.adAgreementNight);

        // A reply with only the opened flag still builds a result, with pushConfiguration left
        // null.
        GamebaseShowTermsViewResult closed = GamebaseShowTermsViewResult.from(
                new GamebaseDataContainer("{\"isTermsUIOpened\":false}"));
        assertFalse(closed.isTermsUIOpened);
        assertNull(closed.pushConfiguration);
    }

    @Test
    public void missingEmptyOrBrokenContainerGivesNoResult() {
        // Four inputs must give null: no container, null text, empty text and JSON that does not
        // parse.
        assertNull(GamebaseShowTermsViewResult.from(null));
        assertNull(GamebaseShowTermsViewResult.from(new GamebaseDataContainer(null)));
        assertNull(GamebaseShowTermsViewResult.from(new GamebaseDataContainer("")));
        assertNull(GamebaseShowTermsViewResult.from(new GamebaseDataContainer("{broken")));
    }
}
