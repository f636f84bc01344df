/*
 * Reacts to the phone-state permission result for ScreenAccount: after the base handling, a grant
 * moves on to asking for SMS permission, while a denial shows a centred long toast saying the
 * operation was aborted.
 */
package app.sync;

import android.view.Gravity;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

final class PermissionResultHandler extends PermissionCallbacks {
    private ScreenAccount activity;
    PermissionResultHandler(ScreenAccount parent){
        activity = parent;
    }
    @Override
    public final void onPhoneStatePermissionResult(boolean flag) {
        super.onPhoneStatePermissionResult(flag);
        if(flag){
            ScreenAccount.requestSmsPermission(activity);
            return;
        }
        Toast toast = Toast.makeText(activity,activity.getString(R.string.operation_aborted_permission_denied),Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }
}
