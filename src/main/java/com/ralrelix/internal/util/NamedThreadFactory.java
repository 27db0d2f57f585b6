/*
 * Creates threads that all share exceptionHandler. When a prefix was given, each thread is also
 * named by MessageFormat from the pattern, with the prefix as {0} and a running count as {1}. The
 * count changes only inside the synchronized newThread, so each thread a factory names gets its
 * own number.
 */
package com.ralrelix.internal.util;

import java.text.MessageFormat;
import java.util.concurrent.ThreadFactory;

/**
 * A {@link ThreadFactory} that names its threads from a prefix and a name pattern, so it is easy to track what a
 * thread is used for. Every created thread gets the same uncaught exception handler.
 *
 *
 * @see java.lang.Thread.UncaughtExceptionHandler
 * @see java.text.MessageFormat
 * @see java.util.concurrent.ThreadFactory
 */
public final class NamedThreadFactory implements ThreadFactory
{
    /**
     * Threads created so far, starting at 0. It is incremented before naming, so the first thread
     * is numbered 1.
     */
    private int threadCount;

    /**
     * the uncaught exception handler set on every created thread
     */
    public Thread.UncaughtExceptionHandler exceptionHandler;

    private String namePattern;
    private String namePrefix;

    /**
     * sets the private members to default values; threads are not named
     */
    public NamedThreadFactory()
    {
        // A null prefix means newThread keeps the platform's default thread name.
        this(null, "{0}");
    }

    /**
     * sets the private members to default values, allows the user to set a name prefix
     *
     * @param pNamePrefix is the prefix used in thread names
     */
    public NamedThreadFactory(final String pNamePrefix)
    {
        // The default pattern {0} uses only the prefix, so every thread gets the same name.
        this(pNamePrefix, "{0}");
    }

    /**
     * Constructor should pass in a namePrefix and namePattern
     *
     * @param pNamePrefix  is the String prefix used in thread names
     * @param pNamePattern is the MessageFormat pattern, given the prefix as {0} and the thread count as {1}
     */
    public NamedThreadFactory(final String pNamePrefix, final String pNamePattern)
    {
        this.namePrefix = pNamePrefix;
        this.namePattern = pNamePattern;
        // Public and non-final, so callers can replace it; only threads created after the change
        // get the new handler.
        this.exceptionHandler = new ThreadExceptionHandler();
        this.threadCount = 0;
    }

    /**
     * creates a new thread that is named when a prefix is set, which makes it easier for users to tell which threads
     * are used for what purpose
     *
     * {@inheritDoc}
     */
    @Override
    public final synchronized Thread newThread(final Runnable runnable)
    {
        final Thread thread = new Thread(runnable);
        thread.setUncaughtExceptionHandler(this.exceptionHandler);
        this.threadCount++;
        if (this.namePrefix != null)
        {
            // With prefix "io" and pattern "{0}-{1}", the third thread is named io-3.
            // MessageFormat formats the number with locale grouping, so count 1000 becomes 1,000
            // in English locales.
            thread.setName(MessageFormat.format(this.namePattern, this.namePrefix, threadCount));
        }
        return thread;
    }

}
