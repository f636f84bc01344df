/*
 * Dialog button handler that records an analytics event and then saves the settings of the owning
 * SettingsScreen.
 */
package app.sync;

import android.content.DialogInterface;

final class SaveSettingsListener implements DialogInterface.OnClickListener {
    private SettingsScreen owner;

    SaveSettingsListener(SettingsScreen settingsScreen)
    {
        this.owner = settingsScreen;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // Initializes the tracker from the owning screen when no instance exists yet, before the
        // event below is recorded.
        if(AnalyticsTracker.instance == null){
            if(owner != null)
                AnalyticsTracker.initialize(owner);
        }

        AnalyticsTracker.instance.trackSmsBinaryResult(2, true);

        SettingsScreen.saveSettings(this.owner);
    }
}
