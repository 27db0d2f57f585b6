/*
 * Adds classes to a static set shared by the whole process, with synchronized access. Registering
 * a class twice keeps one entry.
 */
package com.ralrelix.proguard;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Records the classes that are used by reflection at run time.
 */
public final class KeepRegistry {
    private static final Set<Class<?>> kept = Collections.synchronizedSet(new HashSet<Class<?>>());

    private KeepRegistry() {
    }

    public static void register(Class<?> type) {
        kept.add(type);
    }
}
