/*
 * Scheduled job with a fixed interval, 90,000,000 ms by default, from which the window and maximum
 * delay are both derived.
 */
package com.ralrelix.android.jobs;

import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferencesStore;

public abstract class TimedJob extends ScheduledJob {
    private long intervalMillis;

    public TimedJob(PreferencesStore prefs, Clock clock, String name) {
        this(prefs, clock, name, 90000000L);
    }

    public TimedJob(PreferencesStore prefs, Clock clock, String name, long intervalMillis) {
        super(prefs, clock, name);
        this.intervalMillis = intervalMillis;
    }

    @Override
    protected long getIntervalMillis() {
        return intervalMillis;
    }

    @Override
    protected final long getWindow() {
        // A twelfth of the interval; the default interval gives 7,500,000 ms.
        return getIntervalMillis() / 12;
    }

    @Override
    protected long getMaxDelay() {
        // A twenty-fifth of the interval, capped by getMaxInterval; the default interval gives
        // 3,600,000 ms before the cap.
        return Math.min(getMaxInterval(), getIntervalMillis() / 25);
    }
}
