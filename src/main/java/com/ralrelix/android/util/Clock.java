package com.ralrelix.android.util;

import java.util.TimeZone;

/**
 * Time source handed to jobs such as TimedJob instead of reading the system clock.
 */
public interface Clock {
	long now();
	TimeZone timeZone();
}
