/*
 * Only getters are public and there is no constructor with arguments, so the fields are filled by
 * reflection, as the Keep marker indicates.
 */
package com.ralrelix.protocol;

import com.ralrelix.proguard.Keep;

import java.util.List;

/**
 * A place as the server sends it; PlaceMapper turns it into an InternalPlace.
 */
public class ProtocolPlace implements Keep {
    /**
     * Boxed, so an absent id stays null rather than becoming 0.
     */
    private Long id;
    private String uuid;
    private String name;
    private String domain;
    /**
     * A primitive int, so an absent value reads as 0 seconds.
     */
    private int entryDelayInSeconds;
    /**
     * Stays null unless it is filled, so callers must handle a null list.
     */
    private List<ProtocolPlaceAttribute> attributes;

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }

    public int getEntryDelayInSeconds() {
        return entryDelayInSeconds;
    }

    public List<ProtocolPlaceAttribute> getAttributes() {
        return attributes;
    }
}
