/*
 * Delivers named alarms. buildPendingIntent makes a package-scoped broadcast PendingIntent that
 * carries the name in DEST. When it fires, onReceive looks up the listener held under that name
 * and calls it. The constructor ends with register(), after the context and alarm fields are set.
 */
package com.ralrelix.android.jobs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrelix.logging.InternalLogger;
import com.ralrelix.logging.InternalLoggerFactory;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.receiver.GimbalBroadcastReceiver;
import com.ralrelix.internal.system.services.SystemServices;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes each com.ralrelix.alarms broadcast to the listener registered under the broadcast's DEST
 * name.
 */
public class AlarmWrapper extends GimbalBroadcastReceiver {

    private static final Logger logger = LoggerFactory.getLogger(AlarmWrapper.class.getName());
    static final InternalLogger log = InternalLoggerFactory.getLogger(AlarmWrapper.class.getName());
    AlarmManager alarmManager;
    private SystemServices alarmSource;

    /**
     * Keyed by DEST name, and held weakly: once a listener is collected, alarms sent under its
     * name are dropped.
     */
    Map<String, WeakReference<AlarmListener>> listeners = new HashMap<String, WeakReference<AlarmListener>>();

    Context context;

    public AlarmWrapper(Context context, PersistenceStore persistenceStore, SystemServices alarmSource) {
        super(persistenceStore, context, new IntentFilter("com.ralrelix.alarms"));
        this.context = context;
        this.alarmSource = alarmSource;
        // Fetched once here and kept for the object's lifetime.
        this.alarmManager = alarmSource.getAlarmManager();
        register();
    }


    public interface AlarmListener {
        public void onAlarm();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String dest = intent.getStringExtra("DEST");
        // Broadcasts with no DEST, an unknown name, or a collected listener are ignored without
        // error.
        if (dest != null) {
            WeakReference<AlarmListener> ref = listeners.get(dest);
            if (ref != null) {
                AlarmListener listener = ref.get();
                if (listener != null) {
                    listener.onAlarm();
                }
            }
        }
    }

    final PendingIntent buildPendingIntent(String name) {
        Intent intent = new Intent();
        // Must match the action in the constructor's IntentFilter, or onReceive never sees the
        // broadcast.
        intent.setAction("com.ralrelix.alarms");
        intent.putExtra("DEST", name);
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(this.context.getPackageName());
        // Extras don't make PendingIntents distinct, so the request code, taken from the name, gives
        // each name its own one; FLAG_UPDATE_CURRENT refreshes it.
        return PendingIntent.getBroadcast(this.context, name.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
