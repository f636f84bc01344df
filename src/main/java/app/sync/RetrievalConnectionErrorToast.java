package app.sync;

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
        Toast toast = Toast.makeText(this.retrieval.activity, AppContext.getInstance().getResources().getString(R.string.alert_connection_error), 1);
        toast.setGravity(17, 0, 0);
        toast.show();
        this.retrieval.activity.finish();
    }
}
