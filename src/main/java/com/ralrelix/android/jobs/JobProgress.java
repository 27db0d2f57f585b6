package com.ralrelix.android.jobs;

/**
 * Progress scales the backoff window: backoff = interval + window × progress, capped at the max
 * interval.
 */
public interface JobProgress {

    /**
     * Returns the current progress.
     */
    public float getProgress();

    /**
     * Resets the progress.
     */
    public void reset();
}
