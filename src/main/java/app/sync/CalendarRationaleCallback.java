/*
 * Reacts to the calendar permission result for a ScreenSettings screen by clearing its
 * pending-refresh state, then either starting calendar selection with the stored auto flag or
 * showing a centred long toast that the permission was denied.
 */
package app.sync;

import android.view.Gravity;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

final class CalendarRationaleCallback extends PermissionCallbacks{
    private ScreenSettings activity;
    private boolean auto;
    CalendarRationaleCallback(ScreenSettings activity,boolean auto){
        super();
        this.activity = activity;
        this.auto = auto;
    }
    @Override
    public final void onCalendarPermissionResult(final boolean calGranted){
        super.onCalendarPermissionResult(calGranted);
        // Runs before the branch, so the pending refresh is cleared whether permission was granted
        // or refused.
        ScreenSettings.clearRefreshPending(this.activity);
        if (calGranted){
            this.activity.startCalendarSelection(this.auto);
        }
        else{
            final Toast toastToShow = Toast.makeText(this.activity,this.activity.getString(R.string.db_deselected_permission_denied), Toast.LENGTH_LONG);
            toastToShow.setGravity(Gravity.CENTER, 0, 0);
            toastToShow.show();
        }
    }
}
