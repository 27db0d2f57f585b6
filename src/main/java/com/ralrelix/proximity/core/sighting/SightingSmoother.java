package com.ralrelix.proximity.core.sighting;

import com.ralrelix.android.util.Clock;
import com.ralrelix.internal.persistance.ProximitySettings;

import java.util.ArrayList;
import java.util.List;

/**
 * sighting smoother
 *
 */
public final class SightingSmoother {

	/**
	 * Distances here are in millimetres: -25000 is -25 m. CONNECTION_TIMEOUT is in milliseconds of
	 * the injected clock.
	 */
	static int MAX_DISTANCE_FLUCTUATION_mm = 5000;
	static int MAX_CONSECUTIVE_FLUCTUATIONS = 3;
	static int INVALID_SIGNAL = -25000;
	static int CONNECTION_TIMEOUT = 2000;
	
	protected final class TimestampedValue {
		public int value;
		public long timestamp;

		public TimestampedValue(int value, long timestamp) {
			this.value = value;
			this.timestamp = timestamp;
		}
	}

	private List<Integer> history;
	private List<TimestampedValue> recentSightings;
	private Integer smoothedValue;
	private Clock clock;
	private ProximitySettings settings;
	private int outlierCount;

	/**
	 * Instantiates a new sighting smoother.
	 *
	 * @param clock the clock
	 * @param settings the settings
	 */
	public SightingSmoother(Clock clock, ProximitySettings settings) {
		this.clock = clock;
		this.settings = settings;
		outlierCount = 0;
		recentSightings = new ArrayList<TimestampedValue>();
		history = new ArrayList<Integer>();
	}

	/**
	 * smooth
	 *
	 * @param val the distance in meters
	 * @return the smoothed distance in meters
	 */
	public synchronized Integer smooth(int val) {
		// Metres become millimetres, for example -30 m becomes -30000 mm.
		int distance_mm = val * 1000;
		Integer smoothedDistance = null;

		/*
		 * If receive "invalid signal" that is when the Distance is -25 meters
		 * or more, smooth with the last sighting UNLESS there is no last
		 * sighting, then return null
		 */
		if (distance_mm >= INVALID_SIGNAL) {
			// For example, -20 m is -20000 mm, which is at least -25000, so it counts as invalid.
			// The last smoothed value is returned and no state changes.
			if (smoothedValue != null) {
				smoothedDistance = smoothedValue / 1000;
			} else {
				smoothedDistance = null;
			}
		} else {
			long now = clock.now();
			   
			if (recentSightings.size() > 0) {
                // A gap of 2000 ms or more since the last reading drops all state. The new reading
                // is then handled as a first read.
                TimestampedValue lastSighting = recentSightings.get(recentSightings.size() - 1);
                /*
                 * If it's been longer than the connection timeout since we last
                 * received a sighting, reset all the states
                 */
                if (clock.now() - lastSighting.timestamp >= CONNECTION_TIMEOUT) {
                    smoothedValue = null;
                    history.clear();
                    recentSightings.clear();
                    outlierCount = 0;
                } else {
                    /*
                     * If we're still connected, and have too many things in our
                     * history, remove the oldest
                     */
                    if (recentSightings.size() >= settings.getSmoothingWindowSize()) {
                        // Trimming happens before the add, so each list stays at about the
                        // smoothing window size.
                        recentSightings.remove(0);
                    }
                    if (history.size() >= settings.getSmoothingWindowSize()) {
                        history.remove(0);
                    }
                }
            }
            /*
             * Add the newest value to the end of the list
             */
			recentSightings.add(new TimestampedValue(distance_mm, now));
			/*
			 * Easiest way to handle the first read
			 */
			if (recentSightings.size() == 1) {
				// The first reading is taken as it is. Metres come from integer division, which
				// truncates toward zero.
				history.add(distance_mm);
				smoothedValue = distance_mm;
				smoothedDistance = smoothedValue / 1000;
				return smoothedDistance;
			}

			/*
			 * If the current value is close to our smoothed value, then add it to the end of our history
			 */
			if (Math.abs(smoothedValue - distance_mm) < MAX_DISTANCE_FLUCTUATION_mm) {
				// A reading less than 5000 mm away from the smoothed value is accepted and ends
				// any outlier streak.
				history.add(distance_mm);
				smoothedValue = distance_mm;
				outlierCount = 0;
			} else {
				outlierCount++;
				/*
				 * If the number of consecutive outliers is higher than our
				 * allowed threshold
				 * Set the current timestamped value into the smoothed history
				 */
				if (outlierCount >= MAX_CONSECUTIVE_FLUCTUATIONS) {
					// On the third consecutive outlier the new level is adopted. The history
					// entries matching the last four readings are overwritten with the raw values,
					// so the average jumps to the new level.
					outlierCount = 0;
					smoothedValue = distance_mm;
					history.add(distance_mm);
					int lastRecentSightingIndex = recentSightings.size() - 1;
					int startIndex = lastRecentSightingIndex - MAX_CONSECUTIVE_FLUCTUATIONS;
					if (startIndex < 0) {
						startIndex = 0;
					}
					/*
					 * Set the values of the history to these outliers
					 */
					for (int i = startIndex; i <= lastRecentSightingIndex; i++) {
						history.set(i, recentSightings.get(i).value);
					}
				}
				/*
				 * Add the previous smoothed value as long as we havent hit our
				 * streak threshold of different values
				 */
				else {
					// Below the threshold, an outlier is recorded as the previous smoothed value,
					// which keeps the average steady.
					history.add(smoothedValue);
				}
			}

			int average = 0;
			for (Integer value : history) {
				average += value;
			}
			// The average is in mm and then truncated to metres. For example, history -40000 and
			// -42000 gives -41000, which is -41.
			average /= history.size();
			smoothedDistance = average / 1000;

			
		}
		return smoothedDistance;		
	}
}
