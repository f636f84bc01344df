/*
 * The HTTP link a sync uses; SyncSessionImpl checks isConnected before opening any store. post
 * reports the response length and status through IntHolder out-parameters.
 */
package app.sync;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

public interface Transport {

    /**
     * Posts requestBody to url with the given headers and appends the reply to responseBody.
     */
    boolean post(String url, byte[] requestBody, ByteArrayOutputStream responseBody,
            IntHolder responseLength, IntHolder status, Hashtable headers);

    Hashtable getHeaders();

    boolean isValid();

    boolean isConnected();

}
