package app.sync;

import java.util.Hashtable;

/**
 * Gives the extra headers and body parameters of an authentication request.
 */
public interface GroupProvider {
    Hashtable getRequestHeaders();

    String getRequestParameters();
}
