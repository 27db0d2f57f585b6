/*
 * Runs the beacon Configure flow end to end. ConfigurableBeacon objects advertise and take
 * commands, the rule's server holds the registry of beacons, firmware images and update statuses,
 * and the app is launched signed in with a token the server knows. configure powers a beacon on,
 * opens the Configure screen, waits for the app to start the beacon's screen, and starts that
 * intent after a round trip through a Parcel. Tests then read the comparison table, press update,
 * and check the beacon's parameters, its flashed image and the statuses the server recorded. The
 * shared BeaconConfigUpdater is disconnected after each test so no link carries over.
 */
package com.ralrelix.beaconmanager.connection;

import static com.ralrelix.beaconmanager.ScreenFixture.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.ScreenFixture;
import com.ralrelix.beaconmanager.model.GMBLBeacon;
import com.ralrelix.beaconmanager.ui.activities.AppActivity;
import com.ralrelix.beaconmanager.ui.activities.BeaconFoundActivity;
import com.ralrelix.beaconmanager.util.PreferenceStore;
import com.ralrelix.standin.AdvertisingBeacon;
import com.ralrelix.standin.ConfigurableBeacon;
import com.ralrelix.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BeaconConfigurationTest {
    /**
     * MACs of beacons in the server registry; LAB belongs to another organization, which the
     * unknown-beacon test depends on.
     */
    private static final String ENTRANCE = "C8:4A:11:00:00:01", STOCKROOM = "C8:4A:11:00:00:02", LAB = "C8:4A:11:00:00:03";

    @Rule
    public final ScreenFixture fixture = new ScreenFixture();
    private AppActivity main;

    @Before
    public void setUp() {
        // Registers token-7 for the user on the server. It is stored as the OAuth token after
        // signIn, which does not store one, so the app's calls are accepted.
        fixture.server.registry.getAsJsonObject("tokens").addProperty("token-7", "demo@acme.example");
        // false leaves the started flag off, and no permissions are granted.
        ScreenFixture.signIn(false);
        PreferenceStore.setOauthToken(app(), "token-7");
        // The launcher routes to the main screen, cast here to AppActivity for navigation.
        main = (AppActivity) ScreenFixture.launch();
        // A signed two-byte option and an unsigned four-byte one above 2^31 show how the table
        // decodes and compares negative and large values.
        JsonArray options = registryBeacon(ENTRANCE).getAsJsonObject("configuration").getAsJsonArray("options");
        // Appended to the Entrance registry entry before any configure request, so every test's
        // configuration for that beacon includes these two options.
        options.add(StandInServer.GSON.fromJson("{\"id\":\"C7\",\"label\":\"Calibration\",\"length\":2,"
                + "\"data_type\":\"INT\",\"value\":\"-300\",\"value_label\":\"-300\",\"should_display\":true}", JsonObject.class));
        options.add(StandInServer.GSON.fromJson("{\"id\":\"C8\",\"label\":\"Rotation Seed\",\"length\":4,"
                + "\"data_type\":\"UINT\",\"value\":\"3000000000\",\"value_label\":\"3000000000\",\"should_display\":true}", JsonObject.class));
    }

    @After
    public void tearDown() {
        // BeaconConfigUpdater is a single shared instance, so without this a link left open by one
        // test would remain for the next.
        BeaconConfigUpdater.getInstance().disconnect();
    }

    @Test
    public void configureReadsTheBeaconAndShowsCurrentAgainstDesired() throws Exception {
        // Round 1 of the registry firmware is the beacon's current image here, which the table
        // shows as 1.2 on both sides.
        BeaconFoundActivity activity = configure(entrance(image(ENTRANCE, 1)));

        TableLayout table = (TableLayout) activity.findViewById(R.id.table);
        // Seven rows: Firmware plus six displayed options, two of them added in setUp.
        assertEquals(7, table.getChildCount());
        assertRow(row(table, "Firmware"), "1.2", "1.2", false);
        // Only transmit power differs between the beacon and the desired configuration, so only
        // that row is highlighted.
        assertRow(row(table, "Transmit Power"), "-20", "0", true);
        assertRow(row(table, "Antenna"), "Omni", "Omni", false);
        assertRow(row(table, "Advertising Interval"), "1000", "1000", false);
        assertRow(row(table, "Calibration"), "-300", "-300", false);
        assertRow(row(table, "Rotation Seed"), "3000000000", "3000000000", false);
        assertFalse(highlighted(row(table, "Proximity UUID")));
        // Because a value differs, the update button is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.updateButton).getVisibility());
        // The desired values cross the intent's parcel as they are.
        GMBLBeacon parcelled = activity.getIntent().getParcelableExtra("GimbalBeacon");
        assertEquals("0", parcelled.getDesiredConfiguration().get(0).value);
    }

    @Test
    public void insecureUpdateWritesTheDifferencesAndReportsThem() throws Exception {
        ConfigurableBeacon beacon = entrance(image(ENTRANCE, 1));
        BeaconFoundActivity activity = configure(beacon);

        update(activity);

        // Option C2 now holds the desired byte in place of the 0x41 set by entrance.
        assertArrayEquals(new byte[]{(byte) 0xE1}, beacon.parameters.get(0xC2));
        JsonObject status = lastStatus();
        assertEquals("success", status.get("status").getAsString());
        // The status carries the configuration id the server issued.
        assertEquals(42, status.get("configuration_id").getAsInt());
        assertTrue(text(activity, R.id.beaconUpdateInfo).startsWith("The current beacon settings match"));
        // After the write the row shows the new current value and loses its highlight.
        assertRow(row((TableLayout) activity.findViewById(R.id.table), "Transmit Power"), "0", "0", false);
        // Disconnecting after success raises no disconnect alert.
        idle(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void secureUpdateWritesTheGroupsAndSendsTheirResults() throws Exception {
        // Built with true, unlike the entrance beacon. All three parameters start apart from the
        // values the update writes.
        ConfigurableBeacon beacon = new ConfigurableBeacon(STOCKROOM, true, image(STOCKROOM, 0));
        beacon.parameters.put(0xC2, new byte[]{0x41});
        beacon.parameters.put(0xC5, new byte[]{1});
        beacon.parameters.put(0x0C, new byte[]{(byte) 0xF4, 0x01});
        BeaconFoundActivity activity = configure(beacon);

        update(activity);

        assertArrayEquals(new byte[]{(byte) 0xE1}, beacon.parameters.get(0xC2));
        assertArrayEquals(new byte[]{0}, beacon.parameters.get(0xC5));
        assertArrayEquals(new byte[]{(byte) 0xE8, 0x03}, beacon.parameters.get(0x0C));
        // Three success results, one for each of the three secure data entries this beacon's
        // configuration returns.
        assertEquals("[\"success\",\"success\",\"success\"]", lastStatus().get("secure_update_result").toString());
    }

    @Test
    public void firmwareIsFlashedInRoundsThenTheConfigurationIsSent() throws Exception {
        // No application: the first round flashes 1.1, the second, after a reconnect, 1.2.
        ConfigurableBeacon beacon = entrance(null);
        BeaconFoundActivity activity = configure(beacon);
        // With no image the current firmware shows as empty; it differs from the desired 1.2, so
        // the row is highlighted.
        assertRow(row((TableLayout) activity.findViewById(R.id.table), "Firmware"), "", "1.2", true);

        update(activity);

        // The beacon ends with the round 1 image, so both rounds ran.
        assertArrayEquals(image(ENTRANCE, 1), beacon.image);
        // Two GATT connections on the device show the reconnect between rounds.
        assertEquals(2, shadowOf(beacon.device).getBluetoothGatts().size());
        assertArrayEquals(new byte[]{(byte) 0xE1}, beacon.parameters.get(0xC2));
        // The reported firmware CRC is the CRC-32 of the final image, in the format that crc below
        // produces.
        assertEquals(crc(image(ENTRANCE, 1)), lastStatus().get("firmware_crc").getAsString());
    }

    @Test
    public void outdatedFirmwareAloneIsOfferedAndFlashed() throws Exception {
        ConfigurableBeacon beacon = entrance(image(ENTRANCE, 0));
        // C2 is set to its desired byte, so the firmware is the only option left that differs.
        beacon.parameters.put(0xC2, new byte[]{(byte) 0xE1});
        BeaconFoundActivity activity = configure(beacon);
        assertRow(row((TableLayout) activity.findViewById(R.id.table), "Firmware"), "1.1", "1.2", true);
        // An outdated firmware alone is enough to show the update button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.updateButton).getVisibility());

        update(activity);

        assertArrayEquals(image(ENTRANCE, 1), beacon.image);
        assertEquals("success", lastStatus().get("status").getAsString());
        assertEquals(crc(image(ENTRANCE, 1)), lastStatus().get("firmware_crc").getAsString());
    }

    @Test
    public void unknownBeaconIsReportedAsNotExisting() throws Exception {
        // The beacon belongs to another organization. Once reported it is switched off, so that
        // no rescan outlives the test.
        ConfigurableBeacon beacon = new ConfigurableBeacon(LAB, false, image(LAB, 0));
        TextView error = (TextView) show(beacon).getView().findViewById(R.id.errorLabel);
        // The error label changes text once the error is set; powering the beacon off at that
        // moment stops it from being found again.
        error.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
            public void onTextChanged(CharSequence text, int start, int before, int count) {}
            public void afterTextChanged(Editable text) {
                beacon.powerOff();
            }
        });
        // isShown waits for the label to become visible, not just to hold text.
        waitFor(error::isShown);
        assertEquals("Beacon does not exist", error.getText().toString());
    }

    @Test
    public void droppedLinkMidUpdateShowsTheDisconnectAlert() throws Exception {
        ConfigurableBeacon beacon = entrance(image(ENTRANCE, 1));
        BeaconFoundActivity activity = configure(beacon);
        // Set after the beacon has been read, so the initial read completes and only the update
        // meets the dropped link.
        beacon.dropLinkOnCommand = true;

        // The click is made directly instead of through update, which waits for the done view.
        activity.findViewById(R.id.updateButton).performClick();

        assertEquals("Beacon disconnected before the update process was completed. Please power cycle the beacon and try again.", alert());
        // C2 still holds its starting byte, so the write did not reach it.
        assertArrayEquals(new byte[]{0x41}, beacon.parameters.get(0xC2));
    }

    @Test
    public void serverErrorDuringUpdateShowsTheServerAlert() throws Exception {
        BeaconFoundActivity activity = configure(entrance(image(ENTRANCE, 1)));
        // Removing the beacon from the registry after its screen opened makes the server fail the
        // update's request.
        fixture.server.registry.getAsJsonArray("beacons").remove(registryBeacon(ENTRANCE));

        activity.findViewById(R.id.updateButton).performClick();

        assertEquals("Unable to connect to Gimbal server.", alert());
        idle(1000);
        // A second later the latest dialog still shows the same message, so no other alert
        // replaced it.
        assertEquals("Unable to connect to Gimbal server.", alert());
    }

    @Test
    public void bluetoothOffIsTurnedOnToScan() throws Exception {
        // Bluetooth is off before the screen opens, so the wait only passes if the Configure
        // screen enables the adapter.
        AdvertisingBeacon.setBluetoothEnabled(false);
        ScreenFixture.navigate(main, R.id.navigation_configure);
        waitFor(BluetoothAdapter.getDefaultAdapter()::isEnabled);
    }

    // The Entrance beacon, its power and transmit power off the desired configuration.
    private ConfigurableBeacon entrance(byte[] image) {
        // Parameters are keyed by option id, and each value is the raw bytes the beacon holds for
        // it.
        ConfigurableBeacon beacon = new ConfigurableBeacon(ENTRANCE, false, image);
        beacon.parameters.put(0xC2, new byte[]{0x41});
        beacon.parameters.put(0xC5, new byte[]{0});
        beacon.parameters.put(0x0C, new byte[]{(byte) 0xE8, 0x03});
        beacon.parameters.put(0xC7, new byte[]{(byte) 0xD4, (byte) 0xFE});
        beacon.parameters.put(0xC8, new byte[]{0x00, 0x5E, (byte) 0xD0, (byte) 0xB2});
        beacon.parameters.put(0xD5, new byte[]{(byte) 0xF7, (byte) 0x82, 0x6D, (byte) 0xA6, 0x4F, (byte) 0xA2, 0x4E, (byte) 0x98,
                (byte) 0x80, 0x24, (byte) 0xBC, 0x5B, 0x71, (byte) 0xE0, (byte) 0x89, 0x3E});
        return beacon;
    }

    // Shows the Configure screen with the beacon powered on: it scans, connects, reads and opens
    // the beacon's screen, with the beacon as the parcelled intent carries it.
    private BeaconFoundActivity configure(ConfigurableBeacon beacon) throws Exception {
        show(beacon);
        // peek leaves the intent recorded, so the get below can still take it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back sends the beacon extra through its
        // Parcelable code, as a real process boundary would.
        shadowOf(main).getNextStartedActivity().writeToParcel(parcel, 0);
        // The position is rewound to the start, or reading would begin past the written data.
        parcel.setDataPosition(0);
        return (BeaconFoundActivity) ScreenFixture.start(Intent.CREATOR.createFromParcel(parcel));
    }

    private Fragment show(ConfigurableBeacon beacon) {
        // The beacon advertises before the screen opens and begins scanning.
        beacon.powerOn();
        return ScreenFixture.navigate(main, R.id.navigation_configure);
    }

    private void update(BeaconFoundActivity activity) throws Exception {
        activity.findViewById(R.id.updateButton).performClick();
        // The done view turning visible marks the end of the whole update, including any firmware
        // rounds and reconnects.
        waitFor(() -> activity.findViewById(R.id.beaconUpdateDone).getVisibility() == View.VISIBLE);
    }

    private String alert() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    private JsonObject registryBeacon(String mac) {
        for (JsonElement beacon : fixture.server.registry.getAsJsonArray("beacons")) {
            if (beacon.getAsJsonObject().get("mac").getAsString().equals(mac)) {
                return beacon.getAsJsonObject();
            }
        }
        // A MAC missing from the registry fails the test and names that MAC.
        throw new AssertionError(mac);
    }

    private byte[] image(String mac, int round) {
        // firmware holds one entry per round; its image is Base64 text, decoded to the raw bytes
        // compared with the beacon's image.
        return Base64.getDecoder().decode(registryBeacon(mac).getAsJsonArray("firmware").get(round)
                .getAsJsonObject().get("image").getAsString());
    }

    private JsonObject lastStatus() {
        JsonArray statuses = fixture.server.registry.getAsJsonArray("updateStatuses");
        // The most recent report is the last element; an empty array would make this get throw.
        return statuses.get(statuses.size() - 1).getAsJsonObject();
    }

    private static String crc(byte[] image) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(image);
        // CRC-32 as eight uppercase hex digits with zero padding; a value of 0xABC prints as
        // 00000ABC.
        return String.format("%08X", crc.getValue());
    }

    private static TableRow row(TableLayout table, String label) {
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            // Column 0 holds the label, column 1 the current value and column 2 the desired value.
            if (((TextView) row.getChildAt(0)).getText().toString().equals(label)) {
                return row;
            }
        }
        throw new AssertionError(label);
    }

    private void assertRow(TableRow row, String current, String desired, boolean highlighted) {
        assertEquals(current, ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals(desired, ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals(highlighted, highlighted(row));
    }

    private boolean highlighted(TableRow row) {
        // A row counts as highlighted only when its background is a plain ColorDrawable of
        // update_value; any other background counts as not highlighted.
        return row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor()
                == ContextCompat.getColor(app(), R.color.update_value);
    }

    private static String text(BeaconFoundActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Runs the main looper, its clock 100 ms a step, until the condition holds (10 s at most).
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each step, so a condition that never holds fails with
            // timed out after about 10 s.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Unlike ScreenFixture.idle, this moves the looper clock 100 ms per step, so delayed
            // tasks come due while the test waits.
            idle(100);
            Thread.sleep(5);
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
