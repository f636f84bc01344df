/*
 * Handles the result of a contacts permission request for a restore-screen checkbox, ticking it on
 * a grant and otherwise logging, showing a centred long toast and unticking it.
 */
package app.sync;

import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

final class ContactsPermissionListener extends PermissionCallbacks {

    private RestoreActivity host;
    private CompoundButton checkBox;

    ContactsPermissionListener(RestoreActivity parent, CompoundButton checkBox) {
        super();
        host = parent;
        this.checkBox = checkBox;
    }

    @Override
    public final void onContactPermissionResult(boolean granted) {
        super.onContactPermissionResult(granted);
        if (!granted) {
            Logger.writeTrace("ScreenRestoreDB.onCheckedChanged: permission to access contact denied");
            Toast toast = Toast.makeText(host, host.getString(R.string.db_deselected_permission_denied), Toast.LENGTH_LONG);
            // The centre gravity with zero x and y offsets places the denial message mid-screen.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // Unticking the box keeps the choice shown in line with the permission that was
            // refused.
            checkBox.setChecked(false);
            return;
        }
        checkBox.setChecked(true);
    }
}
