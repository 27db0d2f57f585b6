/*
 * Job with no schedule: its next run time lies far ahead, and its maximum delay is zero.
 */
package com.ralrelix.android.jobs;

import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferencesStore;

public abstract class UnlimitedJob extends Job {
    public UnlimitedJob(PreferencesStore prefs, Clock clock, String name) {
        super(prefs, clock, name);
    }

    @Override
    protected final long getNextRunTime() {
        // Half of Long.MAX_VALUE, which leaves room to add offsets without overflowing a long.
        return Long.MAX_VALUE / 2;
    }

    @Override
    protected final long getMaxDelay() {
        return 0;
    }
}
