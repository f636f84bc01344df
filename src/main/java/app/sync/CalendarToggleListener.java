/*
 * Permission-result handler for the calendar switch on ScreenSettings: it clears the activity's
 * pending refresh, lets the base class act, sets the switch to the result and, on a denial,
 * explains with a toast.
 */
package app.sync;

import android.view.Gravity;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

final class CalendarToggleListener extends PermissionCallbacks {
    private ScreenSettings activity;

    CalendarToggleListener(ScreenSettings activity) {
        this.activity = activity;
    }

    @Override
    public final void onCalendarPermissionResult(boolean result) {
        ScreenSettings.clearRefreshPending(this.activity);
        super.onCalendarPermissionResult(result);
        // The listener stays attached here, so the activity's own change handling also runs.
        this.activity.appointmentsCheck.setChecked(result);
        // Only a denial shows the centred long toast.
        if (!result) {
            Toast toast = Toast.makeText(this.activity, this.activity.getString(R.string.db_deselected_permission_denied), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
