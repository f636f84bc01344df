/*
 * Handles the active application state. On entry it stores the remote version codes through the
 * base class. It then moves the UpdateManager to its mandatory state when the mandatory code
 * exceeds 9, or else to its optional state when the optional code exceeds 9, and broadcasts
 * ACTION_STATE_CHANGED locally after either switch. Sync requests go straight to the SyncManager.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public final class ActiveStateHandler extends AppStateHandler {
    public ActiveStateHandler(UpdateManager manager){
        super(manager);
    }
    @Override
    public final void onStateEntered(Context context, int mandatoryVersionCode, int optionalVersionCode) {
        Logger.writeTrace("Update ActiveState ");
        super.onStateEntered(context, mandatoryVersionCode, optionalVersionCode);
        // Checked first and returning early, so mandatory wins: codes 12 and 15 give the mandatory
        // state, while 5 and 15 give the optional one and 5 and 9 stay active.
        if(mandatoryVersionCode > 9){
            Logger.writeTrace("Mandatory update required. Updating state to Mandatory update");
            synchronized (manager.state) {
                manager.state = manager.mandatoryState;
                LocalBroadcastManager.getInstance(manager.context).sendBroadcast(new Intent(UpdateManager.ACTION_STATE_CHANGED));
            }
            return;
        }
        if(optionalVersionCode > 9){
            Logger.writeTrace("Optional update required. Updating to optional update state");
            synchronized (manager.state) {
                manager.state = manager.optionalState;
                LocalBroadcastManager.getInstance(manager.context).sendBroadcast(new Intent(UpdateManager.ACTION_STATE_CHANGED));
            }
        }
    }
    @Override
    public final void onSync(SyncManager syncManager, SyncRequest request) {
        Logger.writeTrace("Application is in active state. Starting synchronisation");
        syncManager.startSync(request);
    }
}
