/*
 * Callback that receives the new AC or USB charging state on each change.
 */
package com.ralrelix.android.battery;

public interface BatteryStateListener {
    public void onPluggedChanged(boolean plugged);
}
