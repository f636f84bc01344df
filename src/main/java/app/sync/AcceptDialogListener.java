package app.sync;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Records the billing acceptance and then starts a sync of the host's events URI.
 */
final class AcceptDialogListener implements DialogInterface.OnClickListener {

    private HostActivity owner;

    AcceptDialogListener(HostActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = owner;
        if (AnalyticsTracker.instance == null && context != null) {
            AnalyticsTracker.initialize(context);
        }
        AnalyticsTracker.instance.trackBillingChoice(true);

        UpdateManager updateManager = UpdateManager.getInstance();
        SyncManager syncManager = owner.syncManager;

        SyncRequest syncRequest = new SyncRequest(owner.eventsUri, 3, -1, -1, null);

        // Holds the lock on updateManager.state while runSync runs, so it does not overlap other
        // code that locks the same object.
        synchronized (updateManager.state) {
            updateManager.state.runSync(syncManager, syncRequest);
        }
    }
}
