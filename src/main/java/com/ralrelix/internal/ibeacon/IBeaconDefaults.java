/*
 * Declares no fields or methods. It is an empty final class.
 */
package com.ralrelix.internal.ibeacon;

public final class IBeaconDefaults {
}
