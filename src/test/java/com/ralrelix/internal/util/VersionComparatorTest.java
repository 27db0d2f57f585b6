/*
 * Fixes the rules of compareVersions. Parts are compared as numbers, so 10 beats 6. A part's
 * number decides before its letter, so 2.10b is after 2.9a, and the letter settles equal numbers.
 * A missing part counts as zero: 1.2 equals 1.2.0 and is before 1.2.1.
 */
package com.ralrelix.internal.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionComparatorTest {
    @Test
    public void comparesPartsNumericallyWithLettersAndUnequalLengths() {
        assertEquals(1, (int) VersionComparator.compareVersions("1.10", "1.6"));
        assertEquals(-1, (int) VersionComparator.compareVersions("1.6", "1.10"));
        assertEquals(1, (int) VersionComparator.compareVersions("2.10b", "2.9a"));
        assertEquals(-1, (int) VersionComparator.compareVersions("1.2a", "1.2b"));
        assertEquals(0, (int) VersionComparator.compareVersions("1.2", "1.2.0"));
        assertEquals(-1, (int) VersionComparator.compareVersions("1.2", "1.2.1"));
    }
}
