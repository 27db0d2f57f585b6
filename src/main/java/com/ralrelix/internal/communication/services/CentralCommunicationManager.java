/*
 * Connects place events, direct deliveries and notification clicks to the registered communication
 * listeners, recording analytics events along the way. The constructor subscribes the manager to
 * the location service. Arrivals and departures, while enabled, post the place event to the
 * content search endpoint, and the response handler passes the resulting communication list to a
 * callback that records deliveries and calls the listeners. Push and time-triggered communications
 * arrive through deliverCommunication instead. Clicks go through communicationClicked, and
 * notification builders come from createNotifications.
 */
package com.ralrelix.internal.communication.services;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.internal.AppSettings;
import com.ralrelix.internal.WebViewHelper;
import com.ralrelix.internal.analytics.AnalyticsTracker;
import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.internal.location.PlaceEventConverter;
import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.internal.location.services.LocationEvent;
import com.ralrelix.internal.location.services.LocationService;
import com.ralrelix.internal.location.services.PlaceEventListener;
import com.ralrelix.internal.persistance.AppConfig;
import com.ralrelix.internal.persistance.ListenerCollection;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.places.PlacesManager;
import com.ralrelix.internal.rest.context.RestPaths;
import com.ralrelix.internal.rest.context.TypedBodyRestCall;
import com.ralrelix.internal.util.AppTaskFinder;
import com.ralrelix.internal.util.UrlLauncher;
import com.qsl.faar.protocol.OrganizationPlaceEvent;
import com.qsl.faar.protocol.UserContextEventType;
import com.qsl.faar.protocol.analytics.AttributeType;
import com.qsl.faar.protocol.analytics.ClientEvent;
import com.qsl.faar.protocol.analytics.EventType;
import com.qsl.faar.protocol.content.ContentDescriptor;
import com.qsl.faar.service.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * Delivers communications for place events and pushes to the registered
 * {@link CommunicationListener} instances and tracks them in the analytics.
 */
public class CentralCommunicationManager implements PlaceEventListener {

    private static final Logger logger = LoggerFactory.getLogger(CentralCommunicationManager.class.getName());

    private final CommunicationDependencies dependencies;
    private LocationService locationService;
    private PlacesManager placesManager;
    private AnalyticsTracker analytics;
    private final PersistenceStore settings;
    private final AppConfig appConfig;
    public final CommunicationListeners listeners;
    private AppTaskFinder launcher;


    /**
     * The given list is stored by reference, not copied. The departure time is filled only for
     * DEPART_EVENT, so for an arrival it keeps the default value of PlaceEventInfo.
     */
    static PlaceEventInfo createPlaceEventInfo(List<InternalCommunication> communications, InternalPlaceEvent placeEvent) {
        PlaceEventInfo placeEventInfo = new PlaceEventInfo();
        placeEventInfo.communications = communications;
        placeEventInfo.place = placeEvent.getInternalPlace();
        placeEventInfo.arrivalTimeMillis = placeEvent.getArrivalTimeMillis();
        if (placeEvent.getEventType().equals(InternalPlaceEvent.InternalPlaceEventType.DEPART_EVENT)) {
            placeEventInfo.departureTimeMillis = placeEvent.getDepartureTimeMillis();
        }
        return placeEventInfo;
    }

    /**
     * Adding this manager as a location listener means place events start reaching onArrival and
     * onDeparture as soon as the manager is constructed.
     */
    public CentralCommunicationManager(LocationService locationService,
                                       CommunicationDependencies dependencies,
                                       PlacesManager placesManager,
                                       AnalyticsTracker analytics,
                                       PersistenceStore settings,
                                       AppConfig appConfig,
                                       AppTaskFinder launcher) {
        this.locationService = locationService;
        this.dependencies = dependencies;
        this.placesManager = placesManager;
        this.analytics = analytics;
        this.listeners = new CommunicationListeners();
        this.locationService.addListener(this);
        this.settings = settings;
        this.appConfig = appConfig;
        this.launcher = launcher;
    }

    /**
     * Both the stored communication setting and the app configuration must be active. The check
     * runs on every event and delivery, so a change takes effect without rebuilding the manager.
     */
    private boolean isEnabled() {
        return this.settings.isCommunicationEnabled() && appConfig.isActive();
    }

    /**
     * Dwell and raw location events produce no communications here; only arrivals and departures
     * do.
     */
    @Override
    public final void onDwell(final InternalPlaceEvent dwell) {
    }

    @Override
    public final void onDeparture(final InternalPlaceEvent departure) {
        if (isEnabled()) {
            handlePlaceEvent(departure);
        }
    }

    @Override
    public final void onArrival(final InternalPlaceEvent arrival) {
        if (isEnabled()) {
            handlePlaceEvent(arrival);
        }
    }

    @Override
    public final void onLocationEvent(LocationEvent locationEvent) {
    }

    /**
     * The callback is built first and handed to the response handler of the search call, so
     * everything inside onSuccess runs only after the search result has been turned into a
     * communication list.
     */
    private void handlePlaceEvent(final InternalPlaceEvent placeEvent) {
        ResponseCallback callback = new ResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object res) {
                // This cast relies on the response handler passing a List of InternalCommunication
                // as the result object.
                final List<InternalCommunication> list =
                        (List<InternalCommunication>) res;

                try {
                    final PlaceEventInfo placeEventInfo = createPlaceEventInfo(list, placeEvent);

                    // One CONTENT_DELIVERED event is recorded per communication. Each carries the
                    // place coordinates as strings and the place uuid, event type and visit id as
                    // trigger attributes.
                    for (InternalCommunication communication : list) {
                        ClientEvent event = new ClientEvent();
                        event.setType(EventType.CONTENT.CONTENT_DELIVERED.name());
                        event.setLatitude(String.valueOf(placeEvent.getlatitude()));
                        event.setLongitude(String.valueOf(placeEvent.getLongitude()));
                        Map<String, String> attributes = new HashMap<String, String>();
                        attributes.put(AttributeType.CONTENT.CONTENT_ID.name(), communication.getIdentifier());
                        attributes.put(AttributeType.CONTENT.TRIGGER_ID.name(), placeEvent.getInternalPlace().getUuid());
                        attributes.put(AttributeType.CONTENT.TRIGGER_TYPE.name(), UserContextEventType.PLACE.name());
                        attributes.put(AttributeType.CONTENT.PLACE_EVENT_TYPE.name(), placeEvent.getEventTypeAsString());
                        attributes.put(AttributeType.V2_EVENTS.VISIT_ID.name(), placeEvent.getInternalPlace().getVisitID());
                        event.setAttributes(attributes);
                        analytics.recorder.record(event);
                    }

                    // A single delivery context is shared by all listeners. It is released only
                    // after the loop, so every listener can still read its delivery info.
                    DeliveryContext context = new DeliveryContext(CentralCommunicationManager.this.dependencies.locationService, list, placeEvent);

                    for (CommunicationListener listener : listeners) {
                        try {
                            // Only arrive and depart events reach listeners. Any other event type
                            // records analytics above but calls no listener.
                            if(placeEvent.getEventType().equals(InternalPlaceEvent.InternalPlaceEventType.ARRIVE_EVENT)){
                                listener.onArrive(placeEventInfo, context.getDeliveryInfo());
                            }
                            else if(placeEvent.getEventType().equals(InternalPlaceEvent.InternalPlaceEventType.DEPART_EVENT)){
                                listener.onDepart(placeEventInfo, context.getDeliveryInfo());
                            }
                        } catch (Exception e) {
                            // a failing listener must not keep the others from being called
                        }
                    }

                    context.release();

                } catch (InterruptedException e) {
                    // Restoring the interrupt flag lets code further up this thread still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                } catch (TimeoutException e) {
                }
            }

            @Override
            public void onFailure(int resultCode, String errorMessage) {
            }
        };

        // The communication type is derived from the place event type and passed to the response
        // handler together with the event.
        final InternalCommunication.CommunicationType communicationType = EventTypeMapper.toCommunicationType(placeEvent.getEventType());

        OrganizationPlaceEvent event = PlaceEventConverter.convert(placeEvent, dependencies.appInfo.getConfig().getOrganizationId());
        // testingMode is fixed to false here, so the search path always uses the suffix for
        // non-testing mode.
        Boolean testingMode = false;
        String suffix = CommunicationDependencies.getSuffix(testingMode);

        TypedBodyRestCall<ContentDescriptor[]> call =
                new TypedBodyRestCall<ContentDescriptor[]>(dependencies.restCall);

        // The URL is built from the API version, "content" and "search" plus the suffix, and the
        // organisation-scoped place event is sent as the body.
        call.post(dependencies.endpoints.buildUrl(RestPaths.apiVersion, "content", "search" + suffix),
                event, ContentDescriptor[].class,
                new CommunicationDependencies.CommunicationResponseHandler(dependencies,
                        communicationType,
                        placeEvent,
                        callback));
    }

    /**
     * Wraps the single communication in a list, registers it with the location service and only
     * then notifies listeners. When disabled, it returns without doing either.
     */
    public final void deliverCommunication(InternalCommunication communication)
            throws InterruptedException, TimeoutException {
        if (!isEnabled()) {
            return;
        }
        List<InternalCommunication> internals = new ArrayList<InternalCommunication>();
        internals.add(communication);

        this.dependencies.locationService.registerCommunications(internals);
        this.listeners.notifyDelivered(internals);
    }

    /**
     * Each id is looked up in the shared communication store, and a CONTENT_CLICKED event is
     * recorded for it. Web-view links are opened, listeners are told about all clicked
     * communications, and if nothing handled the click, the app is brought to the front.
     */
    public final void communicationClicked(List<String> list) {
        Set<String> launched = new HashSet<String>();

        boolean clickNotified = false;
        List<InternalCommunication> internals = new ArrayList<InternalCommunication>();
        for (String id : list) {

            InternalCommunication internal = AppSettings.getInstance().communicationStore.get(id);

            internals.add(internal);

            ClientEvent event = this.analytics.createEvent(internal, EventType.CONTENT.CONTENT_CLICKED.name());
            this.analytics.recorder.record(event);

            String link = internal.getContentUrl();
            // Each distinct link opens once per click. If two ids share the same URL, only one web
            // view is launched.
            if (link != null && internal.isRenderWebview() && !launched.contains(link)) {
                launched.add(link);

                WebViewHelper.initialize();
                UrlLauncher.launch(link, WebViewHelper.getWebSettings());

                clickNotified = clickNotified || true;
            }
        }

        // notifyClicked is evaluated first, so listeners are called even when a link was already
        // opened.
        boolean handled = this.listeners.notifyClicked(internals) || clickNotified;

        // nobody handled the click, so bring the application to the front
        if (!handled) {
            try {
                Intent launchIntent = launcher.context.getPackageManager()
                        .getLaunchIntentForPackage(launcher.context.getPackageName());
                if (launchIntent != null) {
                    // From Lollipop on, an existing task for the launch intent is moved to the
                    // front and the method returns. Otherwise, and on older versions, the launch
                    // intent starts a new activity. FLAG_ACTIVITY_NEW_TASK is required for that
                    // when starting from a context that is not an activity.
                    if (launcher.version.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityManager.AppTask task = launcher.findTaskForIntent(launchIntent);
                        if (task != null && task.getTaskInfo() != null) {
                            task.moveToFront();
                            return;
                        }
                    }
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launcher.context.startActivity(launchIntent);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null when preparation is interrupted or times out, so callers must handle a null
     * list as well as an empty one.
     */
    public final List<NotificationEntry> createNotifications(List<InternalCommunication> communications, InternalPlaceEvent placeEvent, int drawable) {
        try {
            return this.listeners.prepareNotifications(communications, placeEvent, drawable);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Holds the registered communication listeners and iterates them for each kind of
     * notification, catching each listener's exceptions so that one failure does not stop the
     * rest.
     */
    public final class CommunicationListeners extends ListenerCollection<CommunicationListener> {
        protected CommunicationListeners() {
        }

        /**
         * Records a CONTENT_DELIVERED event only for communications whose trigger type maps to
         * PUSH or TIME. Every communication is still passed to the listeners. The delivery context
         * gets no place event.
         */
        protected final void notifyDelivered(List<InternalCommunication> communications)
                throws InterruptedException, TimeoutException {
            for (InternalCommunication communication : communications) {
                ClientEvent event = new ClientEvent();
                event.setType(EventType.CONTENT.CONTENT_DELIVERED.name());
                Map<String, String> attributes = new HashMap<String, String>();
                attributes.put(AttributeType.CONTENT.CONTENT_ID.name(), communication.getIdentifier());
                UserContextEventType triggerType = AnalyticsTracker.toUserContextEventType(communication.getType());
                // only push and time triggered deliveries are tracked here
                if (triggerType != UserContextEventType.PUSH && triggerType != UserContextEventType.TIME) {
                    continue;
                }
                attributes.put(AttributeType.CONTENT.TRIGGER_TYPE.name(), triggerType.name());
                event.setAttributes(attributes);
                analytics.recorder.record(event);
            }

            DeliveryContext context = new DeliveryContext(CentralCommunicationManager.this.dependencies.locationService,
                    communications, null);

            for (CommunicationListener listener : this) {
                try {
                    listener.onDelivered(communications, context.getDeliveryInfo());
                } catch (Exception e) {
                    // a failing listener must not keep the others from being called
                }
            }

            context.release();
        }

        /**
         * Returns true whenever at least one listener is registered, whether or not that listener
         * throws. With no listeners it returns false.
         */
        protected final boolean notifyClicked(List<InternalCommunication> communications) {
            boolean clickNotified = false;
            for (CommunicationListener listener : this) {
                try {
                    listener.onClicked(communications);
                    clickNotified = true;
                } catch (Exception e) {
                    clickNotified = true;
                }
            }

            return clickNotified;
        }

        /**
         * Produces one entry per communication, in input order. CONTENT_NOTIFIED is recorded
         * before the listeners run, and every listener edits the same builder from that
         * communication's context. A null place event selects the onNotify overload that takes no
         * place info.
         */
        protected final List<NotificationEntry> prepareNotifications(List<InternalCommunication> communications, InternalPlaceEvent placeEvent, int drawable)
                throws InterruptedException, TimeoutException {
            List<NotificationEntry> entries = new ArrayList<NotificationEntry>();
            PlaceEventInfo placeEventInfo = null;
            if (placeEvent != null) {
                placeEventInfo = createPlaceEventInfo(communications, placeEvent);
            }
            for (InternalCommunication communication : communications) {
                ClientEvent event = analytics.createEvent(communication, EventType.CONTENT.CONTENT_NOTIFIED.name());
                analytics.recorder.record(event);
                NotificationContext context = new NotificationContext(communication);
                for (CommunicationListener listener : this) {
                    try {
                        if (placeEventInfo != null) {
                            listener.onNotify(communication, placeEventInfo, drawable,
                                    context.getBuilder());
                        } else {
                            listener.onNotify(communication, drawable, context.getBuilder());
                        }

                    } catch (Exception e) {
                        // a failing listener must not keep the others from being called
                    }
                }
                entries.add(context.toEntry());
            }
            return entries;
        }
    }
}
