/*
 * Searches this app's own tasks for the one whose base intent targets the same component as a
 * given intent. The ActivityManager is fetched once at construction and reused for every search.
 */
package com.ralrelix.internal.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class AppTaskFinder
{
    private ActivityManager activityManager;
    public  AndroidVersion  version;
    public  Context         context;

    public AppTaskFinder(Context context, AndroidVersion version)
    {
        this.context = context;
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.version = version;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final ActivityManager.AppTask findTaskForIntent(Intent intent)
    {
        // Returns the first task whose base-intent component equals the intent's component. Null
        // tasks, missing task info, missing base intents and missing components are skipped, and a
        // null intent or no match gives null. getAppTasks needs API 21, so callers must check the
        // level before calling.
        for (ActivityManager.AppTask at : activityManager.getAppTasks())
        {
            final ActivityManager.RecentTaskInfo info = (at != null) ? at.getTaskInfo() : null;
            final Intent baseIntent = (info != null) ? info.baseIntent : null;
            ComponentName componentName = null;
            if (baseIntent != null)
            {
                componentName = baseIntent.getComponent();
            }
            final boolean found = (baseIntent != null && intent != null && componentName != null) &&
                    componentName.equals(intent.getComponent());
            if (found)
            {
                return at;
            }
        }
        return null;
    }
}
