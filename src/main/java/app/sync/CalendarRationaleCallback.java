package app.sync;

import android.view.Gravity;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

final class CalendarRationaleCallback extends PermissionCallbacks{
    private ScreenSettings fragment;
    private boolean granted;
    CalendarRationaleCallback(ScreenSettings fragment,boolean granted){
        super();
        this.fragment = fragment;
        this.granted = granted;
    }
    @Override
    public final void onCalendarPermissionResult(final boolean calGranted){
        super.onCalendarPermissionResult(calGranted);
        ScreenSettings.clearRefreshPending(this.fragment);
        if (calGranted){
            this.fragment.startCalendarSelection(this.granted);
        }
        else{
            final Toast toastToShow = Toast.makeText(this.fragment,this.fragment.getString(R.string.db_deselected_permission_denied), Toast.LENGTH_LONG);
            toastToShow.setGravity(Gravity.CENTER, 0, 0);
            toastToShow.show();
        }
    }
}
