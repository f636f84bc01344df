/*
 * Dialog handler for declining billing. It makes sure the analytics tracker exists, records a
 * reject choice, and then passes the owner activity to the host's reject handling.
 */
package app.sync;

import android.content.Context;
import android.content.DialogInterface;

final class RejectDialogListener implements DialogInterface.OnClickListener {
    private HostActivity owner;

    RejectDialogListener(HostActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = owner;
        if (AnalyticsTracker.instance == null && context != null) {
            AnalyticsTracker.initialize(context);
        }
        AnalyticsTracker.instance.trackBillingChoice(false);

        HostActivity.handleBillingReject(owner);
    }
}
