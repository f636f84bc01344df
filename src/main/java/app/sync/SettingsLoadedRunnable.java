/*
 * Runnable that calls applyLoadedSettings on the retrieval's activity; the parent is kept only to
 * reach that activity.
 */
package app.sync;

/**
 * Used when the startup flow returns 0. Asks the activity, on the UI thread, to apply the loaded
 * settings.
 */
final class SettingsLoadedRunnable implements Runnable {

	private SettingsRetrievalRunnable parent;

	SettingsLoadedRunnable(SettingsRetrievalRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		parent.activity.applyLoadedSettings();
	}
}
