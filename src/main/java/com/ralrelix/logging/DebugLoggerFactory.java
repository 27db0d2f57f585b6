/*
 * Creates a new DebugLogger on every call; no logger is cached.
 */
package com.ralrelix.logging;

public final class DebugLoggerFactory {
    private DebugLoggerFactory() {
    }

    public static DebugLogger getLogger(String name) {
        return new DebugLogger(name);
    }
}
