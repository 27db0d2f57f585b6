/*
 * Exercises the My Beacons list on the main screen. AdvertisingBeacon objects advertise payloads
 * that the running scan picks up, and the fake server's "transmitters" registry supplies each
 * payload's name and identifier. The first test checks the row contents, including signal,
 * temperature and battery, and checks that a beacon unseen for more than 30 s leaves the list on
 * the next sighting. The second test checks that the Bluetooth-disabled and Bluetooth-missing
 * warnings each show once per screen, not again when My Beacons is shown a second time.
 */
package com.ralrelix.beaconmanager.ui.fragment;

import static com.ralrelix.beaconmanager.ScreenFixture.launch;
import static com.ralrelix.beaconmanager.ScreenFixture.signIn;
import static com.ralrelix.beaconmanager.ScreenFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ralrelix.beaconmanager.R;
import com.ralrelix.beaconmanager.ScreenFixture;
import com.ralrelix.beaconmanager.model.BeaconRecord;
import com.ralrelix.beaconmanager.ui.activities.AppActivity;
import com.ralrelix.standin.AdvertisingBeacon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MyBeaconsFragmentTest {
    @Rule
    public final ScreenFixture fixture = new ScreenFixture();

    @Test
    public void advertisingBeaconsShowAsRowsAndLeaveWhenUnseenFor30Seconds() throws Exception {
        signIn(true, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = launch();
        // With the SDK started and location granted, the main screen listens.
        waitFor("scan", () -> AdvertisingBeacon.activeScans() == 1);
        // The row assertions below show how these arguments surface: Front Door's 21 displays as
        // "21° F", and Conference Room's -70 displays as "N/A".
        AdvertisingBeacon frontDoor = AdvertisingBeacon.proximity("C0:FF:EE:00:00:01", "0A1B2C3D4E5F6071", 3, 21);
        AdvertisingBeacon conference = AdvertisingBeacon.proximity("C0:FF:EE:00:00:02", "8899AABBCCDDEEFF", 0, -70);
        // Advances the main looper by 300 ms, so that scheduled work runs before the list is
        // polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView list = (ListView) activity.findViewById(R.id.beacons_list);
        // The beacons advertise inside the polled condition, so every poll adds fresh sightings
        // until both rows are laid out. names is sorted, so the expected string does not depend on
        // row order.
        waitFor("two rows", () -> {
            frontDoor.advertise(-45);
            conference.advertise(-60);
            return "Conference Room,Front Door".equals(names(list));
        });
        assertEquals("Acme Retail", ((TextView) activity.findViewById(R.id.organizationName)).getText().toString());
        // An RSSI of -45 shows the immediate signal icon, and -60 below shows the near icon.
        assertRow(list, "Front Door", "7TQ4-K2M9", "-45", R.drawable.signal_color_immediate_small_merged, "21\u00B0 F", R.drawable.icon_battery_full_h);
        assertRow(list, "Conference Room", "3HXW-P8RD", "-60", R.drawable.signal_color_near_small_merged, "N/A", R.drawable.icon_battery_low_h);

        // The conference room was last seen 31 s ago: the next sighting (a new beacon's, as the SDK passes
        // a beacon's sightings at most every 5 s) drops it.
        for (BeaconRecord record : ((AppActivity) activity).service.sightingListener.getSightings()) {
            // lastSeen is in milliseconds, and only Conference Room is aged by 31000, past the 30
            // s limit. Front Door keeps its recent time and stays listed.
            record.lastSeen -= "Conference Room".equals(record.name) ? 31000 : 0;
        }
        // Registers the new payload with the fake server, so the Lobby beacon resolves to a name
        // and can appear as a row.
        fixture.server.registry.getAsJsonArray("transmitters").add(JsonParser.parseString(
                "{\"payload\": \"1122334455667788\", \"identifier\": \"5MNB-Q7RT\", \"name\": \"Lobby\"}"));
        AdvertisingBeacon lobby = AdvertisingBeacon.proximity("C0:FF:EE:00:00:03", "1122334455667788", 2, 20);
        waitFor("lobby", () -> {
            lobby.advertise(-80);
            // Passes only once Conference Room has been dropped and Lobby added, with Front Door
            // still present.
            return "Front Door,Lobby".equals(names(list));
        });
    }

    @Test
    public void bluetoothOffOrMissingShowsItsWarningOnce() {
        signIn(false);
        MyBeaconsFragment.bluetoothWarningShown = false; // static: an earlier test may have left a warning up
        // Bluetooth is turned off first and then reported as unsupported. Each case gets its own
        // launch, so each check sees a new main screen.
        AdvertisingBeacon.setBluetoothEnabled(false);
        assertWarnedOnce(launch(), "Bluetooth Disabled");
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertWarnedOnce(launch(), "Bluetooth not present");
    }

    /** The warning shows when My Beacons first shows, and not again when it shows after About. */
    private static void assertWarnedOnce(Activity activity, String title) {
        // Clears the record of earlier dialogs, so the count below covers only this navigation.
        ShadowDialog.reset();
        // Goes My Beacons, then About, then My Beacons again. The second showing of My Beacons
        // must not warn a second time.
        for (int item : new int[]{R.id.navigation_my_beacons, R.id.navigation_about, R.id.navigation_my_beacons}) {
            ScreenFixture.navigate(activity, item);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        // Exactly one dialog shows across all three navigations.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Dismisses the warning before the next case launches.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The names of the listed beacons, sorted, once their rows are laid out. */
    private static String names(ListView list) {
        TreeSet<String> names = new TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.beacon_name)).getText().toString());
        }
        // Returns an empty string while fewer rows are laid out than the adapter holds, so a
        // polled comparison cannot pass on a partial list.
        return list.getCount() == list.getChildCount() ? String.join(",", names) : "";
    }

    /**
     * Finds the row by its displayed name and checks its identifier, RSSI text, temperature text
     * and both icons. If no row has that name, it fails.
     */
    private static void assertRow(ListView list, String name, String id, String rssi, int signalIcon, String temperature, int batteryIcon) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.beacon_name)).getText().toString())) {
                assertEquals(id, ((TextView) row.findViewById(R.id.beacon_factory_id)).getText().toString());
                assertEquals(rssi, ((TextView) row.findViewById(R.id.beacon_rssi)).getText().toString());
                assertEquals(temperature, ((TextView) row.findViewById(R.id.beacon_temperature)).getText().toString());
                // getCreatedFromResId tells which drawable resource the icon was loaded from.
                assertEquals(signalIcon, shadowOf(((ImageView) row.findViewById(R.id.beacon_rssi_icon)).getDrawable()).getCreatedFromResId());
                assertEquals(batteryIcon, shadowOf(((ImageView) row.findViewById(R.id.beacon_battery_icon)).getDrawable()).getCreatedFromResId());
                return;
            }
        }
        throw new AssertionError("no row for " + name);
    }
}
