package app.sync;

import android.content.Intent;

/**
 * Runs SyncService.handleCommand for one intent off the calling thread.
 */
final class IntentDispatchThread extends Thread {
    private Intent intent;
    private SyncService service;

    IntentDispatchThread(SyncService service2, Intent intent2) {
        this.service = service2;
        this.intent = intent2;
    }

    @Override
    public final void run() {
        SyncService.handleCommand(this.service, this.intent);
    }
}
