package com.ralrelix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrelix.internal.util.FutureValue;

import org.junit.Test;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Checks BackgroundTask's lifecycle. start runs doWork once on a thread named by getThreadName,
 * and a second start while running starts nothing. stop interrupts the sleeping work, so onError
 * receives an InterruptedException.
 */
public class BackgroundTaskTest {

    @Test
    public void runsOnceOnNamedThreadAndStopInterrupts() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final FutureValue<String> threadName = new FutureValue<String>();
        final FutureValue<Throwable> error = new FutureValue<Throwable>();
        BackgroundTask task = new BackgroundTask() {
            @Override
            public void doWork(AtomicBoolean flag) throws Exception {
                runs.incrementAndGet();
                threadName.set(Thread.currentThread().getName());
                // Sleeps long enough that only stop can end it within the test.
                Thread.sleep(10000);
            }

            @Override
            public String getThreadName() {
                return "Uploader";
            }

            @Override
            public void onError(Throwable e) {
                error.set(e);
            }
        };
        task.start();
        // Second start while the first is still running; runs must stay at 1.
        task.start();
        assertEquals("Uploader", threadName.get(5, TimeUnit.SECONDS));
        assertTrue(task.isRunning());
        task.stop();
        // isRunning is already false when stop returns, before onError has been awaited.
        assertFalse(task.isRunning());
        assertTrue(error.get(5, TimeUnit.SECONDS) instanceof InterruptedException);
        assertEquals(1, runs.get());
    }
}
