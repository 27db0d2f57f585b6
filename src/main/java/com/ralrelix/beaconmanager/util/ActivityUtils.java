/*
 * Static helpers for activities: binding button clicks, checking and requesting a runtime
 * permission, showing a one-button alert from any thread, and wiping the app's data.
 * requestPermission and isPermissionGranted work as a pair around the activity's permission-result
 * callback.
 */
package com.ralrelix.beaconmanager.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;

public final class ActivityUtils {
    public static void bindClickListener(Activity activity, int viewId, View.OnClickListener listener) {
        // The view must exist and be a Button; otherwise the cast or the call throws.
        Button button = (Button) activity.findViewById(viewId);
        button.setOnClickListener(listener);
    }

    /**
     * Returns true at once if the permission is already held. Otherwise it starts the asynchronous
     * system request and returns false, and the answer arrives later in the activity's
     * onRequestPermissionsResult with permissionRequest as the request code.
     */
    public static boolean requestPermission(String permission, Activity activity, int permissionRequest) {
        boolean granted = true;

        if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{permission};

            ActivityCompat.requestPermissions(activity, permissions, permissionRequest);
            granted = false;
        }

        return granted;
    }

    public static boolean isPermissionGranted(int[] grantResults) {
        // Only the first result is checked, which fits the single-permission requests made above.
        // An empty array, which is given when the request is interrupted, counts as not granted.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Convenience method that creates and displays a simple {@link android.app.AlertDialog}.
     * If the calling thread is the UI thread, the dialog will be shown immediately, otherwise
     * this operation will be proxied to the UI thread.
     *
     */
    public static void showAlertDialog(
            final Activity activity,
            final String title,
            final String message,
            final DismissCallback dismissCallback) {

        // Compares threads so that a call already on the main thread shows the dialog
        // synchronously instead of posting it.
        final boolean uiThread = Looper.getMainLooper().getThread() == Thread.currentThread();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // dismissCallback runs both on OK and on cancel (back key or touch
                                // outside), so it fires whichever way the dialog closes; it must
                                // not be null.
                                dismissCallback.onDismiss();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                dismissCallback.onDismiss();
                            }
                        })
                        .create().show();
            }
        };

        if (uiThread) {
            runnable.run();
        } else {
            activity.runOnUiThread(runnable);
        }
    }

    public static void clearAppData(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Erases all of this app's stored data, which includes the settings preferences that
        // PreferenceStore uses.
        activityManager.clearApplicationUserData();
    }

    public static interface DismissCallback {
        public void onDismiss();
    }

}
