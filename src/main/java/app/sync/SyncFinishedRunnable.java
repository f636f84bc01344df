package app.sync;

/**
 * Used when the startup flow returns 0. Asks the activity, on the UI thread, to dismiss its update
 * dialog.
 */
final class SyncFinishedRunnable implements Runnable {

	private SyncResultRunnable parent;

	SyncFinishedRunnable(SyncResultRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		parent.activity.dismissUpdateDialog();
	}
}
