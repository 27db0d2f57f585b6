/*
 * Stand-in for the outside protocol class of the same name (no registry serves it): one analytics
 * event with its type, position and attributes.
 */
package com.qsl.faar.protocol.analytics;

import java.util.Map;

public class ClientEvent {
    private String type;
    private String latitude;
    private String longitude;
    private Map<String, String> attributes;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }
}
