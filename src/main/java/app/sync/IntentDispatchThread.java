package app.sync;

import android.content.Intent;

/**
 * Runs SyncService.handleCommand for one intent off the calling thread.
 */
final class IntentDispatchThread extends Thread {
    private Intent intent;
    private SyncService service;

    IntentDispatchThread(SyncService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public final void run() {
        SyncService.handleCommand(this.service, this.intent);
    }
}
