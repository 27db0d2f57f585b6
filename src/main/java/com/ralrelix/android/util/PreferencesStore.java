package com.ralrelix.android.util;

import android.content.SharedPreferences;

/**
 * Thin wrapper over SharedPreferences. Writes use commit, which blocks until stored, and are
 * serialized on this object.
 */
public final class PreferencesStore
{
	public final SharedPreferences prefs;

	public PreferencesStore(SharedPreferences prefs)
	{
		this.prefs = prefs;
	}

	public final int getInt(String key)
	{
		// A missing key reads as 0, the same as a stored 0.
		return this.prefs.getInt(key, 0);
	}

	public final synchronized void putInt(String key, int value)
	{
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public final long getLong(String key, long defaultValue)
	{
		return this.prefs.getLong(key, defaultValue);
	}

	public final synchronized void putLong(String key, long value)
	{
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public final synchronized void putFloat(String key, float value)
	{
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putFloat(key, value);
		editor.commit();
	}
}
