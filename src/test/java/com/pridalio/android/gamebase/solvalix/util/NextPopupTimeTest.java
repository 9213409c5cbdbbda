/*
 * Checks the hide-until times the hide-manager functions keep for each notice type in the
 * repository, and when they let an id show again. Each test starts from a repository built over
 * preferences set up for the Robolectric application. A test either writes times through the
 * functions or writes raw preference strings, then asks shouldShowId or reads the stored map back.
 * The cases are: a future time hides and a past or absent time does not; types are kept apart;
 * stored times are cut down to the server's ids; the old disabled-id list is migrated; and
 * unreadable stored text hides nothing.
 */
package com.pridalio.android.gamebase.solvalix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.solvalix.repository.SolvaLixRepository;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.solvalix.data.SolvaLixType;

import common.NextPopupTimeInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When an image notice hidden by the user may show again, per notice type. */
@RunWith(RobolectricTestRunner.class)
public class NextPopupTimeTest {

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000). It serves as the future offset
     * in the tests and as the hide span the migration adds.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private SolvaLixRepository repository;

    @Before
    public void setUp() {
        // Preferences are set up before the repository is built, because the tests write
        // preference keys directly and expect the repository to read them back.
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication());
        repository = new SolvaLixRepository();
    }

    @Test
    public void noticeHiddenUntilItsNextTimeAndOnlyForItsType() {
        // Id 1 is hidden until a day from now and id 2 until one millisecond ago. Id 3 has no time
        // at all, so only id 1 should stay hidden.
        long now = System.currentTimeMillis();
        SolvaLixHideManagerKtKt.addNextPopupTime(SolvaLixType.POPUP, new NextPopupTimeInfo(1L, now + DAY), repository);
        SolvaLixHideManagerKtKt.addNextPopupTime(SolvaLixType.POPUP, new NextPopupTimeInfo(2L, now - 1), repository);
        SolvaLixHideManagerKtKt.addNextPopupTime(SolvaLixType.POPUP, new NextPopupTimeInfo(3L, null), repository);

        assertFalse(SolvaLixHideManagerKtKt.shouldShowId(SolvaLixType.POPUP, 1L, repository));
        assertTrue(SolvaLixHideManagerKtKt.shouldShowId(SolvaLixType.POPUP, 2L, repository));
        assertTrue("no time sent: not hidden", SolvaLixHideManagerKtKt.shouldShowId(SolvaLixType.POPUP, 3L, repository));
        // Id 1 has a time only under POPUP, so asking under ROLLING finds nothing and shows it.
        assertTrue("other type keeps its own times", SolvaLixHideManagerKtKt.shouldShowId(SolvaLixType.ROLLING, 1L, repository));
    }

    @Test
    public void updateKeepsOnlyServerIdsStillInTheFuture() {
        long now = System.currentTimeMillis();
        // Stored times: id 1 has already passed, and ids 2 and 3 are a day ahead. The server list
        // holds ids 1 and 2. Id 1 drops because its time has passed, and id 3 drops because the
        // server no longer lists it, which leaves only id 2.
        Map<Long, Long> saved = new HashMap<>();
        saved.put(1L, now - 1);
        saved.put(2L, now + DAY);
        saved.put(3L, now + DAY);
        repository.saveNextTimeIdMap(SolvaLixType.ROLLING, saved);

        Map<Long, Long> kept = SolvaLixHideManagerKtKt.updateLocalNextTimeData(
                SolvaLixType.ROLLING, Arrays.asList(1L, 2L), repository);
        assertEquals(1, kept.size());
        assertEquals(Long.valueOf(now + DAY), kept.get(2L));
        // The pruned map is also saved, so reading the type back gives the same map that was
        // returned.
        assertEquals(kept, repository.getTypeNextTimeMap(SolvaLixType.ROLLING));
    }

    @Test
    public void oldHiddenIdsMigrateOnceToPopupTimesADayLater() {
        // The old list holds id 7, hidden at 1000 ms with a 24-hour hide type. Migration turns
        // this into a POPUP time of 1000 + DAY and clears the old list.
        PreferencesUtil.putString("gamebase.solvalix.disable.id.list",
                "{\"hideIdList\":[{\"id\":7,\"hideTimeMs\":1000,\"hideType\":\"HIDE_24_HOURS\"}]}");
        SolvaLixHideManagerKtKt.migrateToNewFormat(repository);
        assertEquals(Long.valueOf(1000 + DAY), repository.getTypeNextTimeMap(SolvaLixType.POPUP).get(7L));
        assertFalse(repository.hasDisabledIds());

        // A bare array of ids is hidden for a day from now.
        PreferencesUtil.putString("gamebase.solvalix.disable.id.list", "[8]");
        // Migration runs again once the old key is written anew, here as a bare id array. Id 8
        // then counts as hidden because it gets a day from now.
        SolvaLixHideManagerKtKt.migrateToNewFormat(repository);
        assertFalse(SolvaLixHideManagerKtKt.shouldShowId(SolvaLixType.POPUP, 8L, repository));
    }

    @Test
    public void unreadableStoredTimesShowEverything() {
        // The stored value is not valid JSON, so reading it yields an empty map and no id is
        // hidden.
        PreferencesUtil.putString("gamebase.solvalix.next.show.time.id.list", "{oops");
        assertTrue(SolvaLixHideManagerKtKt.shouldShowId(SolvaLixType.POPUP, 1L, repository));
        assertTrue(repository.getTypeNextTimeMap(SolvaLixType.POPUP).isEmpty());
    }
}
