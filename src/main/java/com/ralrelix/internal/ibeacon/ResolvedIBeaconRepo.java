/*
 * Holds a named cache of BeaconRegion arrays, created with 12 hours given in seconds (43200). Keys
 * combine a sighting's UUID, major and minor, in the same form SightingCache uses.
 */
package com.ralrelix.internal.ibeacon;

import com.ralrelix.protocol.ibeacon.BeaconRegion;
import com.ralrelix.proximity.core.cache.ExpiringRepository;

import java.util.concurrent.TimeUnit;

public final class ResolvedIBeaconRepo {
  ExpiringRepository<BeaconRegion[]> regionCache = new ExpiringRepository<BeaconRegion[]>(BeaconRegion[].class,
      TimeUnit.HOURS.toSeconds(12L), "Resolved_IBeacon_Repo");

  static String sightingKey(SightingiBeacon sighting) {
    return new StringBuilder().append(sighting.getUuid()).append("_").append(sighting.getMajor()).append("_")
        .append(sighting.getMinor()).toString();
  }
}
