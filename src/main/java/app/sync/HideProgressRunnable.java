package app.sync;

/**
 * Hides the progress dialog that ProgressDialogShower showed while the authentication flow ran.
 */
final class HideProgressRunnable implements Runnable {

	private SyncResultRunnable syncResult;

	HideProgressRunnable(SyncResultRunnable syncResultRunnable) {
		this.syncResult = syncResultRunnable;
	}

	@Override
	public final void run() {
		if (this.syncResult.activity.progressDialog != null && this.syncResult.activity.progressDialog.isShowing()) {
			this.syncResult.activity.progressDialog.dismiss();
		}
	}
}
