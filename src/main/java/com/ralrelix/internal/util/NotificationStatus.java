/*
 * Reports whether the app may post notifications, choosing the check by SDK level. On N and later
 * it asks NotificationManager. On KitKat through M it queries AppOpsManager for the
 * post-notification op, and below KitKat it assumes true. Both checks go through reflection and
 * give null on any failure, so the result has three states: true, false or unknown.
 */
package com.ralrelix.internal.util;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;

public class NotificationStatus
{
    private static final Logger logger = LoggerFactory.getLogger(NotificationStatus.class.getName());
    private Context        context;
    private AndroidVersion version;

    public NotificationStatus(Context context, AndroidVersion version)
    {
        this.context = context;
        this.version = version;
    }

    public final Boolean notificationsEnabled()
    {
        Boolean enabled = true;
        // For example, sdkInt 23 skips this branch and uses the app-ops check, while sdkInt 18
        // returns true without any check.
        if (version.sdkInt >= Build.VERSION_CODES.N)
        {
            enabled = checkNotificationManager();
        }
        else if (version.sdkInt >= Build.VERSION_CODES.KITKAT)
        {
            enabled = checkAppOps();
        }
        return enabled;
    }

    private Boolean checkNotificationManager()
    {
        Boolean enabled = true;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try
        {
            // Through reflection, a missing method lands in the catch and gives null instead of
            // failing to link.
            Method method = NotificationManager.class.getMethod("areNotificationsEnabled");
            enabled = (Boolean) method.invoke(manager);
        }
        catch (Exception ex)
        {
            enabled = null;
        }
        return enabled;
    }

    private Boolean checkAppOps()
    {
        Boolean enabled = true;

        try
        {
            AppOpsManager checker = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo ai = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = ai.uid;

            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrow and OP_POST_NOTIFICATION are both reached by reflection; if either is
            // absent, the catch returns null.
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the object passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; every other mode gives false.
            enabled = (Integer) checkOpNoThrowMethod.invoke(checker, value, uid, pkg) == AppOpsManager.MODE_ALLOWED;
        }
        catch (Exception ex)
        {
            enabled = null;
        }
        return enabled;
    }
}
