/*
 * A Future whose result is supplied by a call to set rather than by a running task. All state
 * lives in three fields guarded by the object's monitor. Whichever of set and cancel comes first
 * decides the outcome, and both wake every thread blocked in get. After set, cancel returns false;
 * after cancel, set is ignored.
 */
package com.ralrelix.internal.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * FutureValue is an implementation of the Future interface in java.util.concurrent whose value is set directly
 * by a caller through {@link #set(Object)}.
 *
 * @param <V>
 *              the object type that will be returned as a future value
 *
 * @see Thread
 * @see java.util.concurrent.Future
 * @see TimeoutException
 */
public final class FutureValue<V> implements Future<V>
{
    /**
     * cancelled and done are never both true, because set checks cancelled and cancel checks done
     * before changing state.
     */
    private boolean cancelled;
    private boolean done;
    private V       value;

    /**
     * sets the value of the future unless it was cancelled, and wakes waiting threads.
     * This updates the FutureValue in a synchronized fashion.
     *
     * @param pValue is the new value the FutureValue will keep track of.
     */
    public final synchronized void set(final V pValue)
    {
        if (this.cancelled)
        {
            return;
        }
        // A second set after done replaces the value, so later get calls can see a different
        // result.
        this.value = pValue;
        this.done = true;
        notifyAll();
    }

    /**
     * cancels this future unless a value has already been set, and wakes waiting threads.
     *
     * {@inheritDoc}
     */
    @Override
    public final synchronized boolean cancel(final boolean pMayInterruptIfRunning)
    {
        if (this.done)
        {
            return false;
        }
        // pMayInterruptIfRunning has no effect, because no thread runs work on behalf of this
        // future.
        this.cancelled = true;
        notifyAll();
        return true;
    }

    /**
     * waits until a value is set or the future is cancelled, and returns the value
     *
     * {@inheritDoc}
     */
    @Override
    public final synchronized V get() throws InterruptedException
    {
        // A loop rather than a single wait, so spurious wakeups go back to waiting.
        while ((!this.done) && (!this.cancelled))
        {
            wait();
        }

        if (this.done)
        {
            return this.value;
        }
        else if (this.cancelled)
        {
            throw new CancellationException();
        }
        // The loop exits only once done or cancelled is set, so one of the branches above always
        // returns or throws first.
        return null;
    }

    /**
     * waits for the value within a specific timeout value. If the timeout value has elapsed a
     * timeout exception will be thrown
     *
     * {@inheritDoc}
     */
    @Override
    public final synchronized V get(final long pTimeout, final TimeUnit pUnit) throws InterruptedException, TimeoutException
    {
        // The deadline is fixed once, so repeated wakeups do not extend the total wait; for
        // example, 2 seconds gives ms = 2000 and t = start + 2000.
        final long ms = TimeUnit.MILLISECONDS.convert(pTimeout, pUnit);
        final long t = System.currentTimeMillis() + ms;
        while ((!this.done) && (!this.cancelled))
        {
            if (System.currentTimeMillis() >= t)
            {
                break;
            }
            // Kept at 1 ms or more, because wait(0) would block with no timeout.
            final long waitTimeout = Math.max(1, t - System.currentTimeMillis());
            wait(waitTimeout);
        }
        if (this.done)
        {
            return this.value;
        }
        if (this.cancelled)
        {
            throw new CancellationException();
        }
        // Reached only when the deadline passed and neither set nor cancel was called.
        throw new TimeoutException();
    }

    /**
     * should return true if the FutureValue was cancelled, and false if it wasn't.
     *
     * {@inheritDoc}
     */
    @Override
    public final synchronized boolean isCancelled()
    {
        return this.cancelled;
    }

    /**
     * returns true once a value has been set, false otherwise.
     *
     * {@inheritDoc}
     */
    @Override
    public final synchronized boolean isDone()
    {
        return this.done;
    }
}
