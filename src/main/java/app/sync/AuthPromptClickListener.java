/*
 * Dialog click listener for ScreenAccount: whichever button is pressed, it sets
 * auth_req_for_create to false in the private O3SISPrefs preferences and closes the dialog.
 */
package app.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class AuthPromptClickListener implements DialogInterface.OnClickListener {
    private ScreenAccount screen;
    AuthPromptClickListener(ScreenAccount parent){
        screen = parent;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences prefs = screen.getSharedPreferences("O3SISPrefs",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("auth_req_for_create",false);
        // commit writes the flag synchronously, so it is stored before the dialog closes.
        editor.commit();
        dialogInterface.dismiss();
    }
}
