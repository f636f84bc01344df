/*
 * Runnable that, on the UI thread, shows a general-error alert over the retrieval's activity, and
 * also serves as that alert's OK listener.
 */
package app.sync;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cg.mtn.mtnsauvegarde.R;

/**
 * Used for any code the flow does not know: the settings could not be loaded. OK ends the
 * activity; the dialog is only closed through its button.
 */
final class LoadErrorDialogTask implements Runnable, DialogInterface.OnClickListener {

	private SettingsRetrievalRunnable retrieval;

	LoadErrorDialogTask(SettingsRetrievalRunnable retrieval) {
		this.retrieval = retrieval;
	}

	@Override
	public final void run() {
		// The message is read from application resources rather than from the activity, and this
		// object is the positive-button listener, so onClick below runs on OK.
		AlertDialog dialog = new AlertDialog.Builder(this.retrieval.activity)
				.setMessage(AppContext.getInstance().getResources().getString(R.string.sync_result_general_error))
				.setPositiveButton(android.R.string.ok, this).create();
		// A touch outside the dialog does not close it, so the activity cannot be left open
		// without its dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.retrieval.activity.finish();
	}
}
