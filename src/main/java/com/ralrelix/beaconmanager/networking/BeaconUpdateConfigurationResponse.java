/*
 * Carries the action string of the server's reply to an update-status post; nothing in the class
 * sets it, so it is only read back as deserialized.
 */
package com.ralrelix.beaconmanager.networking;

import com.ralrelix.proguard.Keep;

/**
 * Answer to an update-status post: the action the server asks for, such as "success" or "done".
 */
public class BeaconUpdateConfigurationResponse implements Keep {

    private String action;

    public String getAction() {
        return action;
    }
}
