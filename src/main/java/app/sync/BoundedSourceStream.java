package app.sync;

import com.squareup.okhttp.internal.Util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads from the shared buffer's stream, never past its remaining count, and lowers that count as
 * bytes arrive.
 */
final class BoundedSourceStream extends InputStream {
    private StreamSource.StreamSourceBuffer source;

    BoundedSourceStream(StreamSource.StreamSourceBuffer source) {
        this.source = source;
    }

    @Override
    public final int read() throws IOException {
        return Util.readSingleByte(this);
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        // With remaining at 0, the underlying read is asked for zero bytes.
        int actualLen = Math.min(len, this.source.remaining);
        int ret = this.source.stream.read(b, off, actualLen);
        StreamSource.StreamSourceBuffer streamSourceBuffer = this.source;
        streamSourceBuffer.remaining -= ret;
        return ret;
    }

    @Override
    public final void close() throws IOException {
        this.source.stream.close();
    }
}
