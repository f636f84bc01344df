/*
 * Handles the phone-state permission result for a PhonePermissionClickListener. The base handling
 * always runs first. A grant then starts an immediate sync on the host's screen, and a denial
 * shows a centered, long toast saying the operation was aborted.
 */
package app.sync;

import android.view.Gravity;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

import com.cylevan.o3sis.ScreenMain;

final class PermissionResultCallback extends PermissionCallbacks {

    private PhonePermissionClickListener host;

    PermissionResultCallback(final PhonePermissionClickListener host) {
        super();
        this.host = host;
    }

    @Override
    public final void onPhoneStatePermissionResult(final boolean received) {
        super.onPhoneStatePermissionResult(received);
        if (received) {
            ScreenMain.syncNow(this.host.screen);
        } else {
            final Toast toast = Toast.makeText(this.host.screen,
                    this.host.screen.getString(R.string.operation_aborted_permission_denied),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

}
