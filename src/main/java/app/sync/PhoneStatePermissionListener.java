/*
 * Dialog button handler that asks for READ_PHONE_STATE on behalf of the dialog's activity. The
 * activity's onRequestPermissionsResult receives the answer under request code 70.
 */
package app.sync;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PhoneStatePermissionListener implements DialogInterface.OnClickListener {
    private PhoneStateDialog dialog;

    PhoneStatePermissionListener(PhoneStateDialog phoneStateDialog) {
        this.dialog = phoneStateDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions(this.dialog.activity, new String[]{"android.permission.READ_PHONE_STATE"}, 70);
    }
}
