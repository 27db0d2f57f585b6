/*
 * Receives Bluetooth scan results, throttles them per transmitter with the shared rate limiter,
 * and passes accepted sightings to every registered listener. Separately, it forwards processed
 * sightings to the emitter with the receiver id. Scanning follows the listener list: its onActive
 * and onIdle callbacks start and stop the scanner, and Bluetooth adapter state changes do the
 * same. The scanning flag keeps start and stop from being issued twice. Most public methods
 * synchronize on the manager, so sighting delivery, listener changes and scan toggling do not
 * interleave.
 */
package com.ralrelix.proximity.core.sighting;

import android.bluetooth.BluetoothAdapter;

import com.ralrelix.internal.diagnostics.rssi.SightingDiagnostics;
import com.ralrelix.internal.persistance.ListenerList;
import com.ralrelix.locator.ServiceLocator;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.proximity.core.bluetooth.BluetoothScanCallback;
import com.ralrelix.proximity.core.bluetooth.BluetoothScanner;
import com.ralrelix.proximity.core.bluetooth.BluetoothStateChangeReceiver;
import com.ralrelix.proximity.core.config.ProximityConfig;
import com.ralrelix.proximity.core.settings.DefaultSettings;
import com.ralrelix.proximity.core.settings.ReceiverConfig;
import com.ralrelix.proximity.core.sighting.emitter.SightingEmitter;
import com.ralrelix.proximity.core.sighting.emitter.SightingEmitterImpl;
import com.ralrelix.proximity.impl.TransmitterInternal;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SightingManager implements BluetoothScanCallback, AdapterStateListener {

    private static Logger logger = LoggerFactory.getLogger(SightingManager.class.getName());
    private final SightingEmitter            sightingEmitter;
    private final SightingRateLimiter        rateLimiter;
    /**
     * Listener list that also carries the diagnostics settings used when logging each delivered
     * sighting.
     */
    private ScanStateListener               listenerNotifier;
    /**
     * True from a successful startScan until the next stopScan; checked so that each scanner call
     * is made once per transition.
     */
    private AtomicBoolean scanning;

    private BluetoothScanner                 bluetoothScanner;
    private BluetoothStateChangeReceiver stateChangeReceiver;

    /**
     * onActive starts a scan and onIdle stops one, tying scanning to the listener list's own
     * activity state.
     */
    protected final class ScanStateListener extends ListenerList<SightingListener> {
        SightingDiagnostics diagnostics;
        public ScanStateListener(SightingDiagnostics diagnostics) {
            this.diagnostics =diagnostics;
        }

        @Override
        public final void onActive() {
            startScanning();
        }

        @Override
        public final void onIdle() {
            stopScanning();
        }
    }

    /**
     * The rate limiter, diagnostics and Android context come from shared singletons. No scanner is
     * set here, so scanning cannot start until setScanner is called.
     */
    public SightingManager(ReceiverConfig receiverConfig, Map<String, String> baseUrls) {
        sightingEmitter = new SightingEmitterImpl(this, new DefaultSettings(), receiverConfig, baseUrls);
        rateLimiter = ProximityConfig.getInstance().rateLimiter;
        listenerNotifier = new ScanStateListener(ServiceLocator.getInstance().sightingDiagnostics);
        scanning = new AtomicBoolean(false);
        stateChangeReceiver = new BluetoothStateChangeReceiver(ServiceLocator.getInstance().context);
    }

    /**
     * The first scanner is only stored. A replacement stops the old scan first so it is not left
     * running. startScanning then starts the new scanner only if listeners exist and it reports
     * available.
     */
    public final void setScanner(BluetoothScanner scanner) {
        if (this.bluetoothScanner == null) {
            this.bluetoothScanner = scanner;
        } else {
            stopScanning();
            this.bluetoothScanner = scanner;
            startScanning();
        }
    }

    /**
     * Called for every sighting the processor accepts, whether or not onSighting throttled that
     * transmitter.
     */
    public final synchronized void forwardSighting(Sighting sighting, String receiverUUID) {
        this.sightingEmitter.emit(sighting, receiverUUID);
    }

    @Override
    public final synchronized void onSighting(Sighting rawSighting, TransmitterInternal beacon) {
        boolean shouldProcess = true;

        // Only pass on a transmitter's sighting when its minimum interval has passed
        SightingRateLimiter limiter = rateLimiter;
        String identifier = beacon.getIdentifier();
        // A minimum interval of zero or less turns throttling off. With 1000 ms, sightings at t=0,
        // 600 and 1000 are processed, dropped and processed. A dropped sighting does not update
        // the stored time, so the interval counts from the last accepted one.
        if (limiter.minIntervalMillis > 0L) {
            Long lastSighted = limiter.lastSightingTimes.get(identifier);
            if (lastSighted != null) {
                shouldProcess = System.currentTimeMillis() - lastSighted.longValue() >= limiter.minIntervalMillis;
            }
            if (shouldProcess) {
                limiter.lastSightingTimes.put(identifier, System.currentTimeMillis());
            }
        }

        // A temperature of exactly -70 is overwritten with Integer.MAX_VALUE on the beacon object
        // itself before any listener sees it.
        if (shouldProcess) {
            if (beacon.getTemperature() == -70)
                beacon.setTemperature(Integer.MAX_VALUE);

            ScanStateListener notifier = listenerNotifier;
            SightingDiagnostics diagnostics = notifier.diagnostics;
            // In verbose diagnostics each delivered sighting is logged. When neither an arrival
            // nor a departure threshold is configured, both are reported as ANY.
            if (diagnostics.enabled && diagnostics.verbose) {
                if (diagnostics.configProvider.getConfig().getArrivalRSSI() == null
                        && diagnostics.configProvider.getConfig().getDepartureRSSI() == null) {
                    SightingDiagnostics.logger.debug("Sighted '{}' with RSSI [{}]. Configured Arrival RSSI [{}], configured Departure RSSI [{}]",
                            beacon.getName(), rawSighting.getRssi(), "ANY", "ANY");
                } else {
                    SightingDiagnostics.logger.debug("Sighted '{}' with RSSI [{}]. Configured Arrival RSSI [{}], configured Departure RSSI [{}]",
                            beacon.getName(), rawSighting.getRssi(), diagnostics.configProvider.getConfig().getArrivalRSSI(),
                            diagnostics.configProvider.getConfig().getDepartureRSSI());
                }
            }
            // An exception from one listener is discarded so that later listeners still receive
            // the sighting.
            for (SightingListener listener : notifier) {
                try {
                    listener.onSighting(rawSighting, beacon);
                } catch (Exception e) {
                }
            }
        }
    }

    public final synchronized void addListener(SightingListener listener) {
        listenerNotifier.add(listener);
    }

    public final synchronized void removeListener(SightingListener listener) {
        listenerNotifier.remove(listener);
    }

    public final synchronized void startScanning() {
        // All four conditions must hold, or the call does nothing: a scanner is set, at least one
        // listener exists, no scan is running, and the scanner is available. The adapter state
        // receiver is registered after each start, so later adapter changes can stop or restart
        // scanning.
        if (bluetoothScanner != null && listenerNotifier.size() > 0 && !scanning.get() && bluetoothScanner.isAvailable()) {
            bluetoothScanner.startScan();
            scanning.set(true);
            if (stateChangeReceiver != null) stateChangeReceiver.register(SightingManager.this);
        }
    }

    /**
     * The state-change receiver stays registered, so a scan stopped because the adapter turned off
     * can resume when it turns back on.
     */
    public final synchronized void stopScanning() {
        if (bluetoothScanner != null && scanning.get()) {
            bluetoothScanner.stopScan();
            scanning.set(false);
        }
    }

    @Override
    public final void onBluetoothStateChanged(int state) {
        // Off stops the scan. On retries startScanning, which still checks listeners and
        // availability. Other adapter states, such as turning on or off, are ignored.
        if (bluetoothScanner != null) {
            if (state == BluetoothAdapter.STATE_OFF) {
                stopScanning();
            } else if (state == BluetoothAdapter.STATE_ON) {
                startScanning();
            }
        }
    }
}
