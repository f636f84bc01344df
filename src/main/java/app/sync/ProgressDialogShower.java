package app.sync;

final class ProgressDialogShower implements Runnable {
    private SyncResultRunnable syncResult;

    ProgressDialogShower(SyncResultRunnable syncResultRunnable) {
        this.syncResult = syncResultRunnable;
    }

    /**
     * Shows the dialog only when it exists and the application reports ready. A failing show is
     * logged rather than thrown.
     */
    @Override
    public final void run() {
        if (this.syncResult.activity.progressDialog != null && ((AppContext) this.syncResult.activity.getApplication()).isReady()) {
            try {
                this.syncResult.activity.progressDialog.show();
            } catch (Exception e) {
                Logger.writeTrace("Failed to display progress dialog");
            }
        }
    }
}
