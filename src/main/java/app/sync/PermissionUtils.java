/*
 * Static helpers that check one runtime permission, show the shared rationale dialog, and read the
 * grant array handed to onRequestPermissionsResult.
 */
package app.sync;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import cg.mtn.mtnsauvegarde.R;

/**
 * Static helpers for runtime permissions.
 */
public final class PermissionUtils {

    /**
     * Granted only when checkSelfPermission returns exactly PERMISSION_GRANTED; any other answer
     * counts as missing.
     */
    public static boolean hasPermission(Context ctx, String permString) {
        if ((ContextCompat.checkSelfPermission(ctx,
                permString)
                != PackageManager.PERMISSION_GRANTED)) {
            return false;
        }
        return true;
    }

    /**
     * Not cancelable, so the dialog closes only through OK (listenerOnOkClick) or the
     * permit-manually button.
     */
    public static void showPermissionDialog(Activity activity, int msgId, DialogInterface.OnClickListener listenerOnOkClick) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage(msgId);
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.btn_ok, listenerOnOkClick);
        // Whatever listener the caller gives for OK, the negative button always opens the app's
        // system settings page through PermissionSettingsListener.
        alert.setNegativeButton(R.string.permit_manually,
                new PermissionSettingsListener(activity));
        alert.show();
    }

    /**
     * True only when the array is non-empty and no entry is PERMISSION_DENIED. An empty array
     * counts as not granted.
     */
    public static boolean allGranted(int[] grantResults) {
        // Starts false, so an empty array returns false without entering the loop.
        boolean verifyPermissions = false;
        if (grantResults.length > 0) {
            boolean allGranted = true;
            int length = grantResults.length;
            int i = 0;
            // Stops at the first PERMISSION_DENIED: {GRANTED, DENIED, GRANTED} returns false after
            // two entries, while {GRANTED, GRANTED} runs past the end and returns true.
            while (true) {
                if (i >= length) {
                    verifyPermissions = allGranted;
                    break;
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                    verifyPermissions = allGranted;
                    break;
                } else {
                    i++;
                }
            }
        }
        return verifyPermissions;
    }
}
