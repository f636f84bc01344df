/*
 * On a dialog button press, clears the screen's update dialog reference and then dismisses the
 * dialog, leaving the app running.
 */
package app.sync;

import android.content.DialogInterface;

import com.cylevan.o3sis.ScreenMain;

public final class ScreenOkListener implements DialogInterface.OnClickListener {
    
    private ScreenMain screen;

    public ScreenOkListener(ScreenMain screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ScreenMain.clearUpdateDialog(screen);
        dialog.dismiss();
    }
}
