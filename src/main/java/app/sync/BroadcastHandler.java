/*
 * Receiver bound to one activity; every broadcast it gets, whatever the intent holds, makes that
 * activity run onMandatoryUpdateCheck again.
 */
package app.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the update-state broadcast and has the activity check the mandatory update again.
 */
final class BroadcastHandler extends BroadcastReceiver {
    private BaseActivity activity;

    BroadcastHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.onMandatoryUpdateCheck();
    }
}
