/*
 * When the update dialog is cancelled, for example with the back key, clears the screen's
 * reference to it; the cancel has already dismissed the dialog.
 */
package app.sync;

import android.content.DialogInterface;

import com.cylevan.o3sis.ScreenMain;

public final class ScreenCancelListener implements DialogInterface.OnCancelListener {
    
    private ScreenMain screen;

    public ScreenCancelListener(ScreenMain screen) {
        this.screen = screen;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        ScreenMain.clearUpdateDialog(screen);
    }
}
