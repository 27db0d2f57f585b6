/*
 * Loads the AppConfig saved as JSON in the PersistenceStore and supplies defaults for values that
 * are missing.
 */
package com.ralrelix.internal.persistance;

/**
 * Reads the application configuration kept in the PersistenceStore under "App_Configuration".
 */
public class ConfigurationStore {
    public static final long DEFAULT_THIRD_PARTY_SIGHTING_INTERVAL = 60000L;
    public static final long DEFAULT_UPLOAD_DELAY = 60000L;
    public static final String APP_CONFIGURATION = "App_Configuration";

    protected final PersistenceStore store;

    public ConfigurationStore(PersistenceStore store) {
        this.store = store;
    }

    public static long valueOrDefault(Long value, long defaultValue) {
        // Example: valueOrDefault(null, 60000) returns 60000, and valueOrDefault(5000L, 60000)
        // returns 5000.
        return value != null ? value : defaultValue;
    }

    public AppConfig getConfiguration() {
        AppConfig config = store.load(APP_CONFIGURATION, AppConfig.class);
        // Never returns null; when nothing is saved, a fresh AppConfig stands in, and it reads as
        // active.
        return config != null ? config : new AppConfig();
    }

    public long getUploadDelay() {
        // Always returns the default constant; the stored configuration is not consulted.
        return DEFAULT_UPLOAD_DELAY;
    }
}
