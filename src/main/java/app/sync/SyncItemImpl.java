/*
 * A mutable record of one data store's sync setup and the results of its last run: database names,
 * anchors, credentials, MIME type, status flags, sync type and per-side counters. Every accessor
 * reads or writes one field directly. The only method with logic is reset, which clears the run
 * counters and steps certain sync types back.
 */
package app.sync;

public class SyncItemImpl
        implements SyncItem
{
    /**
     * Per-run result counters for the server side and the client side, all zero until set; reset
     * puts them back to zero.
     */
    private int serverAdded;
    private int serverUpdated;
    private int clientFailed;
    private int clientAdded;
    private int clientUpdated;
    private int clientDeleted;
    private int serverDeleted;
    private int serverFailed;
    /**
     * Set only by reset, which puts it to zero; no accessor reads it.
     */
    private int conflictCount;
    /**
     * Names of the matching client and server databases.
     */
    private String clientDb;
    private String serverDb;
    /**
     * Anchor strings for the last and the next sync, stored as given.
     */
    private String lastAnchor;
    private String nextAnchor;
    private String mimeType;
    private boolean includedInLastSync;
    /**
     * Credentials for this item, held as plain strings in memory.
     */
    private String login;
    private String password;
    /**
     * The last sync status reads as -1 until setLastSyncStatus is called.
     */
    private int lastSyncStatus = -1;
    private int dataType;

    private boolean active = false;

    /**
     * Backs setActive and isActive, and starts as false.
     */
    private boolean enabled;
    /**
     * Stored as a long exactly as the caller passes it.
     */
    private long lastSyncDate;
    private int serverState;
    /**
     * The sync type is also changed by reset, which turns 201 into 200 and 203 into 202.
     */
    private int syncType;

    @Override
    public final String getClientDb()
    {
        return clientDb;
    }

    @Override
    public final String getLastAnchor()
    {
        return lastAnchor;
    }

    @Override
    public final String getNextAnchor()
    {
        return nextAnchor;
    }

    @Override
    public final String getServerDb()
    {
        return serverDb;
    }

    @Override
    public final void reset()
    {
        // Zeroes the eight server and client counters, and also conflictCount.
        serverAdded = 0;
        serverUpdated = 0;
        clientFailed = 0;
        clientAdded = 0;
        clientUpdated = 0;
        clientDeleted = 0;
        serverDeleted = 0;
        serverFailed = 0;
        conflictCount = 0;
        // Also steps the sync type back: 201 becomes 200 and 203 becomes 202. All other
        // values are kept.
        if(syncType == 201)
            syncType = 200;
        if(syncType == 203)
            syncType = 202;
    }

    @Override
    public final void setDataType(int type)
    {
        dataType = type;
    }

    @Override
    public final int getDataType()
    {
        return dataType;
    }

    @Override
    public final void setLogin(String s)
    {
        login = s;
    }

    @Override
    public final String getLogin()
    {
        return login;
    }

    @Override
    public final void setPassword(String s)
    {
        password = s;
    }

    @Override
    public final String getPassword()
    {
        return password;
    }

    @Override
    public final void setLastSyncStatus(int i)
    {
        lastSyncStatus = i;
    }

    @Override
    public final int getLastSyncStatus()
    {
        return lastSyncStatus;
    }

    /**
     * Writes the enabled field, which isActive then returns.
     */
    @Override
    public final void setActive(boolean b)
    {
        enabled = b;
    }

    @Override
    public final boolean isActive()
    {
        return enabled;
    }

    /**
     * Records whether this item took part in the last sync run.
     */
    @Override
    public final void setIncludedInLastSync(boolean b)
    {
        includedInLastSync = b;
    }

    @Override
    public final boolean wasIncludedInLastSync() {
        return includedInLastSync;
    }

    @Override
    public final void setMimeType(String s)
    {
        mimeType = s;
    }

    @Override
    public final String getMimeType()
    {
        return mimeType;
    }

    @Override
    public final void setClientDb(String s)
    {
        clientDb = s;
    }

    @Override
    public final void setServerDb(String s)
    {
        serverDb = s;
    }

    @Override
    public final void setLastAnchor(String s)
    {
        lastAnchor = s;
    }

    @Override
    public final void setNextAnchor(String s)
    {
        nextAnchor = s;
    }

    @Override
    public final int getServerFailed()
    {
        return serverFailed;
    }

    @Override
    public final void setServerFailed(int i)
    {
        serverFailed = i;
    }

    @Override
    public final int getServerAdded()
    {
        return serverAdded;
    }

    @Override
    public final void setServerAdded(int i)
    {
        serverAdded = i;
    }

    @Override
    public final int getServerUpdated()
    {
        return serverUpdated;
    }

    @Override
    public final void setServerUpdated(int i)
    {
        serverUpdated = i;
    }

    @Override
    public final int getClientFailed()
    {
        return clientFailed;
    }

    @Override
    public final void setClientFailed(int i)
    {
        clientFailed = i;
    }

    @Override
    public final int getServerDeleted()
    {
        return serverDeleted;
    }

    @Override
    public final void setServerDeleted(int i)
    {
        serverDeleted = i;
    }

    @Override
    public final int getClientAdded()
    {
        return clientAdded;
    }

    @Override
    public final void setClientAdded(int i)
    {
        clientAdded = i;
    }

    @Override
    public final int getClientUpdated()
    {
        return clientUpdated;
    }

    @Override
    public final void setClientUpdated(int i)
    {
        clientUpdated = i;
    }

    @Override
    public final int getClientDeleted()
    {
        return clientDeleted;
    }

    @Override
    public final void setClientDeleted(int i)
    {
        clientDeleted = i;
    }

    @Override
    public final int getSyncType()
    {
        return syncType;
    }

    @Override
    public final void setSyncType(int i)
    {
        syncType = i;
    }

    @Override
    public final void setServerState(int i)
    {
        serverState = i;
    }

    @Override
    public final int getServerState()
    {
        return serverState;
    }

    @Override
    public final long getLastSyncDate()
    {
        return lastSyncDate;
    }

    @Override
    public final void setLastSyncDate(long l)
    {
        lastSyncDate = l;
    }


}
