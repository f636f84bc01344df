/*
 * Formats the account-conflict string with msisdn and shows it as a centred long toast on the
 * retrieval's activity. Unlike ShowAuthErrorRunnable, it leaves the activity open.
 */
package app.sync;

import android.view.Gravity;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

/**
 * Tells the user that the stored account was refused for this phone number; the sign-in screen
 * opens right after.
 */
final class ShowConflictRunnable implements Runnable {

	private SettingsRetrievalRunnable retrieval;
	private String msisdn;

	ShowConflictRunnable(SettingsRetrievalRunnable retrieval, String msisdn) {
		this.retrieval = retrieval;
		this.msisdn = msisdn;
	}

	@Override
	public final void run() {
		// msisdn fills the string's format argument; a null number would appear as the text null.
		String text = AppContext.getInstance().getResources().getString(R.string.account_conflict, this.msisdn);
		Toast toast = Toast.makeText(this.retrieval.activity, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
