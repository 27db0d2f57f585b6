package com.ralrelix.android.util;

import java.util.TimeZone;

/**
 * Wall-clock milliseconds and the device default zone; either can change while running.
 */
public final class SystemClock implements Clock
{
	@Override
	public final long now()
	{
		return System.currentTimeMillis();
	}

	@Override
	public final TimeZone timeZone() {
		return TimeZone.getDefault();
	}
}
