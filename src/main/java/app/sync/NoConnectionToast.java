/*
 * Static helper that shows a long, centred toast with the connection-error text.
 */
package app.sync;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

/**
 * The toast shown when an action needs the network and none is available.
 */
public final class NoConnectionToast {

    public static void show(Context context) {
        // The text comes from the application context's resources, while the toast is tied to the
        // context passed in.
        Toast toast = Toast.makeText(context,
                AppContext.getContext().getResources().getString(R.string.alert_connection_error),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
