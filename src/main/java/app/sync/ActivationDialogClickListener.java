/*
 * Click handler for the activation-result dialog that closes the dialog and sends the handler's
 * waiting screen on to the main screen.
 */
package app.sync;

import android.content.DialogInterface;

import com.cylevan.o3sis.ScreenAuthWaiting;

/**
 * OK on the activation result: the waiting screen gives way to the main screen.
 */
public final class ActivationDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Only the handler is held, and its screen is fetched through getScreen at click time.
     */
    private final ScreenAuthWaiting.ActivationResponseHandler handler;

    public ActivationDialogClickListener(ScreenAuthWaiting.ActivationResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        handler.getScreen().openScreenMain();
    }
}
