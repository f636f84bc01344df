package app.sync;

import android.content.Context;

/**
 * What runs a sync (the sync screen or the background service): asked whether to stop, and told
 * when the sync starts, is stopped and has finished.
 */
public interface AbortChecker {

    void begin();

    boolean isAborted();

    void abort();

    void handleAbort(Context context);
}
