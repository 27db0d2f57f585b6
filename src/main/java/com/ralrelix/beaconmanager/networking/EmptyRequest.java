/*
 * Declares no fields and stands for a request body with no content.
 */
package com.ralrelix.beaconmanager.networking;

import com.ralrelix.proguard.Keep;

public class EmptyRequest implements Keep {
}
