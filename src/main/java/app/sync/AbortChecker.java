/*
 * Contract between a sync and whatever runs it: the sync polls isAborted while it works, abort
 * asks for a stop, and onSyncFinished reports the end.
 */
package app.sync;

import android.content.Context;

/**
 * What runs a sync (the sync screen or the background service): asked whether to stop, and told
 * when the sync is stopped and has finished. begin clears a cancel; a pass does not call it, so a
 * back pressed before its session starts still cancels it.
 */
public interface AbortChecker {

    void begin();

    boolean isAborted();

    void abort();

    void onSyncFinished(Context context);
}
