/*
 * Holds an organization's id and name, readable only through getters; no constructor or setter
 * here assigns them.
 */
package com.ralrelix.beaconmanager.model;

import com.ralrelix.proguard.Keep;

/**
 * An organization the signed-in user belongs to, as the token info lists it. Its id is the
 * {organization} of the beacon configuration requests.
 */
public class Organization implements Keep {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
