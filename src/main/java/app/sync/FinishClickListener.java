/*
 * Dialog button handler that calls finish on the SettingsScreen it was built with whenever a
 * button is pressed.
 */
package app.sync;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
    private SettingsScreen owner;

    FinishClickListener(SettingsScreen settingsScreen)
    {
        this.owner = settingsScreen;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        this.owner.finish();
    }
}
