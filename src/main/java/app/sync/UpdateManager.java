/*
 * Holds one process-wide manager whose current state is one of three AppStateCallbacks.
 * runStartupFlow and executeAuthenticationFlow always run the update check first and then hand the
 * request to whichever state is current. setState swaps the state under a lock and announces it
 * with a local broadcast. Static helpers start the analytics tracker and flush it on demand.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The application's update state (active, optional update, mandatory update). Sign-in, settings
 * retrieval and sync requests go through the current state, which refuses them while a mandatory
 * update is pending. The state starts from the version codes of the last update check.
 */
public final class UpdateManager {
    public static final String ACTION_STATE_CHANGED = "app.sync.UpdateManager.ACTION_STATE_CHANGED";

    private static UpdateManager instance;

    public AppContext context;
    public AppStateCallbacks state;
    /**
     * All three states are built once in the constructor, and state always starts as one of them.
     */
    public AppStateCallbacks activeState;
    public AppStateCallbacks optionalState;
    public AppStateCallbacks mandatoryState;

    private UpdateManager(AppContext context) {
        this.context = context;
        activeState = new ActiveStateHandler(this);
        optionalState = new OptionalUpdateState(this);
        mandatoryState = new MandatoryUpdateState(this);
        // Mandatory wins over optional: a stored mandatory code above 9 selects mandatoryState
        // even when the optional code is also above 9. With both codes at 9 or below, the app
        // starts active.
        if (UpdateHelper.getMandatoryVersionCode(context) > 9) {
            state = mandatoryState;
        } else if (UpdateHelper.getOptionalVersionCode(context) > 9) {
            state = optionalState;
        } else {
            state = activeState;
        }
    }

    /**
     * Created lazily on the first call, under the class lock, so concurrent first calls share one
     * instance built from AppContext.getInstance().
     */
    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager(AppContext.getInstance());
        }
        return instance;
    }

    /** The sync service runs in the application, whose context the flows use. */
    public static void attach(SyncService service) {
        // Replaces the context used at construction, so later flows and the state broadcast use
        // the service's application context. It creates the manager first if none exists yet.
        getInstance().context = (AppContext) service.getApplicationContext();
    }

    /**
     * Checks the update manifest. With checkUpdate the check runs here and the caller's request
     * meets the state it leads to; otherwise it runs on a background task.
     */
    public void performUpdateCheck(boolean checkUpdate) {
        if (checkUpdate) {
            new UpdateChecker(context).checkForUpdate();
        } else {
            new UpdateCheckTask(context).execute();
        }
    }

    /** Runs before a sync: the update check, then the account's settings fetched with the SID. */
    public EventRecord runStartupFlow() {
        // Always synchronous here, so the settings request is made only after the check has
        // returned.
        performUpdateCheck(true);
        return state.retrieveRemoteSettings(context);
    }

    public EventRecord executeAuthenticationFlow(boolean checkUpdate) {
        // With checkUpdate false the check runs in the background, so the flow below may meet the
        // state from before the check finishes.
        performUpdateCheck(checkUpdate);
        return state.executeAuthenticationFlow(context);
    }

    public boolean isMandatoryUpdatePending() {
        return state.isBlocking();
    }

    /** Moves to the given state and tells the screens through ACTION_STATE_CHANGED. */
    public void setState(AppStateCallbacks newState) {
        synchronized (state) {
            state = newState;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_STATE_CHANGED));
        }
    }

    public static void initStatistics(Context context) {
        AnalyticsTracker.initialize(context);
    }

    /** Hands the queued analytics events to the dispatcher and sends them now, off the caller's thread. */
    public static void forceSendStatistics(Context context) {
        AnalyticsTracker.initialize(context);
        final AnalyticsTracker tracker = AnalyticsTracker.instance;
        // The write and the dispatch run back to back on a new thread. TrackerDispatchTask, by
        // contrast, spreads them over two timer runs.
        new Thread() {
            @Override
            public void run() {
                tracker.dispatcher.write(tracker.queue.drainRequests());
                tracker.dispatcher.dispatch();
            }
        }.start();
    }
}
