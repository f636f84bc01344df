package app.sync;

import com.squareup.okhttp.internal.StrictLineReader;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Collects one line's bytes for StrictLineReader.
 */
public final class StrictLineBuffer extends ByteArrayOutputStream {
    private StrictLineReader reader;

    public StrictLineBuffer(StrictLineReader reader, int initialCapacity) {
        super(initialCapacity);
        this.reader = reader;
    }

    public final String toString() {
        // Drops one trailing carriage return (13), so "ab\r" decodes as "ab".
        int length = (this.count <= 0 || this.buf[this.count - 1] != (byte) 13) ? this.count : this.count - 1;
        try {
            return new String(this.buf, 0, length, this.reader.charset.name());
        } catch (UnsupportedEncodingException e) {
            // The name comes from a Charset object, so it always resolves.
            throw new AssertionError(e);
        }
    }
}
