package app.sync;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Records the billing acceptance and then queues the host's sync or restore.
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
        SyncManager syncManager = owner.syncController;

        SyncRequest syncRequest = new SyncRequest(owner.doRefresh, 3, -1, -1, null);

        // Holds the lock on updateManager.state while onSync runs, so it does not overlap other
        // code that locks the same object.
        synchronized (updateManager.state) {
            updateManager.state.onSync(syncManager, syncRequest);
        }
    }
}
