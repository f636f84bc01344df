/*
 * Wraps UpdateChecker.checkForUpdate in an AsyncTask so UpdateManager can start the check without
 * blocking its caller. The task returns null, so nothing meaningful reaches onPostExecute.
 */
package app.sync;

import android.os.AsyncTask;

/**
 * Runs the update check on AsyncTask's background thread.
 */
public final class UpdateCheckTask extends AsyncTask
{
	private final AppContext context;

	@Override
	protected final Object doInBackground(Object[] params)
	{
		return runUpdateCheck();
	}

	public UpdateCheckTask(AppContext context)
	{
		this.context = context;
	}

	/**
	 * The result is always null; the check is run only for its side effects.
	 */
	private Void runUpdateCheck()
	{
		UpdateChecker checker = new UpdateChecker(this.context);

		checker.checkForUpdate();

		return null;
	}
}
