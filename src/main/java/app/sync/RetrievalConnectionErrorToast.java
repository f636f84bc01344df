/*
 * Runnable posted to the UI thread when the startup or authentication flow returns -2, the
 * connection-error code.
 */
package app.sync;

import android.view.Gravity;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

final class RetrievalConnectionErrorToast implements Runnable {
    private SettingsRetrievalRunnable retrieval;

    RetrievalConnectionErrorToast(SettingsRetrievalRunnable retrieval) {
        this.retrieval = retrieval;
    }

    /**
     * Shows the connection error using application resources, then ends the activity the runnable
     * belongs to.
     */
    @Override
    public final void run() {
        Toast toast = Toast.makeText(this.retrieval.activity, AppContext.getInstance().getResources().getString(R.string.alert_connection_error), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // The activity is finished right after show; the toast is shown by the system, so the
        // message stays after the activity closes.
        this.retrieval.activity.finish();
    }
}
