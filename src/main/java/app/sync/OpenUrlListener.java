/*
 * Handles a dialog button that opens a given URL and then ends the app: it clears the screen's
 * update dialog reference, dismisses the dialog, starts a VIEW intent for the URL and exits the
 * process at once.
 */
package app.sync;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cylevan.o3sis.ScreenMain;

public final class OpenUrlListener implements DialogInterface.OnClickListener {
    
    private ScreenMain screen;
    private String url;

    public OpenUrlListener(ScreenMain screen, String url) {
        this.screen = screen;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ScreenMain.clearUpdateDialog(screen);
        dialog.dismiss();
        Intent i = new Intent("android.intent.action.VIEW");
        i.setData(Uri.parse(url));
        // The viewer runs in its own task and survives the exit below.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        screen.startActivity(i);
        System.exit(0);
    }
}
