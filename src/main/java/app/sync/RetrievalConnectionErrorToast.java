package app.sync;

import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

final class RetrievalConnectionErrorToast implements Runnable {
    private SyncResultRunnable syncResult;

    RetrievalConnectionErrorToast(SyncResultRunnable syncResultRunnable) {
        this.syncResult = syncResultRunnable;
    }

    /**
     * Shows the connection error using application resources, then ends the activity the runnable
     * belongs to.
     */
    @Override
    public final void run() {
        Toast toast = Toast.makeText(this.syncResult.activity, AppContext.getInstance().getResources().getString(R.string.alert_connection_error), 1);
        toast.setGravity(17, 0, 0);
        toast.show();
        this.syncResult.activity.finish();
    }
}
