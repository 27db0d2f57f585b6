/*
 * Shows that a null set of aged beacon ids reads back as an empty set, and that with no aged ids
 * the valid beacon ids are exactly the ids set.
 */
package com.ralrelix.internal.places;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Collections;

public class InternalPlaceTest {
    @Test
    public void agedBeaconIdsSetToNullReadAsEmptyAndTakeNewIds() {
        InternalPlace place = new InternalPlace();
        place.setAgedBeaconIds(null);
        assertEquals(0, place.getAgedBeaconIds().size());
        place.setBeaconIds(Collections.singleton("b1"));
        assertEquals(Collections.singleton("b1"), place.validBeaconIds());
    }
}
