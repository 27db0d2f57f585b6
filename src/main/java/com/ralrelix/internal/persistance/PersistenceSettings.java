/*
 * Exposes the breadcrumbs switch taken from the stored application configuration.
 */
package com.ralrelix.internal.persistance;

/**
 * Settings of the breadcrumbs upload, which runs while the application configuration is active.
 */
public class PersistenceSettings extends ConfigurationStore {

    public PersistenceSettings(PersistenceStore store) {
        super(store);
    }

    public boolean isEnabled() {
        // Reads the store on every call, so a newly saved configuration takes effect at once; with
        // no saved configuration, this reads as enabled.
        return getConfiguration().isActive();
    }
}
