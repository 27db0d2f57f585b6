/*
 * Tests ApiClient against the rule's server and watches each request through its ServerCallback.
 * Recorder keeps the last event name and its value. Its await method pumps the main looper until
 * an event arrives, checks the name and clears it, so each request must be awaited before the next
 * one is sent. One test covers the error paths, a bad stored token and an unreachable server. The
 * other signs in, stores the first organization, then runs beacon configuration, secure
 * configuration, firmware download and update status reports in turn.
 */
package com.ralrelix.beaconmanager.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralrelix.beaconmanager.ScreenFixture;
import com.ralrelix.beaconmanager.model.GMBLBeacon;
import com.ralrelix.beaconmanager.model.GMBLConfigurableBeacon;
import com.ralrelix.beaconmanager.networking.BeaconFirmwareDownloadResponse;
import com.ralrelix.beaconmanager.networking.BeaconUpdateConfigurationRequest;
import com.ralrelix.beaconmanager.networking.BeaconUpdateResponse;
import com.ralrelix.beaconmanager.networking.GetOrganizationsResponse;
import com.ralrelix.beaconmanager.networking.OAuthRequest;
import com.ralrelix.beaconmanager.networking.OAuthResponse;
import com.ralrelix.beaconmanager.networking.SecureBeaconUpdateResponse;
import com.ralrelix.beaconmanager.util.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Rule
    public final ScreenFixture fixture = new ScreenFixture();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One Recorder per test instance; every client the test builds reports to it, so events from
     * different clients share the same slot.
     */
    private final Recorder recorder = new Recorder();

    @Test
    public void invalidTokenAndNoServerReachOnError() throws Exception {
        // A stored token makes the constructor load the organizations at once.
        PreferenceStore.setOauthToken(context, "not-a-token");
        ApiClient client = new ApiClient(context, recorder);
        // The message is compared exactly, so any change to its wording in ApiClient breaks this
        // assertion.
        assertEquals("Invalid authentication token. Remove the app and reinstall.", recorder.await("error"));

        // With the server stopped the request cannot connect, so the failure reaches onError as a
        // reach-server message, not as a server reply.
        fixture.server.stop();
        client.loadOrganizations();
        assertTrue(((String) recorder.await("error")).startsWith("Error trying to reach server: "));
    }

    @Test
    public void beaconCallsReachTheirServerCallbacks() throws Exception {
        ApiClient client = signIn("demo@acme.example", "beacons123");
        // Beacon calls are made within the stored organization, so it has to be set first; index 0
        // is the first organization the server returned.
        PreferenceStore.setOrganization(context, ((GetOrganizationsResponse) recorder.await("organizations")).getOrganizations().get(0));

        // The beacon runs firmware 1.1 (CRC E474A828); the organization wants 1.2.
        client.getBeaconConfiguration("C8:4A:11:00:00:01", "E474A828", "1B2C3D4E", 0);
        BeaconUpdateResponse configuration = (BeaconUpdateResponse) recorder.await("configuration");
        // Configuration id 42 is sent back below in the update status.
        assertEquals(42, configuration.getConfigurationId());
        assertEquals(4, configuration.getOptions().size());
        assertEquals("C2", configuration.getOptions().get(0).getId());
        assertEquals("E1", configuration.getOptions().get(0).getValue());
        assertEquals("1.1", configuration.getCurrentFirmwareVersionLabel());
        assertTrue(configuration.isSoftwareUpgradeNeeded());

        // A MAC absent from the registry is reported through onUpdateRejected, not onError.
        client.getBeaconConfiguration("C8:4A:11:00:00:99", "E474A828", "1B2C3D4E", 0);
        recorder.await("rejected");
        // A beacon of another organization is unknown in this one.
        client.getBeaconConfiguration("C8:4A:11:00:00:03", "8AF13890", "1B2C3D4E", 0);
        recorder.await("rejected");

        client.getSecureConfiguration("C8:4A:11:00:00:02", "8AF13890", "1B2C3D4E", 0);
        SecureBeaconUpdateResponse secure = (SecureBeaconUpdateResponse) recorder.await("secure");
        assertFalse(secure.isSoftware_upgrade_needed());
        // The secure response carries three data entries here; the secure update test in
        // BeaconConfigurationTest expects three results for the same beacon.
        assertEquals(3, secure.getSecuredata().size());
        assertEquals("Omni", secure.getOptions().get(1).getValue_label()[0]);

        GMBLBeacon beacon = new GMBLBeacon();
        beacon.setMac("C8:4A:11:00:00:01");
        // The cast selects the BluetoothDevice constructor; no device is given, and only the tag's
        // firmware CRC is set below.
        beacon.setBeaconTagDevice(new GMBLConfigurableBeacon((android.bluetooth.BluetoothDevice) null));
        beacon.getBeaconTagDevice().firmwareCrc = "E474A828";
        client.requestBeaconFirmware(beacon);
        BeaconFirmwareDownloadResponse firmware = (BeaconFirmwareDownloadResponse) recorder.await("firmware");
        assertEquals("1.2", firmware.getLabel());
        // The offered firmware's CRC, 8AF13890, is the same value passed above for the beacon that
        // needs no upgrade.
        assertEquals("8AF13890", firmware.getCrc());
        assertTrue(firmware.isUpdatesComplete());

        BeaconUpdateConfigurationRequest status = new BeaconUpdateConfigurationRequest();
        status.setMac("C8:4A:11:00:00:01");
        status.setConfigurationId(42);
        status.setStatus("success");
        client.sendUpdateStatus(status);
        // A status of success is answered with the action success.
        assertEquals("success", recorder.await("action"));
        status.setStatus("write failed");
        client.sendUpdateStatus(status);
        // Any other status, here write failed, is answered with failed.
        assertEquals("failed", recorder.await("action"));
        // Both reports reach the server's registry, whatever their outcome.
        assertEquals(2, fixture.server.registry.getAsJsonArray("updateStatuses").size());
    }

    /** Signs in as LoginActivity does, stores the token and loads the organizations. */
    private ApiClient signIn(String user, String password) throws Exception {
        ApiClient client = new ApiClient(context, recorder);
        // The login service is called directly and its result goes through OAuthCallback, so
        // onAuthenticated is awaited before the token is stored.
        client.loginService.retriveOauthToken(new OAuthRequest(user, password)).enqueue(new OAuthCallback(client));
        OAuthResponse auth = (OAuthResponse) recorder.await("authenticated");
        assertNotNull(auth.getRefreshToken());
        // Later calls use this stored access token; loadOrganizations then answers through
        // onOrganizations, which the caller awaits.
        PreferenceStore.setOauthToken(context, auth.getAccessToken());
        client.loadOrganizations();
        return client;
    }

    /** Records the one ServerCallback event of each request; await runs the main looper until it came. */
    private static final class Recorder implements ApiClient.ServerCallback {
        /**
         * Both fields are volatile, so a value recorded from another thread is seen by the polling
         * loop in await.
         */
        private volatile String event;
        private volatile Object value;

        Object await(String expected) throws InterruptedException {
            // Each round idles the main looper so callbacks posted there can run, for at most 10
            // s. On timeout the event is still null and the assertion below fails, naming the
            // expected event.
            for (long end = System.currentTimeMillis() + 10000; event == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertEquals(expected, event);
            // Clearing the event makes the next await wait for a new one; an event recorded before
            // it is awaited overwrites the one still waiting.
            event = null;
            return value;
        }

        private void record(String name, Object result) {
            // The value is written before the event, so a poller that sees the event also sees its
            // value.
            value = result;
            event = name;
        }

        @Override public void onAction(String action) { record("action", action); }
        @Override public void onError(String message) { record("error", message); }
        /**
         * A rejection carries no value, so await returns null for it.
         */
        @Override public void onUpdateRejected() { record("rejected", null); }
        @Override public void onOrganizations(GetOrganizationsResponse organizations) { record("organizations", organizations); }
        @Override public void onAuthenticated(OAuthResponse auth) { record("authenticated", auth); }
        @Override public void onFirmwareDownloaded(BeaconFirmwareDownloadResponse fwResponse) { record("firmware", fwResponse); }
        @Override public void onSecureBeaconUpdate(SecureBeaconUpdateResponse response) { record("secure", response); }
        @Override public void onBeaconUpdated(BeaconUpdateResponse response) { record("configuration", response); }
        @Override public void onSecureBeaconUpdateConfirmed(SecureBeaconUpdateResponse response) { record("confirmed", response); }
    }
}
