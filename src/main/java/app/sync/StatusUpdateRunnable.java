/*
 * Calls updateSyncStatus on its host each time it runs and keeps no state, so one instance can be
 * posted again and again.
 */
package app.sync;

/**
 * Wraps HostActivity.updateSyncStatus so it can be posted and run later.
 */
final class StatusUpdateRunnable implements Runnable {
    private HostActivity owner;

    StatusUpdateRunnable(HostActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.updateSyncStatus();
    }
}
