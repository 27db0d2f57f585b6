/*
 * Holds the switches and the config source for RSSI diagnostics. The static logger is shared by
 * every instance, and the RSSI values come from whichever ConfigProvider is set.
 */
package com.ralrelix.internal.diagnostics.rssi;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;

/**
 * RSSI diagnostics: when enabled and verbose, each sighting passed on is logged with the arrival
 * and departure RSSI that the config provider holds.
 */
public class SightingDiagnostics {
    public static Logger logger = LoggerFactory.getLogger(SightingDiagnostics.class.getName());

    public boolean enabled;
    public boolean verbose;
    /**
     * Starts null until a provider is assigned.
     */
    public ConfigProvider configProvider;

    /** Supplies the RSSI configuration to log against. */
    public interface ConfigProvider {
        RssiConfig getConfig();
    }

    /** The configured arrival and departure RSSI; null when not configured. */
    public static class RssiConfig {
        /**
         * Either value stays null when the config leaves it out, so readers must check for null
         * before unboxing.
         */
        private Integer arrivalRSSI;
        private Integer departureRSSI;

        public Integer getArrivalRSSI() {
            return arrivalRSSI;
        }

        public Integer getDepartureRSSI() {
            return departureRSSI;
        }
    }
}
