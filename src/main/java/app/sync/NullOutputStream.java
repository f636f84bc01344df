/*
 * Discards every byte written, including bulk writes routed through write(int).
 */
package app.sync;

import java.io.OutputStream;

public final class NullOutputStream
        extends OutputStream {
    public final void write(int b) {
    }
}
