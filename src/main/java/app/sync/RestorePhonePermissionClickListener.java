/*
 * Click handler that hands the request to the screen's permission helper, with a new result
 * callback built around this listener.
 */
package app.sync;

import android.view.View;

import cg.mtn.mtnsauvegarde.R;

import com.cylevan.o3sis.ScreenMain;

/**
 * The Restore button: asks ScreenMain for READ_PHONE_STATE with its rationale text, and the
 * result goes to RestorePermissionResultCallback.
 */
public final class RestorePhonePermissionClickListener implements View.OnClickListener {
    final ScreenMain screen;

    public RestorePhonePermissionClickListener(ScreenMain screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        // 70 is the request code for this request; the callback reaches the screen again through
        // this listener's screen field.
        screen.requestPermissionWithRationale(
                android.Manifest.permission.READ_PHONE_STATE,
                R.string.phone_permission_request_rationale,
                70,
                new RestorePermissionResultCallback(this));
    }
}
