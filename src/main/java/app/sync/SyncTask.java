package app.sync;

import android.os.AsyncTask;

/**
 * Runs the update check on AsyncTask's background thread.
 */
public final class SyncTask extends AsyncTask
{
	private final AppContext syncRequest;

	@Override
	protected final Object doInBackground(Object[] params)
	{
		return runSync();
	}

	public SyncTask(AppContext request)
	{
		this.syncRequest = request;
	}

	/**
	 * The result is always null; the check is run only for its side effects.
	 */
	private Void runSync()
	{
		UpdateChecker checker = new UpdateChecker(this.syncRequest);

		checker.checkForUpdate();

		return null;
	}
}
