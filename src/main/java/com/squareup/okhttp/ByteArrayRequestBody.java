/*
 * Request body backed by an in-memory byte array: its length is the array's length, and writing
 * sends the whole array in one call.
 */
package com.squareup.okhttp;

import java.io.IOException;
import java.io.OutputStream;

public final class ByteArrayRequestBody extends Request.Body {
    /**
     * Kept as passed, so later changes by the caller appear in what is sent.
     */
    private byte[] mByteArray;
    private MediaType mMediaType;

    public ByteArrayRequestBody(MediaType mediaType, byte[] byteArray) {
        mMediaType = mediaType;
        mByteArray = byteArray;
    }

    @Override
    public final MediaType contentType() {
        return mMediaType;
    }

    @Override
    public final long contentLength() {
        return mByteArray.length;
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        out.write(mByteArray);
    }
}
