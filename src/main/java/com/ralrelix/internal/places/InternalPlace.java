/*
 * Mutable place record holding identity fields, the beacons and geofences the device is currently
 * inside, and a timestamped map of beacon ids that is pruned of entries older than three days.
 * Reads of that map through getAgedBeaconIds or validBeaconIds first prune stale entries. The
 * methods that touch the map, apart from the prune itself, are synchronized on the instance. The
 * currently-in sets are unsynchronized and are recreated on add when null. status and isAtAnyFence
 * summarize those sets and treat null as empty.
 */
package com.ralrelix.internal.places;

import com.ralrelix.proguard.Keep;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a Place that can be entered and exited by beacons and geofences. This is an
 * extension of the basic place that is used internally. An InternalPlace object is created
 * from the ProtocolPlace.
 */
public class InternalPlace implements Keep {
    private String uuid;

    private String name;
    private String visitID;
    private String domain;
    private List<InternalAttribute> attributes;
    private Long id;
    private long entryTimeMillis;
    private long exitTimeMillis;
    private Set<Long> geofenceIdsCurrentlyIn;
    private Set<String> beaconIdsCurrentlyIn;
    private Set<Long> geofenceIds;
    private int entryDelayInSeconds;
    /**
     * Maps each beacon id to the millisecond time it was last recorded; entries older than
     * MAX_BEACON_AGE are dropped when the map is read.
     */
    private Map<String, Long> agedBeaconIds = new HashMap<String, Long>();
    /**
     * Three days in milliseconds: 1000*60*60*24*3 = 259,200,000, which fits in int arithmetic
     * before widening to long.
     */
    static final long MAX_BEACON_AGE = 1000 * 60 * 60 * 24 * 3;

    /**
     * Only the three id sets are created here; the entry delay defaults to zero, which the
     * delayed-event scheduler treats as no delay.
     */
    public InternalPlace() {
        geofenceIds =  new HashSet<Long>();
        beaconIdsCurrentlyIn = new HashSet<String>();
        geofenceIdsCurrentlyIn = new HashSet<Long>();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<InternalAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<InternalAttribute> attributes) {
        this.attributes = attributes;
    }

    public long getEntryTimeMillis() {
        return entryTimeMillis;
    }

    public void setEntryTimeMillis(long entryTime) {
        this.entryTimeMillis = entryTime;
    }

    public long getExitTimeMillis() {
        return exitTimeMillis;
    }

    public void setExitTimeMillis(long exitTime) {
        this.exitTimeMillis = exitTime;
    }

    public String getVisitID() {
        return visitID;
    }

    public void setVisitID(String visitID) {
        this.visitID = visitID;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Set<String> getBeaconIdsCurrentlyIn() {
        return beaconIdsCurrentlyIn;
    }

    public void setBeaconIdsCurrentlyIn(Set<String> beaconIdsCurrentlyIn) {
        this.beaconIdsCurrentlyIn = beaconIdsCurrentlyIn;
    }

    public int getEntryDelayInSeconds() {
        return entryDelayInSeconds;
    }

    public void setEntryDelayInSeconds(int entryDelayInSeconds) {
        this.entryDelayInSeconds = entryDelayInSeconds;
    }


    /**
     * Collects stale keys first and removes them after the loop, since removing from the map while
     * iterating its entry set would throw ConcurrentModificationException. The comparison is
     * strict: an entry stamped exactly three days ago stays, while one stamped three days and 1 ms
     * ago goes. The method is not synchronized itself, and the callers shown hold the instance
     * lock.
     */
    void cleanupOldBeaconIds() {
        Set<String> oldKeys = null;
        for (Map.Entry<String, Long> pair : agedBeaconIds.entrySet()) {
            if ( pair.getValue() < System.currentTimeMillis() - MAX_BEACON_AGE) {
                if (oldKeys == null)
                    oldKeys = new HashSet<String>();
                oldKeys.add(pair.getKey());
            }
        }
        if (oldKeys != null) {
            for (String key : oldKeys) {
                agedBeaconIds.remove(key);
            }
        }
    }

    /**
     * Adds or refreshes each given id with the current time; ids not in the set keep their old
     * stamps and age out normally.
     */
    public synchronized void setBeaconIds(Set<String> beaconIds) {
        for (String beaconId : beaconIds) {
            agedBeaconIds.put(beaconId, System.currentTimeMillis());
        }
    }

    /**
     * Stores the given map itself, so later pruning and adds change the caller's map. A null map
     * is allowed and stands for an empty one.
     */
    public synchronized void setAgedBeaconIds(Map<String, Long> agedBeaconIds) {
        this.agedBeaconIds = agedBeaconIds != null ? agedBeaconIds : new HashMap<String, Long>();
    }

    /**
     * Returns the live map after pruning, so callers see and can change this place's own entries.
     */
    public synchronized Map<String, Long> getAgedBeaconIds() {
        cleanupOldBeaconIds();
        return agedBeaconIds;
    }

    /**
     * The key set is a view of the map, so later adds and prunes show through it.
     */
    public synchronized Set<String> validBeaconIds() {
        cleanupOldBeaconIds();
        return agedBeaconIds.keySet();
    }

    public synchronized void addBeaconId(String beaconId) {
        if (agedBeaconIds == null) {
            agedBeaconIds = new HashMap<String, Long>();
        }
        agedBeaconIds.put(beaconId, System.currentTimeMillis());
    }

    /**
     * Lets a caller restore a known stamp; a timestamp older than three days is dropped on the
     * next read.
     */
    public synchronized void addBeaconId(String beaconId, long timestamp) {
        if (agedBeaconIds == null) {
            agedBeaconIds = new HashMap<String, Long>();
        }
        agedBeaconIds.put(beaconId, timestamp);
    }

    public void addBeaconIdCurrentlyIn(String beaconId) {
        if (beaconIdsCurrentlyIn == null)
            beaconIdsCurrentlyIn = new HashSet<String>();
        beaconIdsCurrentlyIn.add(beaconId);
    }

    public void removeBeaconIdCurrentlyIn(String beaconId) {
        if (beaconIdsCurrentlyIn != null)
            beaconIdsCurrentlyIn.remove(beaconId);
    }

    /**
     * Used by the delayed-event job to decide whether a delayed entry still applies for the
     * transmitter recorded when it was scheduled.
     */
    public boolean isCurrentlyAtBeacon(String beaconId) {
        if (beaconIdsCurrentlyIn == null)
            return false;
        return beaconIdsCurrentlyIn.contains(beaconId);
    }

    public Set<Long> getGeofenceIdsCurrentlyIn() {
        return geofenceIdsCurrentlyIn;
    }

    public void setGeofenceIdsCurrentlyIn(Set<Long> geofenceIdsCurrentlyIn) {
        this.geofenceIdsCurrentlyIn = geofenceIdsCurrentlyIn;
    }

    public Set<Long> getGeofenceIds() {
        return geofenceIds;
    }

    public void setGeofenceIds(Set<Long> geofenceIds) {
        this.geofenceIds = geofenceIds;
    }

    /**
     * Recreates the set when it is null, so adding still works after setGeofenceIds(null).
     */
    public void addGeofenceId(Long geofenceId) {
        if (geofenceIds == null) {
            geofenceIds =  new HashSet<Long>();
        }
        geofenceIds.add(geofenceId);
    }

    public void addGeofenceIdCurrentlyIn(Long geofenceId) {
        if (geofenceIdsCurrentlyIn == null)
            geofenceIdsCurrentlyIn = new HashSet<Long>();
        geofenceIdsCurrentlyIn.add(geofenceId);
    }

    public void removeGeofenceIdCurrentlyIn(Long geofenceId) {
        if (geofenceIdsCurrentlyIn != null)
            geofenceIdsCurrentlyIn.remove(geofenceId);
    }

    public boolean isCurrentlyAtGeofence(long geofenceId) {
        if (geofenceIdsCurrentlyIn == null)
            return false;
        return geofenceIdsCurrentlyIn.contains(geofenceId);
    }
	
	/**
	 * True when either currently-in set is non-empty; null sets count as empty.
	 */
	public boolean isAtAnyFence() {
        return (beaconIdsCurrentlyIn != null && beaconIdsCurrentlyIn.size() > 0) ||
                (geofenceIdsCurrentlyIn != null && geofenceIdsCurrentlyIn.size() > 0);
    }
	
	/**
	 * Beacon ids then geofence ids joined by ", ", or "--NONE--" when both are empty; beacon "a"
	 * and geofence 7 give "a, 7". Null sets count as empty.
	 */
	public String status() {
        StringBuilder beaconsIn = new StringBuilder();
        // With the default HashSet, ids appear in hash order, not in the order they were added.
        for (String beaconId : beaconIdsCurrentlyIn != null ? beaconIdsCurrentlyIn : new HashSet<String>()) {
            beaconsIn.append(beaconId);
            beaconsIn.append(", ");
        }
        for (Long geofenceId : geofenceIdsCurrentlyIn != null ? geofenceIdsCurrentlyIn : new HashSet<Long>()) {
            beaconsIn.append(geofenceId);
            beaconsIn.append(", ");
        }
        // Trims the trailing ", " left after the last id.
        if (beaconsIn.length() > 0) {
            beaconsIn.setLength(beaconsIn.length()-2);
        }
        else {
            return "--NONE--";
        }
        return beaconsIn.toString();
    }


}
