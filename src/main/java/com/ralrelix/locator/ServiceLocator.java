/*
 * Builds the SDK's object graph in one place and keeps it in a static field, so other code can
 * reach the shared stores, REST client, job manager and pipelines. start creates the locator and
 * runs buildCore, buildSightingPipeline and buildCommunications in that order. The order matters
 * because the later builders read fields that the earlier ones assigned, such as persistenceStore,
 * restInvoker, configurationStore and jobManager. Every periodic task is added to the single
 * JobManager, and most jobs keep their state in one shared "com.ralrelix.jobs" preferences file.
 * The sighting pipeline is wired but idle until onRegistered attaches the scanner and starts
 * scanning.
 */
package com.ralrelix.locator;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.breadcrumbs.BreadcrumbStore;
import com.ralrelix.breadcrumbs.BreadcrumbsUploadJob;
import com.ralrelix.internal.AppSettings;
import com.ralrelix.internal.WebViewHelper;
import com.ralrelix.internal.analytics.AnalyticsTracker;
import com.ralrelix.internal.communication.CommunicationStore;
import com.ralrelix.internal.communication.DelayedCommunicationJob;
import com.ralrelix.internal.communication.services.CentralCommunicationManager;
import com.ralrelix.internal.communication.services.CommunicationClickedReceiver;
import com.ralrelix.internal.communication.services.CommunicationDependencies;
import com.ralrelix.internal.communication.services.CommunicationDispatcher;
import com.ralrelix.internal.communication.services.ScheduledCommunication;
import com.ralrelix.internal.communication.services.ScheduledCommunicationStore;
import com.ralrelix.internal.ibeacon.DepartureCheckJob;
import com.ralrelix.internal.ibeacon.VisitTracker;
import com.ralrelix.internal.location.services.LocationService;
import com.ralrelix.internal.persistance.PersistenceSettings;
import com.ralrelix.internal.place.DelayPlaceEventScheduler;
import com.ralrelix.internal.place.DelayPlaceEventStore;
import com.ralrelix.internal.place.DelayedPlaceEventCleanupJob;
import com.ralrelix.internal.place.DelayedPlaceEventJob;
import com.ralrelix.internal.places.PlacesManager;
import com.ralrelix.internal.rest.context.DefaultPathBuilder;
import com.ralrelix.internal.util.AndroidVersion;
import com.ralrelix.internal.util.AppTaskFinder;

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

import java.util.List;
import java.util.Map;

/**
 * The SDK's composition root: the SDK's start creates it once per application, and it creates,
 * connects and starts the SDK's parts. Parts built later read it through getInstance().
 */
public class ServiceLocator {
    /**
     * Written only inside the synchronized start. It stays null until start has run once.
     */
    private static ServiceLocator instance;
    /** A visit without its own departure interval ends 30 s after its last sighting. */
    static final long VISIT_DEPARTURE_INTERVAL_SECONDS = 30;

    /**
     * The Application passed to start. start compares it by reference to decide whether to
     * rebuild.
     */
    public final Context context;
    /**
     * One clock shared by every job and by the distance estimator, so all their timing reads from
     * the same source.
     */
    public final Clock clock = new SystemClock();

    // Core: stores, REST client and jobs
    public PersistenceStore persistenceStore;
    /**
     * Reads through persistenceStore, so it has to be built after it.
     */
    public ConfigurationStore configurationStore;
    public ProximitySettings proximitySettings;
    public RestInvoker restInvoker;
    /**
     * Every job built below is added here. Jobs are scheduled through an AlarmWrapper that gets
     * the AlarmManager from SystemServices.
     */
    public JobManager jobManager;

    // Sighting pipeline and iBeacon path
    public SightingDiagnostics sightingDiagnostics;
    public SightingManager sightingManager;
    public SightingProcessorImpl sightingProcessor;
    /**
     * Fully qualified because the proximity SightingManager already holds the short name. This one
     * receives the iBeacon frames.
     */
    public com.ralrelix.internal.ibeacon.SightingManager iBeaconSightingManager;
    public BluetoothScanner bluetoothScanner;

    // Places, communications, breadcrumbs and visits
    public LocationService locationService;
    public AnalyticsTracker analytics;
    public CentralCommunicationManager communicationManager;
    public CommunicationClickedReceiver communicationClickedReceiver;
    public DelayPlaceEventScheduler delayPlaceEventScheduler;
    public ScheduledCommunicationStore scheduledCommunicationStore;
    public BreadcrumbStore breadcrumbStore;
    public VisitTracker visitTracker;
    public BatteryMonitor batteryMonitor;

    /**
     * Private, so start is the only way to create a locator.
     */
    private ServiceLocator(Context context) {
        this.context = context;
    }

    /**
     * Returns what the latest start built, or null before any start.
     */
    public static ServiceLocator getInstance() {
        return instance;
    }

    /**
     * Builds the SDK for the application, with the base URLs the start was given (null when
     * none). A later start for the same application keeps what was built.
     */
    public static synchronized ServiceLocator start(Application application, Map<String, String> baseUrls) {
        // Rebuilds when there is no instance or when a different Application object is passed. For
        // the same application, the existing graph is returned and this call's baseUrls are
        // ignored.
        if (instance == null || instance.context != application) {
            // Assigned before the build steps. A component that calls getInstance while it is
            // being constructed therefore gets this locator with only the fields built so far set.
            instance = new ServiceLocator(application);
            // buildCore must run first, because both later steps read the stores, the REST client
            // and the job manager it assigns.
            instance.buildCore();
            instance.buildSightingPipeline(baseUrls);
            instance.buildCommunications(baseUrls);
        }
        return instance;
    }

    private void buildCore() {
        persistenceStore = new PersistenceStore(context);
        configurationStore = new ConfigurationStore(persistenceStore);
        proximitySettings = new ProximitySettings();
        // One REST client, created here and shared by every sender, job and manager built later.
        // Its user agent is built from the context and the persistence store.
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
        // baseUrls may be null when start got no map.
        sightingManager = new SightingManager(new ReceiverConfig(persistenceStore, restInvoker), baseUrls);
        // One location provider is shared by the proximity sender and the iBeacon manager.
        LocationProvider locationProvider = new LocationProvider(context);
        // Posts to "sightings". The iBeacon sender below uses "ibeacon/sightings" over the same
        // store and client.
        sightingProcessor = new SightingProcessorImpl(new ProtocolSenderImpl(persistenceStore, restInvoker, "sightings"),
                context, locationProvider, persistenceStore, proximitySettings, sightingManager);
        // One upload at a time, so that no sighting is sent twice: a sighting queued during an
        // upload starts the next one when it ends, with whatever a failed one left queued.
        sightingProcessor.queueListener = new SightingQueueListener() {
            // True from the call to sendSightings until its callback runs. Guarded by this
            // listener's monitor.
            private boolean uploading;
            // Marks that sightings arrived during an upload, so that exactly one more upload
            // follows. Many arrivals collapse into that one.
            private boolean queuedWhileUploading;

            @Override
            public synchronized void onSightingQueued() {
                // Example: sightings A, B and C arrive while upload 1 runs, so each only sets the
                // flag. When upload 1 ends, uploaded starts a single upload 2, which takes all
                // three.
                if (uploading) {
                    queuedWhileUploading = true;
                    return;
                }
                uploading = true;
                // Cleared before sending, so that only sightings queued after this point cause
                // another round.
                queuedWhileUploading = false;
                // Success and failure end the upload the same way. After a failure with nothing
                // queued in the meantime, no retry starts; the next queued sighting triggers it.
                sightingProcessor.sendSightings(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        uploaded();
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {
                        uploaded();
                    }
                });
            }

            // Synchronized like onSightingQueued, so clearing the flag and restarting cannot
            // interleave with a new arrival. The nested call re-enters the same monitor, which
            // Java permits.
            private synchronized void uploaded() {
                uploading = false;
                if (queuedWhileUploading) {
                    onSightingQueued();
                }
            }
        };
        // The iBeacon path has its own sender, and it caches sightings in a SightingCache built on
        // the configuration store.
        iBeaconSightingManager = new com.ralrelix.internal.ibeacon.SightingManager(
                new ProtocolSenderImpl(persistenceStore, restInvoker, "ibeacon/sightings"), persistenceStore,
                configurationStore, locationProvider, new SightingCache(configurationStore));
        // Stored on the manager and also added to jobManager, so uploads run on a schedule. Its
        // state goes into the shared jobs preferences.
        iBeaconSightingManager.uploadJob = new SightingUploadJob(
                new PreferencesStore(preferences("com.ralrelix.jobs")), clock,
                iBeaconSightingManager, configurationStore);
        jobManager.add(iBeaconSightingManager.uploadJob);
        // The scanner is handed both targets: proximity frames go to sightingProcessor and iBeacon
        // frames go to iBeaconSightingManager. Both are converted by a converter built on
        // DistanceEstimatorImpl.
        bluetoothScanner = new BluetoothScanner(context,
                new SightingConverterImpl(new DistanceEstimatorImpl(clock, proximitySettings)), sightingProcessor,
                iBeaconSightingManager);
    }

    /**
     * The location service with the communication manager listening, click handling, delayed place
     * entries, scheduled communications, breadcrumbs upload, visit departures and the battery
     * monitor.
     */
    private void buildCommunications(Map<String, String> baseUrls) {
        // UrlLauncher starts its activities from this static context, so it is set before anything
        // that might open a link.
        WebViewHelper.context = context;
        // This store is kept on the AppSettings singleton rather than on the locator, so each
        // rebuild replaces it there.
        AppSettings.getInstance().communicationStore = new CommunicationStore(preferences("com.ralrelix.communications"));
        // One LocationService is shared by the dependencies, the communication manager and the
        // delayed-place scheduler.
        locationService = new LocationService();
        analytics = new AnalyticsTracker();
        CommunicationDependencies dependencies = new CommunicationDependencies();
        dependencies.restCall = restInvoker;
        // The search endpoint comes from the "Communicate_Search_Base_Url" key. It is null when
        // start got no map or the key is absent.
        dependencies.endpoints = new CommunicationDependencies.Endpoints(
                baseUrls == null ? null : baseUrls.get("Communicate_Search_Base_Url"));
        dependencies.appInfo = new CommunicationDependencies.AppInfo(null);
        dependencies.locationService = locationService;
        // AppTaskFinder is given the running SDK level and release string.
        communicationManager = new CentralCommunicationManager(locationService, dependencies, new PlacesManager(),
                analytics, persistenceStore, configurationStore.getConfiguration(),
                new AppTaskFinder(context, new AndroidVersion(Build.VERSION.SDK_INT, Build.VERSION.RELEASE)));
        communicationClickedReceiver = new CommunicationClickedReceiver(context, communicationManager, persistenceStore);
        // Registered immediately, so clicks are handled as soon as start returns.
        communicationClickedReceiver.register();

        // Wraps the same "com.ralrelix.jobs" file as the iBeacon upload job's store, so all these
        // jobs share one preferences file.
        PreferencesStore jobPreferences = new PreferencesStore(preferences("com.ralrelix.jobs"));
        DelayPlaceEventStore delayPlaceEventStore = new DelayPlaceEventStore(preferences("com.ralrelix.delayedPlaceEvents"));
        // The scheduler and the location service point at each other: the scheduler is built with
        // the service and then assigned back as its scheduler.
        delayPlaceEventScheduler = new DelayPlaceEventScheduler(locationService, delayPlaceEventStore, jobManager);
        locationService.scheduler = delayPlaceEventScheduler;
        // The delayed-event job and its cleanup job both work on the same delayPlaceEventStore.
        jobManager.add(new DelayedPlaceEventJob(jobPreferences, clock, delayPlaceEventStore, delayPlaceEventScheduler));
        jobManager.add(new DelayedPlaceEventCleanupJob(jobPreferences, clock, delayPlaceEventStore));

        scheduledCommunicationStore = new ScheduledCommunicationStore(preferences("com.ralrelix.scheduledCommunications"));
        // Delivers due communications in list order. An exception from one delivery stops the
        // remaining ones and propagates to the job, since dispatch declares throws Exception.
        jobManager.add(new DelayedCommunicationJob(jobPreferences, clock, scheduledCommunicationStore,
                new CommunicationDispatcher() {
                    @Override
                    public void dispatch(List<ScheduledCommunication> due) throws Exception {
                        for (ScheduledCommunication scheduled : due) {
                            communicationManager.deliverCommunication(scheduled.getCommunication());
                        }
                    }
                }));

        breadcrumbStore = new BreadcrumbStore(preferences("com.ralrelix.breadcrumbs"));
        // The breadcrumb upload reads the stored fixes from breadcrumbStore and builds its request
        // path from the persistence store.
        jobManager.add(new BreadcrumbsUploadJob(breadcrumbStore, new PersistenceSettings(persistenceStore),
                persistenceStore, jobPreferences, clock, new DefaultPathBuilder(persistenceStore), restInvoker));

        visitTracker = new VisitTracker(VISIT_DEPARTURE_INTERVAL_SECONDS);
        // The check job reads visits from this tracker. The string passed at the end is the job's
        // name.
        jobManager.add(new DepartureCheckJob(jobPreferences, clock, visitTracker, "DepartureCheckJob"));

        batteryMonitor = new BatteryMonitor(context, persistenceStore);
        // Registered immediately, like the click receiver.
        batteryMonitor.register();
    }

    /**
     * Each name maps to one private preferences file. Android returns the same object for the same
     * name, which is how the job stores share state.
     */
    private SharedPreferences preferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Sightings carry the receiver UUID, so scanning may start once this device is registered. */
    public void onRegistered() {
        // The manager has no scanner until this call, so the scanner must be set before scanning
        // starts.
        sightingManager.setScanner(bluetoothScanner);
        sightingManager.startScanning();
    }
}
