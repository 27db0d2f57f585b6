/*
 * Declares only a public no-argument constructor, with no fields or methods.
 */
package com.ralrelix.location.established;

/**
 * The source of ids for visits and trips.
 */
public class IdCreator {
    public IdCreator() {
    }
}
