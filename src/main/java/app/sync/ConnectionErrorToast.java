/*
 * A Runnable that shows a centered, long connection-error toast and then finishes the owning
 * SettingsSaver's activity.
 */
package app.sync;

import android.view.Gravity;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

final class ConnectionErrorToast implements Runnable {

    private SettingsSaver owner;

    ConnectionErrorToast(final SettingsSaver settingsSaver) {
        this.owner = settingsSaver;
    }

    @Override
    public final void run() {
        final Toast toast = Toast.makeText(this.owner.activity.getApplicationContext(),
                AppContext.getInstance().getResources().getString(R.string.alert_connection_error),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // The activity can be finished right after show because the toast was built with the
        // application context, not the activity.
        this.owner.activity.finish();
    }
}
