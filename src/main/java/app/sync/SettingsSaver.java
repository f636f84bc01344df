/*
 * Reads the settings screen checkboxes into a name-to-flag table, saves it remotely, and reports
 * the result on the UI thread. The key set depends on a remote config value read from the Default
 * profile.
 */
package app.sync;

import java.util.Hashtable;

final class SettingsSaver implements Runnable {
    final ScreenSettings activity;

    SettingsSaver(ScreenSettings paramScreenSettings) {
        this.activity = paramScreenSettings;
    }

    public final void run() {
        Hashtable<String, Integer> localHashtable = new Hashtable<>();
        // Each flag is 1 when its box is checked and 0 otherwise.
        localHashtable.put("Contacts", this.activity.contactsCheck.isChecked() ? new Integer(1) : new Integer(0));
        ConfigValue localConfigValue = (ConfigValue) ConfigRegistry.getInstance(this.activity).profiles.get("Default");
        // Missing values fall back to version0, which takes the first branch below.
        String str = RemoteConfig.getValue("SettingsSavedRemotely", localConfigValue, "version0");
        // Any value other than version1 or version2 sends the older key pair.
        if (!str.equals("version1") && !str.equals("version2")) {
            localHashtable.put("Appointments", this.activity.appointmentsCheck.isChecked() ? new Integer(1) : new Integer(0));
            // Tasks takes its flag from the appointments box too, so it always matches
            // Appointments.
            localHashtable.put("Tasks", this.activity.appointmentsCheck.isChecked() ? new Integer(1) : new Integer(0));
        } else {
            localHashtable.put("Calendar", this.activity.appointmentsCheck.isChecked() ? new Integer(1) : new Integer(0));
            localHashtable.put("BackgroundSync", this.activity.autoSyncRadio.isChecked() ? new Integer(1) : new Integer(0));
        }
        // On success the content observers restart before the UI confirms; on failure only an
        // error toast is queued.
        if (new RetrieveSettingsSidHandler(this.activity).saveSettings(localHashtable)) {
            ScreenSettings.restartContentObservers();
            this.activity.runOnUiThread(new SettingsSavedRunnable(this));
            return;
        }
        this.activity.runOnUiThread(new ConnectionErrorToast(this));
    }
}
