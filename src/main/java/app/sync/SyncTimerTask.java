/*
 * Only delegates to the scheduler. The tag given at construction is passed unchanged on every
 * firing, and runIfAllowed alone decides whether anything starts.
 */
package app.sync;

import java.util.TimerTask;

/**
 * Fires a delayed sync of the SyncScheduler: when the timer is due, the sync starts if it is
 * still allowed.
 */
final class SyncTimerTask extends TimerTask {
    private final SyncScheduler service;
    private final String tag;

    SyncTimerTask(SyncScheduler service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    @Override
    public final void run() {
        service.runIfAllowed(tag);
    }
}
