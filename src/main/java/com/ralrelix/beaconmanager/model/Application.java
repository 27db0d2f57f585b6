/*
 * Holds the id, platform and identifier of a manager-server application for reading; name and
 * category are held but have no getters, and no constructor or setter here assigns any field.
 */
package com.ralrelix.beaconmanager.model;

import com.ralrelix.proguard.Keep;

/**
 * An application of the manager server, as GET /api/v2/applications lists it.
 */
public class Application implements Keep {

    private String id;
    private String name;
    private String platform;
    private String identifier;
    private String category;

    public String getId() {
        return id;
    }

    public String getPlatform() {
        return platform;
    }

    public String getIdentifier() {
        return identifier;
    }
}
