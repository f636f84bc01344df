/*
 * Process-wide holder whose stop cancels SyncScheduler's timer and writes a trace line only when
 * cancelTimer reports that a timer was pending.
 */
package app.sync;

import android.content.Context;

/**
 * The pending automatic sync: the scheduler's timer that starts a background sync after a
 * change. stop drops it.
 */
public final class AutoSyncAlarm {

    public static AutoSyncAlarm instance;

    /**
     * Later calls keep the first instance.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AutoSyncAlarm();
        }
    }

    public final void stop() {
        if (SyncScheduler.cancelTimer()) {
            Logger.writeTrace("AutoSyncAlarm: pending automatic sync dropped");
        }
    }
}
