/*
 * Base for scheduled work whose state is kept in the PreferencesStore under keys prefixed with the
 * job's name. Subclasses supply the next run time and the allowed delay. The JobManager reads
 * getDueTime to decide when to run the job, calls execute, then records the outcome through onRun.
 * On success onRun clears the failure state; on failure it stamps the failure time and counts one
 * more failure. reschedule lets a job ask its manager to recompute the alarm.
 */
package com.ralrelix.android.jobs;

import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferencesStore;

import java.util.concurrent.TimeUnit;

/**
 * A unit of background work run by the JobManager. Its start time, last run, failure time and
 * count of consecutive failures (its progress) are kept in the PreferencesStore under its name.
 * A failed job runs again no earlier than the retry delay after the failure.
 */
public abstract class Job {
    /**
     * Reports the consecutive failure count as its progress and resets that count to zero; it uses
     * the same _failures key that onRun increments.
     */
    protected JobProgress progress;
    private final PreferencesStore prefs;
    private final Clock clock;
    private final String name;
    /**
     * Set by JobManager.add; until then reschedule does nothing.
     */
    JobManager manager;

    protected Job(PreferencesStore prefs, Clock clock, String name) {
        this.prefs = prefs;
        this.clock = clock;
        this.name = name;
        this.progress = new JobProgress() {
            @Override
            public float getProgress() {
                return Job.this.prefs.getInt(Job.this.name + "_failures");
            }

            @Override
            public void reset() {
                Job.this.prefs.putInt(Job.this.name + "_failures", 0);
            }
        };
    }

    /**
     * The time at which the job should run next, in epoch milliseconds; Long.MAX_VALUE / 2 means
     * never.
     */
    protected abstract long getNextRunTime();

    /**
     * How late the job may run.
     */
    protected abstract long getMaxDelay();

    /**
     * Does the work; throwing counts as a failure.
     */
    public abstract void execute() throws Exception;

    protected long getRetryDelay() {
        return TimeUnit.MINUTES.toMillis(5);
    }

    protected long getMaxInterval() {
        return Long.MAX_VALUE / 2;
    }

    protected void onStop() {
    }

    protected final long currentTime() {
        return clock.now();
    }

    long getStartTime() {
        return prefs.getLong(name + "_start", 0);
    }

    void setStartTime(long time) {
        prefs.putLong(name + "_start", time);
    }

    protected long getLastRunTime() {
        return prefs.getLong(name + "_lastRun", 0);
    }

    /**
     * Asks the job's manager to set its alarm again, as the next run time may have changed.
     */
    public void reschedule() {
        if (manager != null) {
            manager.reschedule();
        }
    }

    final long getDueTime() {
        // A stored failure time of 0 means the last run succeeded or there was none. Otherwise the
        // job waits for the later of its own next run time and the retry point. For example, a job
        // that failed at 1,000 with the default 300,000 ms retry delay and a next run time of
        // 2,000 is due at 301,000.
        long failedAt = prefs.getLong(name + "_failedAt", 0);
        return failedAt == 0 ? getNextRunTime() : Math.max(getNextRunTime(), failedAt + getRetryDelay());
    }

    /**
     * now is the time the manager read just before running the job, so lastRun and failedAt hold
     * that moment, not the moment execute finished.
     */
    final void onRun(long now, boolean succeeded) {
        if (succeeded) {
            prefs.putLong(name + "_lastRun", now);
            prefs.putLong(name + "_failedAt", 0);
            // Success also moves the start time to now and zeroes the failure count.
            setStartTime(now);
            progress.reset();
        } else {
            prefs.putLong(name + "_failedAt", now);
            prefs.putInt(name + "_failures", prefs.getInt(name + "_failures") + 1);
        }
    }
}
