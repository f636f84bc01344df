/*
 * Shows the settings-saved toast on the owner's activity, then finishes that activity; both steps
 * go through owner.activity.
 */
package app.sync;

/**
 * Counterpart of ConnectionErrorToast: the server took the settings, so the screen confirms and
 * closes.
 */
final class SettingsSavedRunnable implements Runnable {

    private SettingsSaver owner;

    SettingsSavedRunnable(final SettingsSaver settingsSaver) {
        this.owner = settingsSaver;
    }

    @Override
    public final void run() {
        ScreenSettings.showSettingsSavedToast(this.owner.activity);
        // Finishing comes after the toast, so the message stays on screen once the activity has
        // closed.
        this.owner.activity.finish();
    }
}
