package app.sync;

import java.util.HashMap;

/**
 * Holds response bytes, a status and headers; setBytes keeps its own copy of the array.
 */
public final class BinaryPayload {
    public byte[] bytes;
    public int status;
    HashMap headers = new HashMap();

    public final void setBytes(byte[] data){
        bytes = (byte[]) data.clone();
    }
}
