/*
 * Traces one estimator through a series of readings. Each payload keeps its own series, outliers
 * are held back until the third in a row, invalid readings repeat the last level, and a time gap
 * starts the series again. The clock reads the test's now field, so time moves only when the test
 * changes it.
 */
package com.ralrelix.proximity.core.sighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralrelix.android.util.Clock;
import com.ralrelix.internal.persistance.ProximitySettings;

import org.junit.Test;

import java.util.TimeZone;

public class DistanceEstimatorImplTest {
    /**
     * Read by the clock below; changing it is the only way time passes for the estimator.
     */
    private long now = 1000;

    @Test
    public void smoothsEachPayloadHoldingOutliersUntilTheThirdAndResetsAfterAGap() {
        DistanceEstimatorImpl estimator = new DistanceEstimatorImpl(new Clock() {
            @Override
            public long now() {
                return now;
            }

            @Override
            public TimeZone timeZone() {
                return TimeZone.getDefault();
            }
        }, new ProximitySettings());
        assertNull(estimator.estimateDistance(-20, "A"));        // invalid before any reading
        assertEquals(-60, (int) estimator.estimateDistance(-60, "A"));
        // Given -62 after -60, the result is -61, halfway between them.
        assertEquals(-61, (int) estimator.estimateDistance(-62, "A"));
        assertEquals(-40, (int) estimator.estimateDistance(-40, "B"));   // its own series
        assertEquals(-61, (int) estimator.estimateDistance(-80, "A"));   // outliers held
        assertEquals(-61, (int) estimator.estimateDistance(-80, "A"));
        assertEquals(-72, (int) estimator.estimateDistance(-80, "A"));   // the third adopted
        assertEquals(-80, (int) estimator.estimateDistance(-20, "A"));   // invalid: the last level
        // Moves time 2000 ms forward, which the last reading treats as a gap.
        now += 2000;
        assertEquals(-50, (int) estimator.estimateDistance(-50, "A"));   // a gap resets
    }
}
