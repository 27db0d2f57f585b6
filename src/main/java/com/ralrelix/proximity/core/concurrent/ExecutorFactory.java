/*
 * Builds single-thread executors whose thread is named through NamedThreadFactory. Each executor
 * runs its submitted work one task at a time.
 */
package com.ralrelix.proximity.core.concurrent;

import com.ralrelix.internal.util.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorFactory {
    private ExecutorFactory() {
    }

    /**
     * One named thread, so tasks run in the order they were given.
     */
    public static ExecutorService newExecutor(String name) {
        return Executors.newSingleThreadExecutor(new NamedThreadFactory(name));
    }
}
