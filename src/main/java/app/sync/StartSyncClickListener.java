/*
 * Dialog click listener that calls startSync on the host it was built with, whichever button it is
 * attached to.
 */
package app.sync;

import android.content.DialogInterface;

/**
 * Any button, whichButton ignored, starts the sync through the host activity.
 */
final class StartSyncClickListener implements DialogInterface.OnClickListener {
    private HostActivity activity;

    StartSyncClickListener(HostActivity activity){
        this.activity = activity;
    }
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        activity.startSync();
    }
}
