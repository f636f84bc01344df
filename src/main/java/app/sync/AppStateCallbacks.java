/*
 * Contract for one update state: it reacts to being entered with new version codes and to sync
 * requests, and it runs the authentication and settings flows in its own way.
 */
package app.sync;

import android.content.Context;

/**
 * One update state of the application. onStateEntered takes the version codes of an update
 * check and may move the manager to another state; the flows answer with count 1000 while an
 * update is required.
 */
public interface AppStateCallbacks {
    void onStateEntered(Context context, int mandatoryVersionCode, int optionalVersionCode);

    void onSync(SyncManager syncManager, SyncRequest request);

    boolean isBlocking();

    boolean isOptional();

    EventRecord executeAuthenticationFlow(AppContext ctx);

    EventRecord retrieveRemoteSettings(AppContext ctx);

    EventRecord executeSeamlessAuthFlow(AppContext ctx);
}
