/*
 * Permission callback that first runs the base handling of the phone-state result and then asks
 * the screen for the SMS permission.
 */
package app.sync;

import com.cylevan.o3sis.ScreenMain;

/**
 * Chains permission requests: SMS permission is asked for after the phone-state result, whatever
 * that result is.
 */
public final class RequestSmsPermissionCallback extends PermissionCallbacks {
    
    private ScreenMain screen;

    public RequestSmsPermissionCallback(ScreenMain screen) {
        this.screen = screen;
    }

    @Override
    public final void onPhoneStatePermissionResult(boolean result) {
        super.onPhoneStatePermissionResult(result);
        // The static ScreenMain helper is given the screen that was passed in at construction.
        ScreenMain.requestSmsPermission(screen);
    }
}
