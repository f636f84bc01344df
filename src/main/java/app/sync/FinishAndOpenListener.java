/*
 * Dialog button handler that, whichever button is pressed, finishes the host activity and then
 * starts ScreenMain from it; the dialog and button index are ignored.
 */
package app.sync;

import android.content.DialogInterface;
import android.content.Intent;

import com.cylevan.o3sis.ScreenMain;

final class FinishAndOpenListener implements DialogInterface.OnClickListener {
    private HostActivity activity;

    FinishAndOpenListener(HostActivity activity){
        this.activity = activity;
    }
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        activity.finish();
        Intent callUI = new Intent(activity, ScreenMain.class);
        activity.startActivity(callUI);
    }
}
