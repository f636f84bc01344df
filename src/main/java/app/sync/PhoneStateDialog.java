/*
 * Shows the phone-state rationale through PermissionUtils; activity is package-visible so that the
 * OK listener can reach it.
 */
package app.sync;

import cg.mtn.mtnsauvegarde.R;

/**
 * The rationale shown before READ_PHONE_STATE is asked for; its button hands over to
 * PhoneStatePermissionListener, which requests the permission for activity.
 */
final class PhoneStateDialog {
    final BaseActivity activity;

    PhoneStateDialog(BaseActivity activity) {
        this.activity = activity;
    }

    final void show() {
        PermissionUtils.showPermissionDialog(activity, R.string.phone_permission_request_rationale,
                new PhoneStatePermissionListener(this));
    }
}
