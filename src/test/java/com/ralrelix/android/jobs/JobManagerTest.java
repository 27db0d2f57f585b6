/*
 * Drives JobManager with a clock that reads the field now and with Robolectric's AlarmManager
 * shadow. Each fire call sets the time and sends the scheduled PendingIntent. It then waits until
 * the job has run and the next alarm is rescheduled.
 */
package com.ralrelix.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;

import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferencesStore;
import com.ralrelix.internal.persistance.PersistenceStore;
import com.ralrelix.internal.system.services.SystemServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.ref.WeakReference;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class JobManagerTest {
    /**
     * Read by the test clock; fire moves it forward before each alarm is sent.
     */
    private long now = 1000;
    private boolean failing;
    private final AtomicInteger runs = new AtomicInteger();
    private final AtomicInteger otherAlarms = new AtomicInteger();
    /**
     * Kept in a field because alarm listeners are registered through a WeakReference; a local
     * listener could be collected before its alarm arrives.
     */
    private final AlarmWrapper.AlarmListener other = otherAlarms::incrementAndGet;

    @Test
    public void runsDueTimedJobOnAlarmAndBacksOffAfterFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Clock clock = new Clock() {
            public long now() { return now; }
            public TimeZone timeZone() { return TimeZone.getDefault(); }
        };
        // Interval 1200 gives window 100 and max delay 48.
        TimedJob job = new TimedJob(new PreferencesStore(context.getSharedPreferences("jobs", 0)), clock, "job", 1200) {
            @Override
            public void execute() throws Exception {
                runs.incrementAndGet();
                if (failing) {
                    throw new Exception("failed");
                }
            }
        };
        AlarmWrapper alarms = new AlarmWrapper(context, new PersistenceStore(context), new SystemServices(context));
        JobManager manager = new JobManager(alarms, clock);
        manager.add(job);
        // Start 1000 + interval 1200 + window 100 x progress 0, late by at most 48.
        ShadowAlarmManager shadow = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2248, shadow.peekNextScheduledAlarm().triggerAtTime);

        // A successful run at 2248 schedules the next alarm at 2248 + 1200 + 48 = 3496, one
        // interval after the run plus the maximum delay.
        fire(shadow, 2248, 1, 2248 + 1200 + 48);

        failing = true;
        // A failing run at 3496 schedules a retry 5 minutes later plus the delay, 303544, instead
        // of a full interval.
        fire(shadow, 3496, 2, 3496 + 5 * 60000 + 48);
        // The failure raised the progress: the backoff now adds one window.
        assertEquals(2248 + 1200 + 100, job.getNextRunTime());

        // each name keeps its own alarm
        alarms.listeners.put("other", new WeakReference<AlarmWrapper.AlarmListener>(other));
        PendingIntent otherAlarm = alarms.buildPendingIntent("other");
        // Building the job alarm's intent after the other one checks that it does not replace the
        // intent for "other".
        alarms.buildPendingIntent(JobManager.ALARM_NAME);
        otherAlarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one call shows that the "other" intent reached its own listener.
        assertEquals(1, otherAlarms.get());
    }

    private void fire(ShadowAlarmManager shadow, long at, int expectedRuns, long nextAlarm) throws Exception {
        now = at;
        shadow.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        long deadline = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s, because the run and the rescheduling may finish after idle returns;
        // both must settle before the asserts.
        while ((runs.get() < expectedRuns || shadow.peekNextScheduledAlarm().triggerAtTime != nextAlarm)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(expectedRuns, runs.get());
        assertEquals(nextAlarm, shadow.peekNextScheduledAlarm().triggerAtTime);
    }
}
