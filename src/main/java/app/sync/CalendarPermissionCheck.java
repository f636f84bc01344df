package app.sync;

/**
 * Runnable that passes true to the screen's access$3200 hook.
 */
final class CalendarPermissionCheck implements Runnable {
    private ScreenSettings activity = null;

    CalendarPermissionCheck(ScreenSettings paramScreenSettings) {
        this.activity = paramScreenSettings;
    }

    public final void run() {
        ScreenSettings.access$3200(this.activity, true);
    }
}
