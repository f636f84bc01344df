/*
 * Click listener that calls ScreenSettings.requestCalendarSelection with the activity it was built
 * with and false, whichever view was clicked.
 */
package app.sync;

import android.view.View;

/**
 * The "select calendars" button: the user opens the calendar selection himself.
 */
final class CalendarSelectListener implements View.OnClickListener {
    private ScreenSettings activity;

    CalendarSelectListener(ScreenSettings activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ScreenSettings.requestCalendarSelection(this.activity, false);
    }
}
