/*
 * Runs on the manager's executor and keeps a sighting only if it is new or comes late enough after
 * the cached one. A kept sighting replaces the cache entry, joins the upload queue and reschedules
 * the upload job.
 */
package com.ralrelix.internal.ibeacon;

import com.ralrelix.internal.persistance.ConfigurationStore;

import java.util.Date;

final class SightingCacheUpdater implements Runnable
{
	final SightingManager manager;
	final SightingiBeacon sighting;

	SightingCacheUpdater(SightingManager sightingManager, SightingiBeacon sightingiBeacon)
	{
		this.manager = sightingManager;
		this.sighting = sightingiBeacon;
	}
	
  @Override
  public void run() {
    boolean shouldStoreSighting = false;
    SightingManager sightingManager = this.manager;
    SightingCache sightingCache = sightingManager.sightingCache;
    String key = SightingCache.sightingKey(sighting);
    SightingiBeacon lastSighting = sightingCache.sightingMap.get(key);
    if (lastSighting != null) {
      boolean isEnoughTimePassed = false;

      if (lastSighting.getDate() != null) {
        // Adds the configured interval, or the default when it is unset, to the cached sighting's
        // time.
        Long intervalEnd = ConfigurationStore.valueOrDefault(sightingCache.store.getConfiguration()
            .getThirdPartySightingIntervalInMillis(),
            ConfigurationStore.DEFAULT_THIRD_PARTY_SIGHTING_INTERVAL) + lastSighting.getDate().getTime();
        // With a 60000 ms interval, a repeat at exactly +60000 ms is dropped and one at +60001 ms
        // is kept. A missing date on either sighting drops it.
        isEnoughTimePassed = sighting.getDate() != null ? sighting.getDate().after(new Date(intervalEnd)) : false;
      }

      if (isEnoughTimePassed) {
        sightingCache.sightingMap.put(SightingCache.sightingKey(sighting), sighting);
        shouldStoreSighting = true;
      }
    } else {
      // The first sighting of a beacon is always kept.
      sightingCache.sightingMap.put(key, sighting);
      shouldStoreSighting = true;
    }

    if (shouldStoreSighting) {
      sightingManager.sightingQueue.add(sighting);
      sightingManager.uploadJob.onRetry();
    }
  }
}
