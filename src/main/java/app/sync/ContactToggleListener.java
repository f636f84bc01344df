package app.sync;

import android.view.Gravity;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

final class ContactToggleListener extends PermissionCallbacks {
    private ScreenSettings activity;

    ContactToggleListener(ScreenSettings activity) {
        this.activity = activity;
    }

    @Override
    public final void onContactPermissionResult(boolean result) {
        // clearRefreshPending runs before the base class sees the result.
        ScreenSettings.clearRefreshPending(this.activity);
        super.onContactPermissionResult(result);
        // Update the box without triggering the activity's listener
        this.activity.contactsCheck.setOnCheckedChangeListener(null);
        this.activity.contactsCheck.setChecked(result);
        this.activity.contactsCheck.setOnCheckedChangeListener(this.activity);
        // Only a denial shows the message, centred and long.
        if (!result) {
            Toast toast = Toast.makeText(this.activity, this.activity.getString(R.string.db_deselected_permission_denied), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
