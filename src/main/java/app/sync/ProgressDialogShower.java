/*
 * Shows the retrieval activity's progress dialog only when the dialog exists and the application
 * reports itself ready. Any exception from show is logged as a trace rather than thrown.
 */
package app.sync;

final class ProgressDialogShower implements Runnable {
    private SettingsRetrievalRunnable retrieval;

    ProgressDialogShower(SettingsRetrievalRunnable retrieval) {
        this.retrieval = retrieval;
    }

    @Override
    public final void run() {
        if (this.retrieval.activity.progressDialog != null && ((AppContext) this.retrieval.activity.getApplication()).isReady()) {
            try {
                this.retrieval.activity.progressDialog.show();
            } catch (Exception e) {
                Logger.writeTrace("Failed to display progress dialog");
            }
        }
    }
}
