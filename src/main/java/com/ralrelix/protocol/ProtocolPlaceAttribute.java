/*
 * A mutable key and value pair with setters, so it can be filled by reflection or built in code.
 * Either value may be null.
 */
package com.ralrelix.protocol;

import com.ralrelix.proguard.Keep;

/**
 * One key and value of a place as the server sends it.
 */
public class ProtocolPlaceAttribute implements Keep {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
