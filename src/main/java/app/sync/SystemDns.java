/*
 * Resolves host names for the HTTP client through the platform resolver, returning every address.
 */
package app.sync;

import com.squareup.okhttp.internal.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class SystemDns
        implements Dns {
    public final InetAddress[] getAllByName(String host)
            throws UnknownHostException {
        return InetAddress.getAllByName(host);
    }
}
