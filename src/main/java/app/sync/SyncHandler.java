/*
 * On message code 1 this handler starts any requested restore, then builds a SyncRequest from the
 * service's refresh and retry state and the message's two integers, and passes it to the update
 * manager's current state.
 */
package app.sync;

import android.os.Handler;
import android.os.Message;

final class SyncHandler extends Handler {
    private SyncService service;

    SyncHandler(SyncService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Every code other than 1 is ignored.
        switch (msg.what) {
            case 1:
                Logger.writeTrace("We need a sync! databases changed");
                SyncService.startRestoreIfRequested(service);
                UpdateManager instance = UpdateManager.getInstance();
                // The SyncManager singleton is created on first use.
                if (SyncManager.instance == null) {
                    SyncManager.instance = new SyncManager();
                }
                SyncManager syncManager = SyncManager.instance;
                SyncRequest request = new SyncRequest(SyncService.isRefreshing(service), msg.arg1, msg.arg2, SyncService.getTryAgain(service), SyncService.getAutoRetryTask(service));
                // Locking the state object keeps onSync from running alongside other code that
                // synchronizes on the same state.
                synchronized (instance.state) {
                    instance.state.onSync(syncManager, request);
                }
                return;
            default:
                return;
        }
    }
}
