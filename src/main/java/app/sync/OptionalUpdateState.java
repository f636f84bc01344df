package app.sync;

import android.content.Context;

/**
 * Entry check applies two thresholds against 9. For example, minVersion 10 goes to mandatory, min
 * 5 with max 9 goes to active, and min 5 with max 12 stays optional.
 */
public final class OptionalUpdateState extends AppStateHandler {

	public OptionalUpdateState(UpdateManager state) {
		super(state);
	}
	
	@Override
	public final void onStateEntered(Context context, int minVersion, int maxVersion) {
		Logger.writeTrace("Update Optional update required state");
		super.onStateEntered(context, minVersion, maxVersion);
		// The mandatory check must come first, so a required minimum wins over any optional
		// maximum.
		if (minVersion > 9) {
			Logger.writeTrace("Mandatory update version detected. Changing state: Optional update -> Mandatory Update");
			manager.setState(manager.mandatoryState);
			return;
		}
		if (maxVersion <= 9) {
			Logger.writeTrace("No optional update required. Changing state: Optional update -> Active state");
			manager.setState(manager.activeState);
		}
	}

	@Override
	public final void onSync(SyncManager syncManager, SyncRequest request) {
		Logger.writeTrace("Application is in optional update state. Starting synchronisation");
		// In this state sync still runs normally.
		syncManager.startSync(request);
	}

	@Override
	public final boolean isOptional() {
		return true;
	}
}
