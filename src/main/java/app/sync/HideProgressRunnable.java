/*
 * Runnable posted to the UI thread after the authentication flow returns; it closes the activity's
 * progress dialog.
 */
package app.sync;

/**
 * Hides the progress dialog that ProgressDialogShower showed while the authentication flow ran.
 */
final class HideProgressRunnable implements Runnable {

	private SettingsRetrievalRunnable retrieval;

	HideProgressRunnable(SettingsRetrievalRunnable retrieval) {
		this.retrieval = retrieval;
	}

	@Override
	public final void run() {
		// Both checks matter: the dialog may never have been created, or may already be closed,
		// and then nothing is done.
		if (this.retrieval.activity.progressDialog != null && this.retrieval.activity.progressDialog.isShowing()) {
			this.retrieval.activity.progressDialog.dismiss();
		}
	}
}
