/*
 * Dialog button handler whose only action is dismissing the dialog that was clicked.
 */
package app.sync;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {

    private BaseActivity owner;

    NegativeClickListener(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
