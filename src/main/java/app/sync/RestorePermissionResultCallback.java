/*
 * Receives the phone-state permission result for the Restore button and either starts the restore
 * on the button's screen or shows a centred toast saying the operation was aborted.
 */
package app.sync;

import android.view.Gravity;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

import com.cylevan.o3sis.ScreenMain;

final class RestorePermissionResultCallback extends PermissionCallbacks {

    /**
     * The click listener is held rather than the screen, and its screen field is read when the
     * result arrives.
     */
    private RestorePhonePermissionClickListener host;

    RestorePermissionResultCallback(RestorePhonePermissionClickListener host) {
        this.host = host;
    }

    @Override
    public final void onPhoneStatePermissionResult(boolean granted) {
        // Base handling runs first; restore starts only when the phone-state permission was
        // granted.
        super.onPhoneStatePermissionResult(granted);

        if (granted) {
            ScreenMain.startRestore(host.screen);
        } else {
            // On denial, restore is not started and a long toast explains why.
            Toast toast = Toast.makeText(host.screen,
            		host.screen.getString(R.string.operation_aborted_permission_denied), Toast.LENGTH_LONG);
            // 屏幕中央显示
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
