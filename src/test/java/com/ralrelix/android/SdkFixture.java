package com.ralrelix.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.ralrelix.standin.AdvertisingBeacon;
import com.ralrelix.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in server and the SDK with a key the server knows, Bluetooth on, and a
 * BeaconManager listening, so that the scan runs once the SDK has registered.
 */
public final class SdkFixture {
    public static StandInServer server;

    public static BeaconManager startListening() throws Exception {
        server = StandInServer.start();
        AdvertisingBeacon.setBluetoothEnabled(true);
        Map<String, String> urls = new HashMap<String, String>();
        urls.put("Registration_Base_Url", "http://localhost:" + server.port + "/");
        urls.put("Context_Base_Url", "http://localhost:" + server.port + "/");
        Gimbal.setApiKeyWithOptions(RuntimeEnvironment.getApplication(),
                server.registry.getAsJsonArray("sdkApiKeys").get(0).getAsString(), urls);
        BeaconManager manager = new BeaconManager();
        manager.startListening();
        // scanning starts, and the Bluetooth state receiver is registered, once the SDK has registered
        final Intent stateChange = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        await(() -> AdvertisingBeacon.activeScans() == 1
                && !shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(stateChange).isEmpty());
        return manager;
    }

    /** Waits up to 10 s for the condition. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
