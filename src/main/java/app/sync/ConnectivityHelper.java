/*
 * Asks the given ConnectivityManager whether the currently active network is metered.
 */
package app.sync;

import android.net.ConnectivityManager;

public class ConnectivityHelper {
    ConnectivityHelper() {
        super();
    }
    public static boolean isMeteredNetwork(ConnectivityManager connectivityManager) {
        return connectivityManager.isActiveNetworkMetered();
    }
}
