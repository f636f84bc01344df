package app.sync;

import android.view.Gravity;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

import com.cylevan.o3sis.ScreenMain;

final class PermissionResultCallback2 extends PermissionCallbacks {

    private PhonePermissionClickListener2 host;

    PermissionResultCallback2(PhonePermissionClickListener2 host) {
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
