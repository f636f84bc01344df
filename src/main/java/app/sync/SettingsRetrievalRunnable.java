/*
 * Worker runnable behind a BaseSyncActivity. It runs the startup flow, closes the progress dialog,
 * and maps the result code to a UI action, mostly posted through runOnUiThread as small runnables
 * that read activity from this object. Codes that need authentication run the authentication flow
 * on the same thread and branch again on its code. activity is package-visible so that those
 * runnables can reach it.
 */
package app.sync;

import android.content.Intent;

import com.cylevan.o3sis.ScreenMain;

/**
 * Runs the blocking startup flow off the UI thread and branches on result.count.
 */
final class SettingsRetrievalRunnable implements Runnable {

	final BaseSyncActivity activity;
	/**
	 * Replaced by the authentication flow's result when that flow runs, so the inner switch reads
	 * the new code.
	 */
	private EventRecord result;

	SettingsRetrievalRunnable(BaseSyncActivity host) {
		activity = host;
	}

	@Override
	public final void run() {
		result = UpdateManager.getInstance().runStartupFlow();

		// Closed before any branch, so every outcome starts without the dialog; the authentication
		// path shows its own progress dialog afterwards.
		activity.progressDialog.dismiss();
		switch (result.count) {
		case -2:
			activity.runOnUiThread(new RetrievalConnectionErrorToast(this));			
			break;
		case -1:
			activity.runOnUiThread(new ShowAuthErrorRunnable(this));			
			break;
		case 0:
			activity.runOnUiThread(new SettingsLoadedRunnable(this));			
			break;
		// Codes 10, 1 and 3 all run the authentication flow. scheduleSettingsReload is called on the
		// worker thread before the progress dialog is shown.
		case 10:			
		case 1:
		case 3:
			activity.scheduleSettingsReload();
			activity.runOnUiThread(new ProgressDialogShower(this));			
			result = UpdateManager.getInstance().executeAuthenticationFlow(
					false);
			activity.runOnUiThread(new HideProgressRunnable(this));			
			switch (result.count) {
			case -2:
				activity.runOnUiThread(new RetrievalConnectionErrorToast(this));				
				break;
			case -1:
				activity.runOnUiThread(new ShowAuthErrorRunnable(this));				
				break;
			case 0:
				// Code 0 from authentication posts nothing; unlike code 0 from startup,
				// applyLoadedSettings is not called.
				break;
			// The conflict dialog is shown only when a default account is set. The login screen
			// opens in either case.
			case 1: // generic auth error
				String msisdn = NetworkUtils
						.getMsisdn(activity, null);
				if (SyncProfile.isDefaultAccountSet(activity)) {
					activity.runOnUiThread(new ShowConflictRunnable(this, msisdn));
				}
				Intent intent1 = new Intent(activity, ScreenAccount.class);
				intent1.setAction("com.cylevan.o3sis.ScreenRegistrationLogin.ACTION_SHOW_GENERIC_AUTH_ERROR_DIALOG");
				// Both error screens use request code 10.
				activity.startActivityForResult(intent1, 10);
				break;
			case 10:
				Intent intent = new Intent(activity, ScreenAccount.class);
				intent.setAction("com.cylevan.o3sis.ScreenRegistrationLogin.ACTION_SHOW_AUTH_ERROR_DIALOG");
				activity.startActivityForResult(intent, 10);
				break;
			// Code 1000 opens the main screen from both flows.
			case 1000:  
				openMainScreen();
				break;
			default:
				// An unknown code after authentication gets the same load-error dialog as an
				// unknown startup code.
				activity.runOnUiThread(new LoadErrorDialogTask(this)
				);
			}

			break;
		case 1000:
			openMainScreen();
			break;
		// Any code not handled above shows the load-error dialog.
		default:
			activity.runOnUiThread(new LoadErrorDialogTask(this)
			);
		}
	}

	private void openMainScreen() {
		Intent intent = new Intent(activity, ScreenMain.class);
		// CLEAR_TOP removes activities above an existing ScreenMain. This activity then finishes.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// This activity is finished once ScreenMain is started, so going back from ScreenMain does
		// not return to it.
		activity.finish();
	}
}
