/*
 * Starts ScreenMain's manual sync for the held screen whichever button of the attached dialog is
 * clicked.
 */
package app.sync;

import android.content.DialogInterface;

import com.cylevan.o3sis.ScreenMain;

public final class ScreenMainDialogListener implements DialogInterface.OnClickListener {
    private ScreenMain screen;

    public ScreenMainDialogListener(ScreenMain screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ScreenMain.startManualSync(this.screen);
    }
}
