/*
 * Checks that BatteryMonitor reports changes of the plugged state only, not every battery
 * broadcast. Four ACTION_BATTERY_CHANGED intents are delivered through Robolectric's main looper,
 * and the listener's calls are recorded.
 */
package com.ralrelix.android.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.ralrelix.internal.persistance.PersistenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {

    @Test
    public void tellsListenersOfPluggedChangesOnly() {
        Context context = RuntimeEnvironment.getApplication();
        BatteryMonitor monitor = new BatteryMonitor(context, new PersistenceStore(context));
        monitor.register();
        final List<Boolean> heard = new ArrayList<Boolean>();
        BatteryStateListener listener = new BatteryStateListener() {
            @Override
            public void onPluggedChanged(boolean plugged) {
                heard.add(plugged);
            }
        };
        monitor.listeners.register(listener);
        // The sequence is unplugged, AC, USB, unplugged. The first 0 yields no call, and AC to USB
        // keeps plugged true, so only the two transitions true and false are expected.
        for (int plugged : new int[] {0, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_PLUGGED_USB, 0}) {
            context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
            // Idling the main looper delivers each broadcast before the next one is sent, which
            // keeps the order.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(true, false), heard);
    }
}
