/*
 * Each assertion compares one version against version text. The cases cover numeric parts, missing
 * parts counted as zero, leading zeros and rejected text, and for the resource comparer,
 * pre-release labels and the build number that follows them.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pridalio.android.gamebase.resource.VersionKt;

import org.junit.Test;

/** Both version comparisons: the SDK's strict one and the resource one with pre-release parts. */
public class VersionTest {

    @Test
    public void sdkVersionComparesPartsNumericallyWithMissingPartsAsZero() {
        // 1.10 is newer than 1.9 because 10 and 9 are compared as numbers; text order would rank
        // them the other way.
        Version v = new Version("1.10");
        assertTrue(v.isNewerThan("1.9"));
        assertTrue(v.isOlderThan("1.10.1"));
        // 1.10 equals 1.10.0 because the missing third part counts as 0.
        assertTrue(v.equalsVersion("1.10.0"));
        assertTrue(v.isNewerOrEqual("1.10"));
        // Leading zeros are read as numbers, so 01.10 equals 1.10.
        assertTrue(v.isOlderOrEqual("01.10"));
        assertFalse(v.isNewerThan("2"));
    }

    @Test
    public void sdkVersionRejectsNullAndMalformedText() {
        // The constructor refuses each of these: null, empty text, an empty part on either side of
        // a dot, and a hyphen suffix.
        for (String bad : new String[] {null, "", "1.", ".1", "1.2-beta"}) {
            try {
                new Version(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
                // rejected as the comment says
            }
        }
    }

    @Test
    public void resourceVersionRanksReleaseAbovePreReleaseAndComparesBuilds() {
        assertTrue(VersionKt.isVersionAtLeast("1.10", "1.9"));
        assertFalse(VersionKt.isVersionAtLeast("1.9", "1.10"));
        assertTrue(VersionKt.isVersionAtLeast("2", "2.0.0"));
        // A release ranks above its own pre-release, and alpha ranks below beta.
        assertTrue(VersionKt.isVersionAtLeast("1.0.0", "1.0.0-beta"));
        assertFalse(VersionKt.isVersionAtLeast("1.0.0-alpha", "1.0.0-beta"));
        // The number after the label is also compared as a number, so 45 beats 9.
        assertTrue(VersionKt.isVersionAtLeast("1.2.3-beta-45", "1.2.3-beta-9"));
        assertFalse(VersionKt.isVersionAtLeast("1.2.3-beta-9", "1.2.3-beta-45"));

        // The resource Version also zero-fills, so 2, 2.0 and 2.0.0 are equal and compare as 0.
        com.pridalio.android.gamebase.resource.Version two = new com.pridalio.android.gamebase.resource.Version("2");
        assertEquals(two, new com.pridalio.android.gamebase.resource.Version("2.0.0"));
        assertEquals(0, two.compareTo(new com.pridalio.android.gamebase.resource.Version("2.0")));
    }
}
