/*
 * Checks that AgreeDbHelper on "agree.db" reads 0 before anything is set. A value written with
 * setAgreeTerms is read back by a new helper on the same file after the first is closed, so it is
 * kept in the database and not only in the helper.
 */
package com.dorvira.cabal.androidtv;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgreeDbHelperTest {
    @Test
    public void consentStartsUnsetAndIsKeptAcrossHelpers() {
        AgreeDbHelper db = new AgreeDbHelper(RuntimeEnvironment.getApplication(), "agree.db", null, 1);
        assertEquals(0, db.getAgreeTerms());
        db.setAgreeTerms(1);
        db.close();

        AgreeDbHelper reopened = new AgreeDbHelper(RuntimeEnvironment.getApplication(), "agree.db", null, 1);
        assertEquals(1, reopened.getAgreeTerms());
        reopened.close();
    }
}
