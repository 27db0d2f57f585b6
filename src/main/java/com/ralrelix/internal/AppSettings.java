/*
 * A single, eagerly created instance holds mutable public fields: communicationStore is null until
 * it is assigned, and clipboard starts disabled.
 */
package com.ralrelix.internal;

import com.ralrelix.internal.communication.CommunicationStore;

/**
 * The SDK's app-wide settings and the store of delivered communications; the composition root
 * sets the store when the SDK starts.
 */
public class AppSettings {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final AppSettings instance = new AppSettings();

    public CommunicationStore communicationStore;
    public final Setting clipboard = new Setting();

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * A setting that is off until it is turned on.
     */
    public static final class Setting {
        /**
         * volatile, so a change made on one thread is seen by readers on others.
         */
        public volatile boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }
}
