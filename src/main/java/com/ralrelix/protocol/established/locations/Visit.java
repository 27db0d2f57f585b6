/*
 * Has no fields or methods, only a public no-argument constructor.
 */
package com.ralrelix.protocol.established.locations;

/**
 * A visit as the established-locations protocol sends it.
 */
public class Visit {
    public Visit() {
    }
}
