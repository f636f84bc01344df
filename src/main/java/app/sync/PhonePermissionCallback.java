/*
 * Reacts to the phone-state permission result. After the base handling, a denial shows a long,
 * centered toast saying the operation was aborted, while a grant opens the settings through the
 * activity's roaming check.
 */
package app.sync;

import android.view.Gravity;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

final class PhonePermissionCallback extends PermissionCallbacks {

    private BaseActivity activity;

    PhonePermissionCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPhoneStatePermissionResult(boolean granted) {
        super.onPhoneStatePermissionResult(granted);

        if (!granted) {
            final Toast toast = Toast.makeText(this.activity, activity.getString(R.string.operation_aborted_permission_denied), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            BaseActivity.openSettingsWithRoamingCheck(activity);
        }
    }
}
