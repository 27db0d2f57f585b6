/*
 * Computes a job's next run as a start time plus a backoff that subclasses shape through
 * getIntervalMillis and getWindow. The start time is fixed on the first call.
 */
package com.ralrelix.android.jobs;

import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferencesStore;

public abstract class ScheduledJob extends Job {
    public ScheduledJob(PreferencesStore prefs, Clock clock, String name) {
        super(prefs, clock, name);
    }

    protected abstract long getIntervalMillis();

    @Override
    protected long getNextRunTime() {
        long ts = getStartTime();
        if (ts == 0) {
            ts = currentTime() + getBackoff() - getBackoff();
            setStartTime(ts);
        }
        return ts + getBackoff();
    }

    /**
     * Interval plus window scaled by progress, capped at getMaxInterval; for example, interval
     * 1000, window 100 and progress 0.5 give 1050.
     */
    private long getBackoff() {
        return Math.min((long) (getIntervalMillis() + (getWindow() * progress.getProgress())), getMaxInterval());

    }

    protected abstract long getWindow();
}
