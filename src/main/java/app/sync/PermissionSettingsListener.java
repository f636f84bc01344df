/*
 * Dialog click handler that closes the dialog and then opens the system app-details page for the
 * activity's own package.
 */
package app.sync;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The permission dialog's permit-manually button: opens this app's page in the system settings,
 * where the permission can be granted by hand.
 */
final class PermissionSettingsListener implements DialogInterface.OnClickListener {
    private Activity activity;

    PermissionSettingsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // ACTION_APPLICATION_DETAILS_SETTINGS picks the app from a "package:" URI holding the
        // package name; no fragment is set.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
