/*
 * Dialog handler that starts ScreenSettings from the given activity on whichever button it is
 * attached to.
 */
package app.sync;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Yes on the roaming warning: opens the settings screen.
 */
final class RoamingAcceptedListener implements DialogInterface.OnClickListener {
    private BaseActivity activity;

    RoamingAcceptedListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, ScreenSettings.class));
    }
}
