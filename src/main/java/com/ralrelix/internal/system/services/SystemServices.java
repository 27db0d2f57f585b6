/*
 * Wraps the Context so that code needing the AlarmManager gets it through an object that can be
 * passed around, instead of calling getSystemService itself.
 */
package com.ralrelix.internal.system.services;

import android.app.AlarmManager;
import android.content.Context;

/**
 * Hands out the system services the SDK uses.
 */
public class SystemServices {
    private final Context context;

    public SystemServices(Context context) {
        this.context = context;
    }

    public AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
