/*
 * Dialog button listener that dismisses the dialog whichever button is pressed, ignoring the
 * button code.
 */
package app.sync;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    private ScreenSettings activity;

    DismissClickListener(ScreenSettings activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
