package com.ralrelix.protocol.ibeacon;

import com.ralrelix.proguard.Keep;

/**
 * A region that an iBeacon was resolved to.
 */
public class BeaconRegion implements Keep {
}
