package app.sync;

import java.util.Vector;

/**
 * Plain data holder. Each Vector groups SisHeader entries by request outcome. All fields are
 * public and may be null until assigned.
 */
public final class RequestBatch {
    public String baseUrl;
    public Vector<SisHeader> cancelledRequests;
    public Vector<SisHeader> completedRequests;
    public Vector<SisHeader> deferredRequests;
    public String endpoint;
    public Vector<SisHeader> failedRequests;
    public Vector<SisHeader> finishedRequests;
    public Vector<SisHeader> queuedRequests;
    public boolean ready;
    public Vector<SisHeader> retryRequests;
    public Vector<SisHeader> timedOutRequests;
    public Vector<SisHeader> activeRequests;
    public byte[] payload;
    public Vector<SisHeader> pendingRequests;
}
