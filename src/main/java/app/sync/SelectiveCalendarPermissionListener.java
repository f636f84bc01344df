/*
 * Handles the calendar permission result on the settings screen. After clearing the
 * pending-refresh flag, a grant ticks the appointments box and continues through
 * postCalendarCheck; a denial unticks the box, logs, and shows a centred toast.
 */
package app.sync;

import android.view.Gravity;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

final class SelectiveCalendarPermissionListener extends PermissionCallbacks {
    private ScreenSettings activity;

    SelectiveCalendarPermissionListener(ScreenSettings activity) {
        this.activity = activity;
    }

    @Override
    public final void onCalendarPermissionResult(boolean result) {
        // clearRefreshPending runs before the base class sees the result.
        ScreenSettings.clearRefreshPending(this.activity);
        super.onCalendarPermissionResult(result);
        // On grant the box is ticked silently, and postCalendarCheck does the follow-up instead.
        if (result) {
            // Check the box without triggering the activity's listener
            this.activity.appointmentsCheck.setOnCheckedChangeListener(null);
            this.activity.appointmentsCheck.setChecked(true);
            // The activity is put back as the listener at once, so later changes by the user still
            // reach it.
            this.activity.appointmentsCheck.setOnCheckedChangeListener(this.activity);
            this.activity.postCalendarCheck();
            return;
        }
        // On denial the listener stays attached, so the activity sees the untick.
        this.activity.appointmentsCheck.setChecked(false);
        Logger.writeTrace("Permission to access contact denied");
        // The toast text comes from the activity's resources and is centred like the other
        // permission notices.
        Toast toast = Toast.makeText(this.activity, this.activity.getString(R.string.db_deselected_permission_denied), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
