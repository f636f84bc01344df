/*
 * Dialog click handler for the case where no activation is needed: it logs, then finishes the
 * activity held by the SmsReceivedHandler.
 */
package app.sync;

import android.content.DialogInterface;

final class FinishWaitingScreenListener implements DialogInterface.OnClickListener {
    /**
     * Only the handler is kept; its activity field is read when the click happens, not when this
     * listener is built.
     */
    private SmsReceivedHandler handler;

    FinishWaitingScreenListener(SmsReceivedHandler handler) {
        this.handler = handler;
    }

    /**
     * Any button of the dialog logs a trace and finishes the held activity.
     */
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        Logger.writeTrace("No activation required. Finishing activity");
        this.handler.activity.finish();
    }
}
