/*
 * Cancel handler that sends a cancelled pricing dialog to HostActivity.handleBillingReject for its
 * owner.
 */
package app.sync;

import android.content.DialogInterface;

/**
 * Back on the pricing dialog counts as rejecting it.
 */
final class CancelListener implements DialogInterface.OnCancelListener {
    private HostActivity owner;

    CancelListener(HostActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        HostActivity.handleBillingReject(owner);
    }
}
