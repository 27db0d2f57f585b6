package com.ralrelix.proguard;

/**
 * Marks a class that is built or read by reflection (JSON, parcels), so it is kept as it is.
 */
public interface Keep {
}
