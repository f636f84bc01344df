/*
 * Request body that streams a file from disk, reporting the file's current size as its length and
 * copying the file to the output in buffered chunks.
 */
package com.squareup.okhttp;

import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileRequestBody extends Request.Body {
    private MediaType contentType;
    private File file;

    public FileRequestBody(MediaType contentType, File file) {
        this.contentType = contentType;
        this.file = file;
    }

    @Override // com.squareup.okhttp.Request.Body
    public final MediaType contentType() {
        return this.contentType;
    }

    @Override // com.squareup.okhttp.Request.Body
    public final long contentLength() {
        // File.length() returns 0 for a missing file, so such a body reports zero bytes.
        return file.length();
    }

    @Override // com.squareup.okhttp.Request.Body
    public final void writeTo(OutputStream targetOut) throws IOException {
        long length = contentLength();
        // An empty or missing file writes nothing and never opens a stream.
        if (length != 0) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                // The buffer is at most 8192 bytes but no bigger than the file: a 300-byte file
                // gets 300 bytes, a 1 MB file gets 8192.
                byte[] buffer = new byte[((int) Math.min(8192L, length))];
                while (true) {
                    // Copies until end of stream rather than a fixed count, and each write sends
                    // only the bytes just read.
                    int read = in.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    targetOut.write(buffer, 0, read);
                }
            } finally {
                // Runs even when a write throws, so the file is released; in is still null if
                // opening failed.
                Util.closeQuietly(in);
            }
        }
    }
}
