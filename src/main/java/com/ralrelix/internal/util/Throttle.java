/*
 * Rate-limits an action by keeping a decaying count of calls to allowed. Each such call adds one,
 * and once a period has elapsed the count is halved. A call is refused while the count exceeds
 * allowable, unless nothing has been allowed for maxBlockedInterval. The state is saved now and
 * then through the registry's store. setPersistence must be called before allowed or release.
 */
package com.ralrelix.internal.util;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.proguard.Keep;

/**
 * This class represents a throttle to limit how frequently a certain action, such as an API call, is
 * allowed to occur.
 * <p>
 * Use of this class requires that a caller calls the {@link #allowed()} method to determine whether the
 * associated action should be permitted, and if so, perform the action, and calls release to let the
 * throttle "count down" toward allowing the next action.
 */
public class Throttle implements Keep
{
    private static final Logger privateLogger = LoggerFactory.getLogger(Throttle.class.getName());

    /*
     * How many times do allowable action calls need to occur between persistence saves to force a throttle save.
     */
    public static final int   PERSISTENCE_COUNT        = 5;
    /*
     * Once this much time has passed since last persist of the throttle, force a save.
     */
    public static final long  PERSISTENCE_MAX_INTERVAL = 1000 * 60 * 60; // hour
    /*
     * Minimum amount of time that needs to pass between persisting before a save will even be attempted.
     * (unless forced by number of allows and an out of band change from the last persist)
     */
    public static final long  PERSISTENCE_MIN_INTERVAL = 1000 * 60; // Minute

    /**
     * Transient, so it is left out of saved state. ThrottleRegistry sets it on every throttle it
     * hands out. persist locks on it, so a throttle without one throws on its first save.
     */
    private transient ThrottleRegistry persistence;
    /**
     * countSincePersisted and lastPersisted decide when persist saves. switchedResult records
     * whether the latest allowed call flipped the result from the one before.
     */
    private int              countSincePersisted;
    private boolean          switchedResult;
    private boolean          lastResult;
    /**
     * Starts at 0, so the first persist call finds the max interval exceeded and saves.
     */
    private long             lastPersisted;

    /*
     * Various config params that control how the throttle behaves.
     */
    private String name;
    private int    allowable;
    private long   period;
    private long   maxBlockedInterval;

    /*
     * These values are continually updated to track this particular throttles behavior
     */
    private double count;
    private long   lastAllow;
    private long   lastDivide;

    /**
     * The constructor which allows the details of the throttle to be specified when instantiating
     *
     * @param name   The unique name of the throttle.
     * @param allowableIn The max number of times allowable will return true within a period
     * @param periodIn    The period after which the count is halved.
     * @param maxBlockedIntervalIn
     *                    If no call has been allowed for this amount of time, a call is allowed even if the limit has
     *                    been exceeded.
     */
    public Throttle(String name, int allowableIn, long periodIn, long maxBlockedIntervalIn)
    {
        this.name = name;
        this.allowable = allowableIn;
        this.period = periodIn;
        this.maxBlockedInterval = maxBlockedIntervalIn;

        // Both clocks start now, so the first halving comes one full period after construction.
        lastAllow = lastDivide = now();
    }

    /**
     * Creates an unconfigured throttle; its values are set through the setters.
     */
    public Throttle()
    {
    }

    /**
     * Determine if the action governed by this throttle should be allowed to proceed once more, based on how many times
     * it has been called in the recent periods.
     * <p>
     * This is called to determine if an action should be allowed to proceed. For example, this can be used before a
     * caller does an API call. Every call is counted. If a false is returned, wait and ask again later.
     *
     * @return Returns true if this action should be allowed to proceed, false otherwise.
     */
    public synchronized boolean allowed()
    {
        // Halving first means the new call is counted against the already-decayed total.
        divide();
        ++count;
        /*
         * in the case where too many are trying to call allowed,
         * this prevents one call it thinks is allowed from changing the
         * last allow time.  for example, if use methods 1,2,3,4 and only
         * 1 & 2 are allowed, 3 & 4 need to refrain from changing the
         * last allow time.
         */
        if (count > allowable &&
                lastAllow > now() - maxBlockedInterval)
        {
            // Refused: for example, with allowable 2, a third call within one period gives count 3
            // > 2. switchedResult is true only if the previous call was allowed.
            switchedResult = (lastResult);
            lastResult = false;
        }
        else
        {
            // Also reached when the throttle has been blocked for longer than maxBlockedInterval.
            // With 8 hours and the last allow 9 hours ago, the call passes even though the count
            // is over the limit, and lastAllow is refreshed.
            lastAllow = now();
            switchedResult = !(lastResult);
            lastResult = true;
        }
        // Every call goes through persist whether it was allowed or not; persist saves only on a
        // switch or when its counters call for it.
        persist();
        return lastResult;
    }

    /**
     * Signal to the throttle that an action it was allowing to take place has been released and is no longer ongoing.
     */
    public synchronized void release()
    {
        // Lets the count decay without adding a call; release changes count only by halving it.
        divide();
        persist();
    }

    private void divide()
    {
        // Halves only once however many periods have passed. After three idle periods the count is
        // halved once, not three times, and the next halving waits a full period from now.
        if (now() > (lastDivide + period))
        {
            count = count / 2;
            lastDivide = now();
        }
    }

    /**
     * Saves this throttle's state through its registry when the result switched, when the max interval has passed
     * since the last save, or after more than {@link #PERSISTENCE_COUNT} calls once the min interval has passed.
     * A throttle that is no longer in the registry is not saved.
     */
    private void persist()
    {
        // For example, with calls seconds apart and no switch, the sixth call since the last save
        // exceeds PERSISTENCE_COUNT, but no save happens until a minute has also passed.
        ++countSincePersisted;
        long timeSincePersisted = now() - lastPersisted;
        if (switchedResult
                || (timeSincePersisted > PERSISTENCE_MAX_INTERVAL)
                || (countSincePersisted > PERSISTENCE_COUNT && timeSincePersisted > PERSISTENCE_MIN_INTERVAL))
        {
            // The registry's map is read under the registry's lock, which getThrottle holds as it adds.
            Throttle registered;
            synchronized (persistence)
            {
                registered = persistence.throttles.get(getName());
            }
            if (registered == null)
            {
                // possibly orphaned throttle, not saved
            }
            else
            {
                // Saved under its name, so a later getThrottle for that name in a new registry
                // loads this state from the same store.
                persistence.persistence.save(getName(), this);
            }
            // either persisted or orphaned, reset the timers.
            lastPersisted = now();
            // The timers reset even when nothing was saved, so an unregistered throttle is not
            // rechecked on every call.
            countSincePersisted = 0;
        }
    }

    // Set methods are all here so reflection can be used to
    // set them.

    public void setAllowable(int allowableIn)
    {
        // ThrottleRegistry calls this on every throttle it hands out, overriding any value
        // restored from the store.
        this.allowable = allowableIn;
    }

    /**
     * Set the length of the period after which the count of allowed calls is halved. See
     * {@link #allowed()} for notes.
     */
    public void setPeriod(long periodIn)
    {
        this.period = periodIn;
    }

    public void setMaxBlockedInterval(long intervalIn)
    {
        this.maxBlockedInterval = intervalIn;
    }

    public void setPersistence(ThrottleRegistry persistenceIn)
    {
        persistence = persistenceIn;
    }

    /**
     * Get the name of this throttle.
     *
     * @return The unique identifier name for this throttle.
     */
    public String getName()
    {
        return name;
    }

    public void setName(String nameIn)
    {
        this.name = nameIn;
    }

    public double getCount()
    {
        return count;
    }

    /**
     * count, lastDivide and lastAllow each have a getter and a setter, so the full decaying state
     * can be read out and written back.
     */
    public void setCount(double count)
    {
        this.count = count;
    }

    public long getLastDivide()
    {
        return lastDivide;
    }

    public void setLastDivide(long lastDivide)
    {
        this.lastDivide = lastDivide;
    }

    public long getLastAllow()
    {
        return lastAllow;
    }

    public void setLastAllow(long lastAllow)
    {
        this.lastAllow = lastAllow;
    }

    private long now()
    {
        // Wall-clock time, so changing the device clock shifts the period and blocked-interval
        // checks.
        return System.currentTimeMillis();
    }
}
