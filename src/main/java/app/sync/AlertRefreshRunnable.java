package app.sync;

/**
 * Wraps HostActivity.refreshHost so it can be posted and run later.
 */
final class AlertRefreshRunnable implements Runnable {
    private HostActivity owner;

    AlertRefreshRunnable(HostActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        HostActivity.refreshHost(this.owner);
    }
}
