/*
 * Records a value class, a time to live in seconds and a name, all fixed at construction.
 */
package com.ralrelix.proximity.core.cache;

/**
 * A named repository of values of one type whose entries expire after a time to live.
 */
public class ExpiringRepository<T> {
    private final Class<T> type;
    private final long ttlSeconds;
    private final String name;

    public ExpiringRepository(Class<T> type, long ttlSeconds, String name) {
        this.type = type;
        this.ttlSeconds = ttlSeconds;
        this.name = name;
    }
}
