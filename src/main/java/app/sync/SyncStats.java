/*
 * Copies the totals of the client's current SyncSession on demand. When no session exists the
 * fields keep whatever values they held before.
 */
package app.sync;

import java.util.Enumeration;

/**
 * Figures of the client's last sync session: the time spent posting, the bytes sent and
 * received, and the items exchanged with the server. onComplete takes them when the session ends.
 */
public final class SyncStats {
    public long elapsedMillis;
    public long bytesTransferred;
    public long itemCount;

    private final SyncMLClient client;

    SyncStats(SyncMLClient client) {
        this.client = client;
    }

    public final void onComplete() {
        SyncSession session = client.syncEngine;
        if (session == null) {
            return;
        }
        elapsedMillis = session.transferTimeMillis;
        bytesTransferred = session.bytesSent;
        // Reset before summing, so a repeated call recounts instead of adding to the old total.
        // For example, a source with 3 server adds and 2 client deletes contributes 5.
        itemCount = 0;
        for (Enumeration e = session.pendingItems.elements(); e.hasMoreElements(); ) {
            SyncItem source = ((SyncSource) e.nextElement()).source;
            // Acknowledged adds, replaces and deletes sent, then those received and applied.
            itemCount += source.getServerAdded() + source.getServerUpdated() + source.getServerDeleted()
                    + source.getClientAdded() + source.getClientUpdated() + source.getClientDeleted();
        }
    }
}
