/*
 * Runs one sync at a time for the app. Callers must call prepare, which supplies a context, a
 * progress listener and an abort checker, before startSync. startSync builds the SyncMLClient on
 * first use, starts a SyncThread for the request, switches request logging on and posts a
 * status-bar notification. finishSync switches logging off, cancels that notification, clears the
 * syncing flag and tells the client's abort checker that the run ended.
 */
package app.sync;

import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;

import cg.mtn.mtnsauvegarde.R;

import java.util.Hashtable;

public final class SyncManager {
    public static SyncManager instance;

    public SyncMLClient syncClient;
    private SyncThread syncThread;
    public boolean syncing;
    public int progress;
    /**
     * startSync refuses to run until prepare has set this to true.
     */
    private boolean prepared = false;
    public int syncSource;

    private SyncProgress progressListener;
    private AbortChecker callback;

    private ContextWrapper context;
    private long lastSyncTime = 0;

    /**
     * The constructor registers the serializer, profile and item implementation classes with their
     * factories. Because prepared starts false, a new manager cannot sync before prepare.
     */
    public SyncManager() {
        ComponentBinder.register(ProfileSerializer.class);
        Initializer.init();
        ProfileFactory.register(SyncProfile.class);
        SyncItemFactory.setImplClass(SyncItemImpl.class);
        prepared = false;
    }

    public final void prepare(ContextWrapper context, SyncProgress progressListener,
            AbortChecker callback) {
        this.context = context;
        // Index and limit carry over from the previous listener, so a replacement listener continues
        // where the old one stood.
        if (this.progressListener != null && progressListener != null) {
	        progressListener.setIndex(this.progressListener.getIndex());
	        progressListener.setLimit(this.progressListener.getLimit());
        }
        this.progressListener = progressListener;

        this.callback = callback;
        prepared = true;

        // An existing client and its engine are repointed at the new listener and callback, so a
        // re-prepare takes effect without rebuilding the client.
        if (syncClient != null) {
            syncClient.progressListener = this.progressListener;
            if (syncClient.syncEngine != null) {
                syncClient.syncEngine.progressListener = syncClient.progressListener;
            }
            syncClient.abortChecker = this.callback;
            if (syncClient.syncEngine != null) {
                syncClient.syncEngine.setAbortHandler(syncClient.abortChecker);
            }
        }
    }

    public final void startSync(SyncRequest syncRequest) {
        Logger.writeTrace("SYNCHER: STARTING SYNC.");
        // The start time is taken before the checks and passed on to the sync thread.
        long startTime = System.currentTimeMillis();
        // Request logging stays on from here until finishSync turns it off, or an aborted start
        // with no sync running turns it off again.
        SyncLog.isLogging = true;
        SyncLog.debug("START_OF_SYNC");
        // The source and progress are reset even when the start is refused below.
        syncSource = syncRequest.syncSource;
        progress = 0;

        // The abort check comes before the busy check, so an aborted caller returns without any
        // log line.
        if (callback != null && callback.isAborted()) {
            SyncLog.isLogging = syncing;
            return;
        }

        // A request made while a run is active is dropped, not queued.
        if (syncing || !prepared) {
            Logger.writeTrace("SYNCHER: SYNC IS ALREADY RUNNING OR NOT PREPARED CORRECTLY.");
            return;
        }

        // The flag is set before the thread starts. In this class, only finishSync clears it.
        syncing = true;

        // The client is built once and reused across runs. prepare repoints its listener and
        // callback afterwards.
        if (syncClient == null) {
            syncClient = new SyncMLClient(new PhotoDecoder(),
                    new HttpTransport(context),
                    new NetworkUtils(context),
                    new HelperHolder(context),
                    progressListener, callback, context);
        }

        syncThread = new SyncThread(syncClient,
                syncRequest.refresh, context, syncSource,
                syncRequest.overrideMode, startTime,
                syncRequest.retryCount, syncRequest.callback);

        syncThread.start();

        final String text = AppContext.getContext().getResources().getString(R.string.notification_text);
        final String title = AppContext.getContext().getResources().getString(R.string.notification_title);

        Hashtable<String, Object> content = null;
        // Only when syncSource is 3 does the notification carry the "screensync_is_manual" extra.
        // Otherwise it has no extras.
        if (syncSource == 3) {
            content = new Hashtable<String, Object>();
            content.put("screensync_is_manual", Boolean.TRUE);
        }

        // The notification id 6723782 is the same one finishSync cancels.
        NetworkUtils.addNotificationBarItemWithExtras(android.R.drawable.stat_notify_sync,
                context, 6723782, title, text, HostActivity.class, content);
    }

    public final void finishSync(ContextWrapper wrapper) {
        Logger.writeTrace("SYNCHRONIZATION MARKED AS FINISHED! ready for next...");
        SyncLog.debug("END_OF_SYNC");
        SyncLog.isLogging = false;

        // A null wrapper skips the notification cancel, and any error from cancel is ignored.
        if (wrapper != null) {
            NotificationManager notificationMgr =
                    (NotificationManager) wrapper.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                notificationMgr.cancel(6723782);
            } catch (Exception exception) {

            }
        }

        syncing = false;

        // If no SyncMLClient instance exists, the exception thrown is caught at once, so
        // finishSync ends quietly. onSyncFinished runs only when an abort checker is set.
        try {
            if (SyncMLClient.instance == null) {
                throw new IllegalStateException("SyncMLClient instance not created");
            } else if (SyncMLClient.instance.abortChecker != null) {
                if (SyncMLClient.instance == null) {
                    throw new IllegalStateException("SyncMLClient instance not created");
                } else {
                    SyncMLClient.instance.abortChecker.onSyncFinished(wrapper);
                }
            }
        } catch (IllegalStateException exception) {

        }
    }
}
