package com.ralrelix.android;

import static com.ralrelix.android.SdkFixture.await;
import static org.junit.Assert.assertEquals;

import com.ralrelix.standin.AdvertisingBeacon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BeaconManagerTest {

    @After
    public void tearDown() {
        SdkFixture.server.stop();
    }

    @Test
    public void listenerGetsResolvedSightingsWithinTheRateLimitUntilListeningStops() throws Exception {
        BeaconManager manager = SdkFixture.startListening();
        final List<BeaconSighting> sightings = new CopyOnWriteArrayList<BeaconSighting>();
        manager.addListener(new BeaconEventListener() {
            @Override
            public void onBeaconSighting(BeaconSighting sighting) {
                sightings.add(sighting);
            }
        });
        AdvertisingBeacon frontDoor = AdvertisingBeacon.proximity("C0:FF:EE:00:00:01", "0A1B2C3D4E5F6071", 2, 71);
        frontDoor.advertise(-61);
        await(() -> sightings.size() == 1);
        Beacon beacon = sightings.get(0).getBeacon();
        assertEquals("7TQ4-K2M9", beacon.getIdentifier());
        assertEquals("Front Door", beacon.getName());
        assertEquals(Beacon.BatteryLevel.MEDIUM_FULL, beacon.getBatteryLevel());
        assertEquals(71, beacon.getTemperature());
        assertEquals(-61, sightings.get(0).getRSSI());

        // resolved from the cache at once, and within the rate limit's interval: not passed on
        frontDoor.advertise(-62);
        assertEquals(1, sightings.size());

        AdvertisingBeacon.proximity("C0:FF:EE:00:00:02", "8899AABBCCDDEEFF", 0, -70).advertise(-75);
        await(() -> sightings.size() == 2);
        assertEquals("Conference Room", sightings.get(1).getBeacon().getName());
        assertEquals(Beacon.BatteryLevel.LOW, sightings.get(1).getBeacon().getBatteryLevel());
        assertEquals(Integer.MAX_VALUE, sightings.get(1).getBeacon().getTemperature());

        manager.stopListening();
        assertEquals(0, AdvertisingBeacon.activeScans());
    }

    @Test
    public void bluetoothOffStopsScanningAndOnRestartsIt() throws Exception {
        SdkFixture.startListening();
        AdvertisingBeacon.setBluetoothEnabled(false);
        assertEquals(0, AdvertisingBeacon.activeScans());
        AdvertisingBeacon.setBluetoothEnabled(true);
        assertEquals(1, AdvertisingBeacon.activeScans());
    }
}
