package app.sync;

import android.content.Context;
import android.net.Proxy;

public final class ProxyUtils {

    /**
     * String.hashCode is specified by the language, so this value is the same on every device and
     * run.
     */
    public static final String HASHED_KEY = Integer.toHexString("O3SIS".hashCode());

    /**
     * Returns null when no proxy is configured.
     */
    public static String getDefaultHost() {
        return Proxy.getDefaultHost();
    }

    /**
     * Use this method to retrieve the default port for proxy connections
     *
     * @param context used to check the current connection type
     * @return <b>-1</b> on a Wi-Fi connection or if no proxy is configured, the port in use otherwise
     */
    public static int getDefaultPort(Context context) {

        // No proxy port is reported while on Wi-Fi
        if (NetworkUtils.isWifiConnected(context)) {
            return -1;
        }
        return Proxy.getDefaultPort();
    }
}
