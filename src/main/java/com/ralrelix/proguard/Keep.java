package com.ralrelix.proguard;

/**
 * Marks a class that is read or written by reflection (JSON, setters), so it must be kept whole.
 */
public interface Keep {
}
