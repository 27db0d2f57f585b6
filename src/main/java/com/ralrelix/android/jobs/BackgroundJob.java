/*
 * Base for jobs that must run exactly when due: a max delay of zero makes the JobManager set its
 * alarm for the due time itself rather than a later deadline.
 */
package com.ralrelix.android.jobs;

import com.ralrelix.android.util.Clock;
import com.ralrelix.android.util.PreferencesStore;

/**
 * A job run as soon as it is due, with no delay allowed.
 */
public abstract class BackgroundJob extends Job {
    protected BackgroundJob(PreferencesStore prefs, Clock clock, String name) {
        super(prefs, clock, name);
    }

    @Override
    protected long getMaxDelay() {
        return 0;
    }
}
