/*
 * Stand-in for the outside protocol enum of the same name (no registry serves it): what triggered a
 * delivered communication.
 */
package com.qsl.faar.protocol;

public enum UserContextEventType {
    PLACE, PUSH, TIME
}
