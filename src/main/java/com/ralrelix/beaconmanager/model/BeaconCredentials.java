/*
 * Holds one credential as a key, a value and a flag marking the value encrypted; every field is
 * public and mutable.
 */
package com.ralrelix.beaconmanager.model;

import java.io.Serializable;

public final class BeaconCredentials implements Serializable {
    public String key;
    public String value;

    public boolean encrypted;

    public BeaconCredentials() {
    }

    public BeaconCredentials(String key, String value, boolean encrypted) {
        this.key = key;
        this.value = value;
        this.encrypted = encrypted;
    }
}
