/*
 * Declares no fields and stands for a response whose content is not read.
 */
package com.ralrelix.beaconmanager.networking;

import com.ralrelix.proguard.Keep;

public class EmptyResponse implements Keep {
}
