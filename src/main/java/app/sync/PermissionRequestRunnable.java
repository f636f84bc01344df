/*
 * Reports the current grant state of the given permissions to an activity through its
 * permission-result callback, with no request dialog: run asks the package manager about each
 * permission for the activity's package and hands over the results, in the same order, with the
 * stored request code. The activity must implement OnRequestPermissionsResultCallback, or the cast
 * throws ClassCastException.
 */
package app.sync;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public final class PermissionRequestRunnable implements Runnable {

    final String[] permissions;
    final Activity activity;
    final int requestCode;

    public PermissionRequestRunnable(String[] permissions, Activity activity, int requestCode) {
        this.permissions = permissions;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        int[] grantResults = new int[permissions.length];

        PackageManager packageManager = activity.getPackageManager();
        String packageName = activity.getPackageName();

        int permissionCount = permissions.length;
        for (int i = 0; i < permissionCount; i++) {
            grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
        }

        ((ActivityCompat.OnRequestPermissionsResultCallback) activity)
                .onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
    }
}
