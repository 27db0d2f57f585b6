/*
 * Adds the last location fix to each incoming sighting and forwards it to the sighting manager at
 * once. On the analytics executor it drops repeats of the same payload and queues the rest for
 * upload. sendSightings posts copies of the whole queue, rewriting gen4 payloads in the copies,
 * and removes queued sightings only after the server reports success. A registered broadcast
 * receiver clears the queue when the session-data deletion action arrives. The queue is touched
 * from the executor, from sendSightings callers and from the broadcast thread.
 */
package com.ralrelix.proximity.core.sighting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrelix.android.util.SystemClock;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.persistance.ProximitySettings;
import com.ralrelix.logging.DebugLogger;
import com.ralrelix.logging.DebugLoggerFactory;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.proximity.ResultCallback;
import com.ralrelix.proximity.core.concurrent.ExecutorFactory;
import com.ralrelix.proximity.core.location.LocationFix;
import com.ralrelix.proximity.core.location.LocationProvider;
import com.ralrelix.proximity.core.queue.SightingQueue;
import com.ralrelix.proximity.core.service.protocol.PostSightingsRequest;
import com.ralrelix.proximity.core.service.protocol.ProtocolSender;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class SightingProcessorImpl extends BroadcastReceiver implements SightingProcessor{
  private static final Logger                logger = LoggerFactory.getLogger(SightingProcessorImpl.class.getName());
  private static final DebugLogger  debugLogger = DebugLoggerFactory.getLogger(SightingProcessorImpl.class.getName());

  public Context                                context;
  public SightingQueueListener                  queueListener;
  private PersistenceStore                      persistenceStore;
  private ProximitySettings                     settings;
  private int                                   minBatchSize;
  private ProtocolSender                        requestSender;
  private LocationProvider                      locationProvider;
  private SightingManager                       sightingDispatcher;
  SightingQueue<Sighting>                       sightingQueue;
  private List<Sighting>                        pendingSightings;
  SightingCache                                 cache;

  public  ExecutorService         analyticsExecutor;

  public SightingProcessorImpl(ProtocolSender cloudRequestSender, Context context, LocationProvider locationProvider,
                               PersistenceStore persistenceStore, ProximitySettings settings, SightingManager sightingDispatcher) {
    this.context = context;
    this.persistenceStore = persistenceStore;
    this.settings = settings;
    // With a batch size of 1, any non-empty queue is sent.
    this.minBatchSize = 1;
    this.requestSender = cloudRequestSender;
    this.locationProvider = locationProvider;
    this.sightingDispatcher = sightingDispatcher;
    sightingQueue = new SightingQueue<>(new SystemClock());
    pendingSightings = new ArrayList<>();
    cache = new SightingCache();
    
    // Without a context no receiver is registered, so the queue can never be cleared by broadcast.
    if (context != null) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qrs.gimbalproximity.SHOULD_DELETE_SESSION_DATA");
        context.registerReceiver(this, filter); 
    } 
    analyticsExecutor = ExecutorFactory.newExecutor("Analytics");
  }

  @Override
  public final void process(final Sighting sighting) {
    // Sightings without a payload are ignored completely: no location, no queueing and no
    // forwarding. The payload is also the key for repeat detection.
    if (sighting != null && sighting.getPayload() != null) {
      if (locationProvider != null) {
        // Location is added only when a provider exists, settings enable location and a fix is
        // available. Each value is stored as its string form.
        if (settings.isLocationEnabled()) {
          LocationFix locationFix = locationProvider.getLastLocationFix();
          if (locationFix != null) {
            sighting.setLatitude(Double.toString(locationFix.location.getLatitude()));
            sighting.setLongitude(Double.toString(locationFix.location.getLongitude()));
            sighting.setAccuracy(Float.toString(locationFix.location.getAccuracy()));
            sighting.setFix_time(Long.toString(locationFix.location.getTime()));
          }
        }
      }
     
      // If the executor is missing or shut down, the sighting is never queued but is still
      // forwarded below. The runnable captures the same object that is forwarded, so both paths
      // share one instance.
      if (analyticsExecutor != null && !analyticsExecutor.isShutdown()) {
        analyticsExecutor.execute(new Runnable() {

            // Queues the sighting unless the same payload was already cached less than 10 seconds earlier
            @Override
            public void run() {
                Sighting event = null;
                Sighting cachedEvent = cache.sightingsByPayload.get(sighting.getPayload());
                if (cachedEvent != null) {
                    // Repeats are accepted only strictly after the cached date plus 10000 ms. With
                    // the cached sighting at t=0, a repeat at 9.9 s or exactly 10 s is dropped.
                    // One at 10.001 s is queued and replaces the cache entry. A repeat with a null
                    // date is always dropped; a cached sighting with a null date lets the next
                    // dated repeat through.
                    Date earliestBoundary = new Date(cachedEvent.giveDate() == null ? 0 : cachedEvent.giveDate().getTime()+10000);
                    if (sighting.giveDate() != null && sighting.giveDate().after(earliestBoundary)) {
                        cache.sightingsByPayload.put(sighting.getPayload(), sighting);
                        event = sighting;
                    }
                } else {
                    cache.sightingsByPayload.put(sighting.getPayload(), sighting);
                    event = sighting;
                }
                
                if (event != null) {
                    sightingQueue.add(sighting);
                    // queueListener must be set before any sighting reaches this point. It is
                    // called after every enqueue.
                    queueListener.onSightingQueued();
                }
            }
        });
      }
      
      // Runs on the calling thread without waiting for the repeat check, and reads the receiver id
      // from the stored registration properties on every call.
      sightingDispatcher.forwardSighting(sighting, persistenceStore.getRegistrationProperties().getReceiverUUID());
    }
  }

  @Override
  public final long getQueueSize() {
    return sightingQueue.count();
  }

  @Override
  public final synchronized void sendSightings(final ResultCallback<Void> callback) 
  {
    // When the queue holds fewer than minBatchSize sightings, nothing is sent and the callback is
    // never invoked.
    if (sightingQueue.size() >= minBatchSize) {
        // Removal from the queue happens only in onSuccess through removeSent.
        List<Sighting> sightings = sightingQueue.peekAll();
        PostSightingsRequest postSightingsRequest = new PostSightingsRequest();
        List<Sighting> requestSightings = new ArrayList<Sighting>();
        // Payload rewriting below works on the clone() results, so the queued objects keep their
        // plain payloads for any later resend.
        for (Sighting sighting : sightings) {
            requestSightings.add((Sighting) sighting.clone());
        }
        // gen4 payloads are sent together with their packet version and masked data
        for (Sighting sighting : requestSightings) {
                if (4 == sighting.getPacketFormat()) {
                    // For packet version "2", payload "abc" and masked data "xy", the sent payload
                    // becomes "2abcxy".
                    sighting.setPayload(sighting.getGen4PacketVersion() + sighting.getPayload() + sighting.getGen4MaskedData());
                }
        }
        postSightingsRequest.setSightings(requestSightings);
        postSightingsRequest.setReceiverUuid(persistenceStore.getRegistrationProperties().getReceiverUUID());
        // The server's response object is ignored; only success or failure matters.
        requestSender.send(postSightingsRequest, new ResultCallback() {
            @Override
            public final void onSuccess(Object response) {
                sightingQueue.removeSent();
                callback.onSuccess(null);
            }

            @Override
            public final void onFailure(int errorCode, String error) {
                // On failure the queue is left as it was, so the same sightings are included in
                // the next send.
                callback.onFailure(errorCode, error);
            }
        });
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The repeat cache is not cleared, so a payload seen within 10 seconds before the clear is
    // still dropped when it arrives again.
    if ("com.qrs.gimbalproximity.SHOULD_DELETE_SESSION_DATA".equals(intent.getAction())) {
        sightingQueue.clear();
    }
    
  }
}
