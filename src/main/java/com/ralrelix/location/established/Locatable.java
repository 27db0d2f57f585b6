/*
 * Base for Trip and Visit. It gives each instance a random UUID id and a creation time, and tracks
 * when it happened through a TimeRange that grows as fixes are added. Duration comes from the
 * range's millisecond bounds when both are present, and otherwise from a stored duration value.
 * setTimeRange merges ranges that carry only week seconds into the current range rather than
 * replacing it, so existing millisecond bounds survive. Equality is by id.
 */
package com.ralrelix.location.established;

import com.ralrelix.proguard.Keep;

import java.util.UUID;

/**
 * an abstract view of a Visit or Trip.
 */
public abstract class Locatable implements Keep {
    protected static final String FOR_JSON_INITIALIZATION_ONLY = "unused";
    private static final String FOR_SIMULATION_ONLY = "unused";

    private static IdCreator idCreator = new IdCreator();

    public Locatable() {
        this.id = createId(this.getClass());
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * Takes its own TimeRange copy instead of sharing the source's, and freezes the source's
     * current duration. The source must have a non-null time range, because the TimeRange copy
     * constructor reads from it.
     */
    protected Locatable(Locatable locatable) {
        this.id = locatable.getId();
        this.createdAt = locatable.getCreatedAt();
        this.timeRange = new TimeRange(locatable.getTimeRange());
        this.duration = locatable.getDuration();
    }

    static void setIdCreator(IdCreator idc) {
        idCreator = idc;
    }

    private String id;
    private Long createdAt;
    private TimeRange timeRange;
    private Long duration;

    private String createId(Class<?> classType) {
        return UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    private void setId(String id) {
        this.id = id;
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }

    protected void setTimeRange(TimeRange timeRange) {
        if (isOldStyleWeekRange(timeRange)) {
            mergeOldStyleWeekRange(timeRange);
        } else {
            this.timeRange = timeRange;
        }
    }

    /**
     * Honor old style timeRange (it only had startSecondOfTheWeek and endSecondOfTheWeek)
     * So when asked to set a timeRange that only has startSecondOfTheWeek and endSecondOfTheWeek we will merge
     * it instead of taking it as it is.
     */
    private void mergeOldStyleWeekRange(TimeRange timeRange) {
        if (this.timeRange == null) {
            this.timeRange = new TimeRange();
        }
        // Only the week seconds are copied; the existing millisecond bounds and time zone are
        // kept.
        this.timeRange.setStart(timeRange.getStart());
        this.timeRange.setEnd(timeRange.getEnd());
    }

    private boolean isOldStyleWeekRange(TimeRange timeRange) {
        // A range counts as old style when both millisecond bounds are null. A null range does
        // not, so setTimeRange(null) clears the range.
        return timeRange != null && timeRange.getStartTimeMillis() == null && timeRange.getEndTimeMillis() == null;
    }

    protected void add(Fix fix) {
        // The first fix creates the range, and later fixes widen it.
        if (getTimeRange() == null) {
            timeRange = new TimeRange();
        }
        this.timeRange.add(fix.getTime(), fix.getTimezone());
    }

    public long getDuration() {
        TimeRange timeRange = getTimeRange();
        // Returns 0 without a range, end minus start when both millisecond bounds are set, and the
        // stored duration value otherwise, unboxed to long.
        return timeRange == null ? 0 : (timeRange.isRangeWithTimeInMillis() ? timeRange.getDurationInMillis() : duration);
    }

    private void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    private void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public boolean equals(Object o) {
        if (! (o instanceof Locatable)) {
            return false;
        }
        Locatable l = (Locatable) o;
        // Relies on this instance having a non-null id.
        return id.equals(l.id);
    }

    public long age() {
        return System.currentTimeMillis() - getCreatedAt();
    }
}
