/*
 * Answers whether this process holds a permission by passing its own pid and uid to
 * Context.checkPermission, and turns raw grant codes into booleans.
 */
package com.ralrelix.internal.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Determine whether a given Permission has been granted to the application.
 */
public class PermissionChecker
{
    private Context context;

    public PermissionChecker(Context context)
    {
        this.context = context;
    }

    /**
     * Check a permission request result value.
     */
    public static boolean isGranted(int grantResult)
    {
        // Suited to the grant codes delivered by a permission request result, which use the same
        // constants.
        return grantResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true if the FINE Location Permission has been granted, false otherwise.
     */
    public final boolean hasFineLocationPermission()
    {
        return checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @param permissionName The name of the Permission that needs to be checked.
     * @return One of {@link PackageManager#PERMISSION_GRANTED}, {@link PackageManager#PERMISSION_DENIED}.
     */
    public final int checkPermission(String permissionName)
    {
        // The pid and uid of the running process are used, so the answer is always for this app.
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        return context.checkPermission(permissionName, pid, uid);
    }
}
