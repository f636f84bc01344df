package app.sync;

import android.content.DialogInterface;

/**
 * Any button, whichButton ignored, cancels through the host activity.
 */
final class DialogClickListener implements DialogInterface.OnClickListener {
    private HostActivity activity;

    DialogClickListener(HostActivity activity){
        this.activity = activity;
    }
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        activity.startSync();
    }
}
