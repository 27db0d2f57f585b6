package com.ralrelix.locator;

import android.app.Application;
import android.content.Context;

import com.ralrelix.android.jobs.AlarmWrapper;
import com.ralrelix.android.jobs.JobManager;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferencesStore;
import com.ralrelix.android.util.SystemClock;
import com.ralrelix.internal.diagnostics.rssi.SightingDiagnostics;
import com.ralrelix.internal.http.RestConfig;
import com.ralrelix.internal.ibeacon.SightingCache;
import com.ralrelix.internal.ibeacon.SightingUploadJob;
import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.persistance.ConfigurationStore;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.persistance.ProximitySettings;
import com.ralrelix.internal.rest.context.GimbalUserAgentBuilder;
import com.ralrelix.internal.rest.context.RestClientFactory;
import com.ralrelix.internal.rest.context.RestInvoker;
import com.ralrelix.internal.system.services.SystemServices;
import com.ralrelix.proximity.ResultCallback;
import com.ralrelix.proximity.core.bluetooth.BluetoothScanner;
import com.ralrelix.proximity.core.location.LocationProvider;
import com.ralrelix.proximity.core.service.protocol.ProtocolSenderImpl;
import com.ralrelix.proximity.core.settings.ReceiverConfig;
import com.ralrelix.proximity.core.sighting.DistanceEstimatorImpl;
import com.ralrelix.proximity.core.sighting.SightingConverterImpl;
import com.ralrelix.proximity.core.sighting.SightingManager;
import com.ralrelix.proximity.core.sighting.SightingProcessorImpl;
import com.ralrelix.proximity.core.sighting.SightingQueueListener;

import java.util.Map;

/**
 * The SDK's composition root: the SDK's start creates it once per application, and it creates,
 * connects and starts the SDK's parts. Parts built later read it through getInstance().
 */
public class ServiceLocator {
    private static ServiceLocator instance;

    public final Context context;
    public final Clock clock = new SystemClock();

    // Core: stores, REST client and jobs
    public PersistenceStore persistenceStore;
    public ConfigurationStore configurationStore;
    public ProximitySettings proximitySettings;
    public RestInvoker restInvoker;
    public JobManager jobManager;

    // Sighting pipeline and iBeacon path
    public SightingDiagnostics sightingDiagnostics;
    public SightingManager sightingManager;
    public SightingProcessorImpl sightingProcessor;
    public com.ralrelix.internal.ibeacon.SightingManager iBeaconSightingManager;
    public BluetoothScanner bluetoothScanner;

    private ServiceLocator(Context context) {
        this.context = context;
    }

    public static ServiceLocator getInstance() {
        return instance;
    }

    /**
     * Builds the SDK for the application, with the base URLs the start was given (null when
     * none). A later start for the same application keeps what was built.
     */
    public static synchronized ServiceLocator start(Application application, Map<String, String> baseUrls) {
        if (instance == null || instance.context != application) {
            instance = new ServiceLocator(application);
            instance.buildCore();
            instance.buildSightingPipeline(baseUrls);
        }
        return instance;
    }

    private void buildCore() {
        persistenceStore = new PersistenceStore(context);
        configurationStore = new ConfigurationStore(persistenceStore);
        proximitySettings = new ProximitySettings();
        restInvoker = new RestClientFactory(new RestConfig(), new GimbalUserAgentBuilder(context, persistenceStore),
                persistenceStore, new JsonMapper()).create();
        jobManager = new JobManager(new AlarmWrapper(context, persistenceStore, new SystemServices(context)), clock);
    }

    /**
     * Scanner -> processor (queue and upload) -> manager -> emitter (resolution) -> listeners, and
     * the iBeacon path: scanner -> iBeacon manager (throttle and queue) -> upload job. Scanning
     * waits for the registration, see onRegistered.
     */
    private void buildSightingPipeline(Map<String, String> baseUrls) {
        sightingDiagnostics = new SightingDiagnostics();
        sightingManager = new SightingManager(new ReceiverConfig(persistenceStore, restInvoker), baseUrls);
        LocationProvider locationProvider = new LocationProvider(context);
        sightingProcessor = new SightingProcessorImpl(new ProtocolSenderImpl(persistenceStore, restInvoker, "sightings"),
                context, locationProvider, persistenceStore, proximitySettings, sightingManager);
        sightingProcessor.sightingListener = new SightingQueueListener() {
            @Override
            public void onSightingQueued() {
                sightingProcessor.sendSightings(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {
                    }
                });
            }
        };
        iBeaconSightingManager = new com.ralrelix.internal.ibeacon.SightingManager(
                new ProtocolSenderImpl(persistenceStore, restInvoker, "ibeacon/sightings"), persistenceStore,
                configurationStore, locationProvider, new SightingCache(configurationStore));
        iBeaconSightingManager.uploadJob = new SightingUploadJob(
                new PreferencesStore(context.getSharedPreferences("com.ralrelix.jobs", Context.MODE_PRIVATE)), clock,
                iBeaconSightingManager, configurationStore);
        jobManager.add(iBeaconSightingManager.uploadJob);
        bluetoothScanner = new BluetoothScanner(context,
                new SightingConverterImpl(new DistanceEstimatorImpl(clock, proximitySettings)), sightingProcessor,
                iBeaconSightingManager);
    }

    /** Sightings carry the receiver UUID, so scanning may start once this device is registered. */
    public void onRegistered() {
        sightingManager.setScanner(bluetoothScanner);
        sightingManager.startScanning();
    }
}
