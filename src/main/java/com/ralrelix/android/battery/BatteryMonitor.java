/*
 * Watches battery-changed broadcasts and tells listeners when the device moves between charging
 * from AC or USB and not. The superclass is given a filter for ACTION_BATTERY_CHANGED. onReceive
 * compares the plug type with the last state kept in the plugged field, and notifies each listener
 * in the list only when that state changes. A listener that throws does not stop the others from
 * being called.
 */
package com.ralrelix.android.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.ralrelix.android.util.PublicWeakRefList;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.receiver.GimbalBroadcastReceiver;

public class BatteryMonitor extends GimbalBroadcastReceiver {

    private static final Logger logger = LoggerFactory.getLogger(BatteryMonitor.class.getName());
    /**
     * Starts false, so the first broadcast that reports charging counts as a change, but a first
     * unplugged one does not.
     */
    private boolean plugged = false;
    public final ListenerList listeners = new ListenerList();

    public BatteryMonitor(Context context, PersistenceStore persistenceStore) {
        super(persistenceStore, context, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    }

    public final class ListenerList extends PublicWeakRefList<BatteryStateListener> {
        protected ListenerList() {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

            int plugState = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // Any other value, including the 0 default when the extra is absent, counts as
            // unplugged.
            boolean plugged = plugState == BatteryManager.BATTERY_PLUGGED_AC || plugState == BatteryManager.BATTERY_PLUGGED_USB;
            if (plugged != this.plugged) {
                this.plugged = plugged;
                for (BatteryStateListener listener : listeners) {
                    try {
                        listener.onPluggedChanged(plugged);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }
}
