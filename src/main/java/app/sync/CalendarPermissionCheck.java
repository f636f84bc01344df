package app.sync;

/**
 * Runnable that opens the calendar selection as an automatic (not user-started) request.
 */
final class CalendarPermissionCheck implements Runnable {
    private ScreenSettings activity = null;

    CalendarPermissionCheck(ScreenSettings paramScreenSettings) {
        this.activity = paramScreenSettings;
    }

    public final void run() {
        ScreenSettings.requestCalendarSelection(this.activity, true);
    }
}
