/*
 * Dialog button listener that starts synchronisation by calling launchSync on its restore
 * activity, for whichever button it is attached to.
 */
package app.sync;

import android.content.DialogInterface;

final class PositiveDialogListener implements DialogInterface.OnClickListener {

    private RestoreActivity host;

    PositiveDialogListener(RestoreActivity parent) {
        host = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
           host.launchSync();
    }
}
