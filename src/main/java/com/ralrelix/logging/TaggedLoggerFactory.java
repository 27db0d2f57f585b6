/*
 * Creates a new TaggedLogger on every call; no logger is cached.
 */
package com.ralrelix.logging;

public final class TaggedLoggerFactory {
    private TaggedLoggerFactory() {
    }

    public static TaggedLogger getLogger(String name) {
        return new TaggedLogger(name);
    }
}
