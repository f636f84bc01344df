/*
 * Plain value holder with public mutable fields. The constructor copies its five arguments
 * unchanged and checks none of them.
 */
package app.sync;

/**
 * What to run: a restore or a sync, who started it (1 auto, 2 remind-me, 3 user, 4 server
 * alert), the trigger that overrides it in the statistics (-1 none), the retry it is and who is
 * told the result (null for the sync screen).
 */
public final class SyncRequest {
    public boolean refresh;
    public int syncSource;
    public int overrideMode;
    public int retryCount;
    public SyncThread.SyncResultCallback callback;

    public SyncRequest(boolean refresh, int syncSource, int overrideMode, int retryCount,
            SyncThread.SyncResultCallback callback) {
        this.refresh = refresh;
        this.syncSource = syncSource;
        this.overrideMode = overrideMode;
        this.retryCount = retryCount;
        this.callback = callback;
    }
}
