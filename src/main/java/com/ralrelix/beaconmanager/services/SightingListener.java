/*
 * Keeps the list of recently seen beacons and announces each change with a "beaconsChangeEvent"
 * broadcast. onBeaconSighting updates the matching record or adds one, then drops records not seen
 * for over 30 seconds. A timer running every 30 seconds clears the whole list once no sighting at
 * all has arrived for over 30 seconds. Both paths, and getSightings, lock on the list itself.
 */
package com.ralrelix.beaconmanager.services;

import android.content.Context;
import android.content.Intent;

import com.ralrelix.android.BeaconEventListener;
import com.ralrelix.android.BeaconSighting;
import com.ralrelix.beaconmanager.model.BeaconRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class SightingListener extends BeaconEventListener {

	final List<BeaconRecord> sightings = new ArrayList<BeaconRecord>();
    /**
     * Starts at 0, so the timer's first run, at delay 0, finds a gap above 30000 and clears the
     * list and broadcasts.
     */
    private long lastSightingTime;
	private final Context context;
	// Cancelled by AppService.onDestroy, so the checker does not outlive the service.
	final Timer timer = new Timer();

	public SightingListener(final Context context) {
		this.context = context;
		// Schedule a background checker to clear inactive beacons
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
                // Strictly greater: last sighting at 100000 ms and a run at 131000 ms gives 31000,
                // which clears; a run at exactly 130000 does not.
                if(System.currentTimeMillis() - lastSightingTime > 30000){
                    synchronized (sightings) {
                        sightings.clear();
                    }
                    // The broadcast is sent after the lock is released.
                    notifySightingsChanged();
                }
			}
		}, 0, 30 * 1000);
	}

	public List<BeaconRecord> getSightings() {
		synchronized (sightings) {
			// A copy lets callers iterate without holding the lock; the BeaconRecord objects
			// inside are still the ones this listener keeps updating.
			return new ArrayList<>(sightings);
		}
	}

	@Override
	public void onBeaconSighting(final BeaconSighting sighting) {
		// adjust sighting
        lastSightingTime = System.currentTimeMillis();

        synchronized (sightings) {
            BeaconRecord existingRecord = null;

            // Records are matched by identifier in a linear scan, so the list keeps one record per
            // identifier.
            final String beaconId = sighting.getBeacon().getIdentifier();

            Iterator<BeaconRecord> sightingIterator = sightings.iterator();

            while(sightingIterator.hasNext()){
                BeaconRecord sightingRecord = sightingIterator.next();
                if(sightingRecord.identifier.equals(beaconId)){
                    existingRecord = sightingRecord;
                    break;
                }
            }

            if (existingRecord != null) {
                // Battery level is mapped by ordinal, so both enums must list their constants in
                // the same order; an SDK level with an ordinal past BeaconRecord's constants
                // throws ArrayIndexOutOfBoundsException.
                existingRecord.batteryLevel = BeaconRecord.BatteryLevel.values()[sighting.getBeacon().getBatteryLevel().ordinal()];
                existingRecord.rssi = sighting.getRSSI();
                existingRecord.temperature = sighting.getBeacon().getTemperature();
                existingRecord.lastSeen = System.currentTimeMillis();

            } else {
                BeaconRecord newRecord = new BeaconRecord();
                newRecord.batteryLevel = BeaconRecord.BatteryLevel.values()[sighting.getBeacon().getBatteryLevel().ordinal()];
                // Both factoryId and identifier are filled from the same SDK identifier.
                newRecord.factoryId = sighting.getBeacon().getIdentifier();
                newRecord.rssi = sighting.getRSSI();
                newRecord.temperature = sighting.getBeacon().getTemperature();
                newRecord.name = sighting.getBeacon().getName();
                newRecord.identifier = sighting.getBeacon().getIdentifier();
                newRecord.lastSeen = System.currentTimeMillis();
                sightings.add(newRecord);
            }

            // Pruning runs after the update, so the record just touched, stamped with the current
            // time, is never removed here.
            Iterator<BeaconRecord> sightingIteratorClean = sightings.iterator();
            while(sightingIteratorClean.hasNext()){
                BeaconRecord sightingRecord = sightingIteratorClean.next();
                if(System.currentTimeMillis() - sightingRecord.lastSeen > 30000){
                   sightingIteratorClean.remove();
                }
            }
        }

		notifySightingsChanged();
	}

	private void notifySightingsChanged() {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("beaconsChangeEvent");
		context.sendBroadcast(broadcastIntent);
	}
}
