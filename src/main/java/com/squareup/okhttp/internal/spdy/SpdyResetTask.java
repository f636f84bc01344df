/*
 * A task that writes a stream reset for one stream id, with the given error code, on a
 * SpdyConnection; format and args go to the NamedRunnable superclass.
 */
package com.squareup.okhttp.internal.spdy;

import com.squareup.okhttp.internal.NamedRunnable;

import java.io.IOException;

public final class SpdyResetTask extends NamedRunnable {
    private ErrorCode errorCode;
    private SpdyConnection spdyConnection;
    private int streamId;

    public SpdyResetTask(SpdyConnection spdyConnection, String format, Object[] args, int streamId, ErrorCode errorCode) {
        super(format, args);
        this.spdyConnection = spdyConnection;
        this.streamId = streamId;
        this.errorCode = errorCode;
    }

    @Override
    public final void execute() {
        try {
            this.spdyConnection.writeSynReset(this.streamId, this.errorCode);
        } catch (IOException e) {
        }
    }
}
