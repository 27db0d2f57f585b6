/*
 * Common base for groups of Locatables collected over time, such as Route. It gives each group a
 * random UUID id, a creation time, a cached total duration and a recency-weighted score.
 * Subclasses supply the members through locatables(). getDuration sums the member durations once
 * and keeps the result until a subclass sets duration back to null. Equality is by id alone.
 */
package com.ralrelix.location.established;

import com.ralrelix.proguard.Keep;

import java.util.List;
import java.util.UUID;

/**
 * an abstract aggregation of Locatables over time.
 */
public abstract class Aggregation implements Keep {
    protected static final String FOR_JSON_INITIALIZATION_ONLY = "unused";
    protected static final String FOR_SIMULATION_ONLY = "unused";

    /**
     * Milliseconds in a day: 24*60*60*1000 = 86,400,000, which fits in int arithmetic before
     * widening to long.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;

    private static IdCreator idCreator = new IdCreator();

    static void setIdCreator(IdCreator idc) {
        idCreator = idc;
    }

    protected String id;
    protected long createdAt;
    protected Long duration;

    public Aggregation() {
        this.id = createId(this.getClass());
        this.createdAt = System.currentTimeMillis();
    }

    public Aggregation(Aggregation aggregation) {
        this.id = aggregation.id;
        this.createdAt = aggregation.createdAt;
    }

    protected String createId(Class<?> classType) {
        return  UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    private void setId(String id) {
        if (id == null) {
            throw new IllegalArgumentException("Can't clear an id");
        }
        this.id = id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    private void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void calcTimes() {
        long calculatedDuration = 0;
        for (Locatable locatable : locatables()) {
            calculatedDuration += locatable.getDuration();
        }
        setDuration(calculatedDuration);
    }

    public double score() {
        return score(System.currentTimeMillis());
    }

    public double score(long now) {
        double score = 0;
        for (Locatable locatable : locatables()) {
            // An age below zero, from a creation time later than now, is clamped to zero and
            // counts at full weight.
            long age = Math.max(0, now - locatable.getCreatedAt());
            double factor = 1;
            // Weights by age: under 7 days counts 1, from 7 up to 21 days counts 0.5, and older
            // counts 0.2.
            if (age < ONE_DAY * 7) {
                factor = 1;
            } else if (age < ONE_DAY * 21) {
                factor = 0.50;
            } else {
                factor = 0.20;
            }
            // Adds each member's duration in minutes times its weight. For example, a 30-minute
            // member 10 days old adds 30 * 0.5 = 15.
            score += locatable.getDuration() / 1000.0 / 60.0 * factor;
        }
        // Adds 60 for each member beyond the first: three members add 120, while one member or
        // none add nothing.
        score += Math.max(0, locatables().size() - 1) * 60;
        return score;
    }

    abstract List<? extends Locatable> locatables();

    public long getDuration() {
        // A null duration marks the cached sum as stale, and calcTimes fills it in.
        if (duration == null) {
            calcTimes();
        }
        return duration ;
    }

    private void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Aggregation)) {
            return false;
        }
        Aggregation an = (Aggregation) o;
        return getId().equals(an.getId());
    }
}
