/*
 * One-shot thread that carries a service and an intent; once started, it calls the service's
 * handleIntent with that intent.
 */
package app.sync;

import android.content.Intent;

/**
 * Hands the start intent of the {@link SyncScheduler} to the service on a
 * separate thread.
 */
final class SchedulerIntentThread extends Thread
{
	private SyncScheduler service;
	private Intent      intent;

	SchedulerIntentThread(final SyncScheduler service, final Intent intent)
	{
		super();
		this.service = service;
		this.intent = intent;
	}

	@Override
	public final void run()
	{
		// Runs handleIntent off the thread that called onStart, so its checks do not block it.
		service.handleIntent(intent);
	}
}
