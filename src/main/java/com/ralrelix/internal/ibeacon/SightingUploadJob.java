package com.ralrelix.internal.ibeacon;

import com.ralrelix.android.jobs.BackgroundJob;
import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferencesStore;
import com.ralrelix.internal.persistance.ConfigurationStore;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.proximity.ResultCallback;
import com.ralrelix.internal.concurrent.ResultWaiter;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SightingUploadJob extends BackgroundJob {
  private static final Logger LOG = LoggerFactory.getLogger(SightingUploadJob.class.getName());
  private SightingManager manager;
  private ConfigurationStore store;

  public SightingUploadJob(PreferencesStore preferencesStore, Clock clock, SightingManager manager, ConfigurationStore store) {
    super(preferencesStore, clock, "iBeaconSightingUploadJob");
    this.manager = manager;
    this.store = store;
  }

  @Override
  protected final long getNextRunTime() {
    // Runs one upload delay after the later of the oldest queued sighting and the last run. For
    // example entry 1000, last run 4000 and delay 500 give 4500.
    return Math.max(manager.sightingQueue.getFirstEntryTime(), getLastRunTime()) + this.store.getUploadDelay();
  }

  @Override
  protected final long getRetryDelay() {
    // A failed upload is retried after one minute (60000 ms).
    return TimeUnit.MINUTES.toMillis(1L);
  }

  @Override
  public final void execute() throws Exception {
    final ResultWaiter callback = new ResultWaiter();
    if (manager.sightingQueue.size() > 0) {
      List<SightingiBeacon> sightingList = manager.sightingQueue.getAll();
      PostiBeaconSightingsRequest postSightingsRequest = manager.buildRequest(sightingList);
      manager.uploadService.send(postSightingsRequest, new ResultCallback() {
        @Override
        public final void onSuccess(Object result) {
          // The sent sightings are removed only on success, so after a failure they stay queued for
          // the retry; those queued during the upload stay for the next one.
          manager.sightingQueue.removeSent();
          callback.onSuccess(null);
        }

        @Override
        public final void onFailure(int statusCode, String statusMessage) {
          callback.onFailure(statusCode, statusMessage);
        }
      });
    } else {
      callback.onSuccess(null);
    }
    // Waits on the callback that the send's result completes; with nothing queued there is
    // nothing to wait for.
    callback.await();
  }

  /**
   * Called by SightingCacheUpdater each time a sighting is queued, so the next run time is
   * recomputed.
   */
  public final void onRetry() {
    reschedule();
  }
}
