package app.sync;

import android.content.Context;

/**
 * Entry check applies two thresholds against 9. For example, mandatoryCode 10 goes to mandatory,
 * mandatory 5 with optional 9 goes to active, and mandatory 5 with optional 12 stays optional.
 */
public final class OptionalUpdateState extends AppStateHandler {

	public OptionalUpdateState(UpdateManager manager) {
		super(manager);
	}
	
	@Override
	public final void onStateEntered(Context context, int mandatoryCode, int optionalCode) {
		Logger.writeTrace("Update Optional update required state");
		super.onStateEntered(context, mandatoryCode, optionalCode);
		// The mandatory check must come first, so a mandatory update wins over any optional one.
		if (mandatoryCode > 9) {
			Logger.writeTrace("Mandatory update version detected. Changing state: Optional update -> Mandatory Update");
			manager.setState(manager.mandatoryState);
			return;
		}
		if (optionalCode <= 9) {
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
