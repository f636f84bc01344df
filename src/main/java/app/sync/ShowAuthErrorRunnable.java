/*
 * Shows a centred long toast with the generic sign-in failure text on the retrieval's activity,
 * then finishes that activity.
 */
package app.sync;

import android.view.Gravity;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

/**
 * Used when the flow returns -1: tells the user that sign-in failed, then ends the activity.
 */
final class ShowAuthErrorRunnable implements Runnable {

	private SettingsRetrievalRunnable retrieval;

	ShowAuthErrorRunnable(SettingsRetrievalRunnable retrieval) {
		this.retrieval = retrieval;
	}

	@Override
	public final void run() {
		Toast toast = Toast.makeText(this.retrieval.activity, AppContext.getInstance().getResources().getString(R.string.auth_failed_generic), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		// The toast is shown before finishing, so the message is still visible after the activity
		// closes.
		this.retrieval.activity.finish();
	}
}
