package app.sync;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

public interface StreamProcessor {

    /**
     * Handles one named block of data with the caller's buffer, request, response and mapping.
     */
    boolean handle(String name, byte[] data, ByteArrayOutputStream cache,
            IntHolder req, IntHolder res, Hashtable mapping);

    Hashtable getHeaders();

    boolean isValid();

    boolean isFinished();

}
