/*
 * Keeps the latest accepted sighting for each beacon in a concurrent map, keyed by UUID, major and
 * minor. It also holds the configuration store from which SightingCacheUpdater reads the throttle
 * interval.
 */
package com.ralrelix.internal.ibeacon;

import com.ralrelix.internal.persistance.ConfigurationStore;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.proximity.core.sighting.SightingHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SightingCache {
  private static final Logger LOG = LoggerFactory.getLogger(SightingHandler.class.getName());
  ConfigurationStore store;
  Map<String, SightingiBeacon> sightingMap;

  public SightingCache(ConfigurationStore store) {
    this.store = store;
    this.sightingMap = new ConcurrentHashMap<String, SightingiBeacon>();
  }

  /**
   * Joins the three fields with underscores. For example, major 1 and minor 2 give the UUID
   * followed by "_1_2".
   */
  static String sightingKey(SightingiBeacon sighting) {
    return new StringBuilder().append(sighting.getUuid()).append("_").append(sighting.getMajor()).append("_")
        .append(sighting.getMinor()).toString();
  }
}
