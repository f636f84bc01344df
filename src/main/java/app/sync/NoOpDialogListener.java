/*
 * Dialog button listener whose click does nothing, so a press has no effect beyond the dialog's
 * own default handling.
 */
package app.sync;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {

    private RestoreActivity host;

    NoOpDialogListener(RestoreActivity parent) {
        host = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
