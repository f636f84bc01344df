/*
 * The constructor stores the collaborators and publishes itself as instance. execute builds a
 * session from them and fills it with the Default profile's active stores that the operator
 * enables. It then runs the session on the calling thread. complete copies the outcome onto the
 * profile's stores and clears syncEngine. It reads HostActivity's status, so it must follow the
 * session that set it.
 */
package app.sync;

import android.content.ContextWrapper;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The sync client: holds the codec, transport, device info, item stores, progress holder and
 * abort checker that a sync session and the stores use. The last one built is instance.
 */
public final class SyncMLClient {

    /**
     * Set by every constructor and never cleared here; hasContactsChanged builds one when none
     * exists.
     */
    public static SyncMLClient instance;

    public PhotoDecoder base64Encoder;
    public HttpTransport transport;
    public NetworkUtils deviceInfo;
    public HelperHolder stores;
    /**
     * Progress: the stores tick it once for each server item they apply.
     */
    public SyncProgress progressListener;
    public AbortChecker abortChecker;
    public ContextWrapper context;
    /**
     * The session that runs, from execute until complete.
     */
    public SyncSession syncEngine;
    /**
     * Kept by execute so that complete can record whether the pass was a restore.
     */
    private boolean restore;
    /**
     * Built during construction before the constructor body runs, so the collaborator fields are
     * still null when SyncStats receives this client.
     */
    public SyncStats progressState = new SyncStats(this);

    public SyncMLClient(PhotoDecoder base64Encoder, HttpTransport transport, NetworkUtils deviceInfo,
            HelperHolder stores, SyncProgress progressListener, AbortChecker abortChecker, ContextWrapper context) {
        this.base64Encoder = base64Encoder;
        this.transport = transport;
        this.deviceInfo = deviceInfo;
        this.stores = stores;
        this.progressListener = progressListener;
        this.abortChecker = abortChecker;
        this.context = context;
        instance = this;
    }

    /**
     * Runs one session over the active data stores of the "Default" profile that the operator
     * offers. With none, the status is 11 and nothing is sent. The session's own result goes to
     * HostActivity's status.
     */
    public final void execute(boolean restore, ContextWrapper ctx, int syncSource, int overrideMode) {
        SyncSessionImpl session = new SyncSessionImpl(abortChecker, ctx, restore, syncSource, overrideMode);
        // Set before any check, so it stays set even when no store qualifies and complete then
        // finds an empty list.
        syncEngine = session;
        session.setTransport(transport);
        session.codec = base64Encoder;
        session.deviceInfo = deviceInfo;
        session.itemStores = stores;
        session.progressListener = progressListener;
        this.restore = restore;

        ConfigValue profile = (ConfigValue) ConfigRegistry.getInstance(ctx).profiles.get("Default");
        // The item list is a Hashtable keyed by data type, as complete's lookups show, so stores
        // are visited in no fixed order.
        for (Enumeration e = profile.getDataStoreItemList().elements(); e.hasMoreElements(); ) {
            SyncItem item = (SyncItem) e.nextElement();
            // A store must be switched on locally and enabled by the operator. If either is off,
            // the store is left out of the session and of its last-sync record.
            if (item.isActive() && RemoteConfig.isFeatureEnabled(item.getDataType())) {
                session.pendingItems.addElement(SyncSource.create(item, ctx));
            }
        }
        if (session.pendingItems.isEmpty()) {
            HostActivity.setSyncStatus(11);
            return;
        }
        // pendingCount is fixed from the stores added above before run starts.
        session.pendingCount = session.pendingItems.size();
        // The start time is stamped only when a session really runs.
        profile.setSyncStart(new Date());
        session.run();
        // cleanUp follows run on the same thread; syncEngine stays set for complete.
        session.cleanUp();
    }

    /**
     * Records the result of the pass on the profile: which stores took part and their status,
     * and on success the end time and whether it was a restore (13 when an item failed). The
     * stores a restore changed get back the state that RestoreActivity saved before it.
     */
    public final void complete(ConfigValue profile) {
        int status = HostActivity.getSyncStatus();
        Date now = new Date();
        if (syncEngine != null) {
            for (Enumeration e = syncEngine.pendingItems.elements(); e.hasMoreElements(); ) {
                SyncItem source = ((SyncSource) e.nextElement()).source;
                // Only a clean 0 is changed: a failure count on any store turns it into 13, and
                // other statuses stay as they are. Example: status 0 with a contacts clientFailed
                // of 2 gives 13.
                if (status == 0 && (source.getServerFailed() > 0 || source.getClientFailed() > 0)) {
                    status = 13;
                    HostActivity.setSyncStatus(status);
                }
            }
        }
        for (Enumeration e = profile.getDataStoreItemList().elements(); e.hasMoreElements(); ) {
            SyncItem item = (SyncItem) e.nextElement();
            boolean included = false;
            if (syncEngine != null) {
                for (Enumeration s = syncEngine.pendingItems.elements(); s.hasMoreElements(); ) {
                    // Compares by identity: a store counts as included only if the session held
                    // this very object.
                    included |= ((SyncSource) s.nextElement()).source == item;
                }
            }
            // Every store's flag is rewritten, so a store left out of this pass loses an earlier
            // true while keeping its old status and date.
            item.setIncludedInLastSync(included);
            if (included) {
                item.setLastSyncStatus(status);
                item.setLastSyncDate(now.getTime());
            }
        }
        // Only 0 or 13 moves the end time and the restore flag; any other status leaves the
        // previous values.
        if (status == 0 || status == 13) {
            profile.setSyncEnd(now);
            profile.setRefresh(restore);
        }

        String saved = (String) profile.getValue("DataStoreOriginalState");
        if (saved != null && saved.length() > 0) {
            Hashtable items = profile.getDataStoreItemList();
            // "type#autoSync#maxItems^" for each store
            String[] states = StringHelper.split(saved, '^', 0);
            for (int i = 0; i < states.length; i++) {
                String[] state = StringHelper.split(states[i], '#', 0);
                // Types with no store in the profile are skipped. An entry with a non-numeric type
                // or fewer than three fields throws here.
                SyncItem item = (SyncItem) items.get(Integer.valueOf(state[0]));
                if (item != null) {
                    item.setActive(Boolean.parseBoolean(state[1]));
                    item.setSyncType(Integer.parseInt(state[2]));
                }
            }
            // Cleared after use, so the saved state is restored only once.
            profile.putValue("DataStoreOriginalState", "");
        }
        // Dropping the session ends the pass; a second complete without execute finds no store
        // included.
        syncEngine = null;
    }
}
