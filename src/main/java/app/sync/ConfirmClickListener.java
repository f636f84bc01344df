/*
 * Positive button of the roaming question; the click ignores which button was pressed and calls
 * the restore activity's startSync.
 */
package app.sync;

import android.content.DialogInterface;

/**
 * "Yes" to the roaming question: the restore screen goes on as it does when not roaming.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {

	private RestoreActivity activity;

	ConfirmClickListener(RestoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startSync();
	}
}
