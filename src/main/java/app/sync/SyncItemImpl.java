package app.sync;

/**
 * Plain holder for one sync item's settings. Each getter returns the field that its matching
 * setter writes.
 */
public class SyncItemImpl
        implements SyncItem
{
    private int addedCount;
    private int updatedCount;
    private int deletedCount;
    private int totalCount;
    private int pendingCount;
    private int failedCount;
    private int skippedCount;
    private int processedCount;
    private int conflictCount;
    private String serverId;
    private String clientId;
    private String sessionKey;
    private String displayName;
    private String lastError;
    private boolean fullSync;
    private String sessionToken;
    private String serverVersion;
    /**
     * The session id reads as -1 until setSessionId is called.
     */
    private int type = -1;
    private int status;

    private boolean active = false;

    private boolean cancelled;
    private long timestamp;
    private int retryCount;
    private int state;

    @Override
    public final String getServerName()
    {
        return serverId;
    }

    @Override
    public final String getFolderName()
    {
        return sessionKey;
    }

    @Override
    public final String getDisplayName()
    {
        return displayName;
    }

    @Override
    public final String getContentType()
    {
        return clientId;
    }

    @Override
    public final void reset()
    {
        // Zeroes the fields behind change count, conflict policy, retry count, version, last sync
        // state, sync mode, error code and timeout, and also conflictCount.
        addedCount = 0;
        updatedCount = 0;
        deletedCount = 0;
        totalCount = 0;
        pendingCount = 0;
        failedCount = 0;
        skippedCount = 0;
        processedCount = 0;
        conflictCount = 0;
        // Also steps the max-items value back: 201 becomes 200 and 203 becomes 202. All other
        // values are kept.
        if(state == 201)
            state = 200;
        if(state == 203)
            state = 202;
    }

    @Override
    public final void setProfileType(int type)
    {
        status = type;
    }

    @Override
    public final int getProfileType()
    {
        return status;
    }

    @Override
    public final void setCredentials(String credentials)
    {
        sessionToken = credentials;
    }

    @Override
    public final String getCredentials()
    {
        return sessionToken;
    }

    @Override
    public final void setAccount(String account)
    {
        serverVersion = account;
    }

    @Override
    public final String getAccount()
    {
        return serverVersion;
    }

    @Override
    public final void setSessionId(int i)
    {
        type = i;
    }

    @Override
    public final int getSessionId()
    {
        return type;
    }

    @Override
    public final void setAutoSync(boolean autoSync)
    {
        cancelled = autoSync;
    }

    @Override
    public final boolean isAutoSync()
    {
        return cancelled;
    }

    @Override
    public final void setWifiOnly(boolean b)
    {
        fullSync = b;
    }

    @Override
    public final boolean isWifiOnly() {
        return fullSync;
    }

    @Override
    public final void setSyncUrl(String syncUrl)
    {
        lastError = syncUrl;
    }

    @Override
    public final String getSyncUrl()
    {
        return lastError;
    }

    @Override
    public final void setServerName(String s)
    {
        serverId = s;
    }

    @Override
    public final void setContentType(String s)
    {
        clientId = s;
    }

    @Override
    public final void setFolderName(String s)
    {
        sessionKey = s;
    }

    @Override
    public final void setDisplayName(String s)
    {
        displayName = s;
    }

    @Override
    public final int getTimeout()
    {
        return processedCount;
    }

    @Override
    public final void setTimeout(int timeout)
    {
        processedCount = timeout;
    }

    @Override
    public final int getChangeCount()
    {
        return addedCount;
    }

    @Override
    public final void setChangeCount(int i)
    {
        addedCount = i;
    }

    @Override
    public final int getConflictPolicy()
    {
        return updatedCount;
    }

    @Override
    public final void setConflictPolicy(int i)
    {
        updatedCount = i;
    }

    @Override
    public final int getRetryCount()
    {
        return deletedCount;
    }

    @Override
    public final void setRetryCount(int retryCount)
    {
        deletedCount = retryCount;
    }

    @Override
    public final int getErrorCode()
    {
        return skippedCount;
    }

    @Override
    public final void setErrorCode(int i)
    {
        skippedCount = i;
    }

    @Override
    public final int getVersion()
    {
        return totalCount;
    }

    @Override
    public final void setVersion(int i)
    {
        totalCount = i;
    }

    @Override
    public final int getLastSyncState()
    {
        return pendingCount;
    }

    @Override
    public final void setLastSyncState(int i)
    {
        pendingCount = i;
    }

    @Override
    public final int getSyncMode()
    {
        return failedCount;
    }

    @Override
    public final void setSyncMode(int i)
    {
        failedCount = i;
    }

    @Override
    public final int getMaxItems()
    {
        return state;
    }

    /**
     * reset() later remaps this value when it is 201 or 203.
     */
    @Override
    public final void setMaxItems(int i)
    {
        state = i;
    }

    @Override
    public final void setPriority(int priority)
    {
        retryCount = priority;
    }

    @Override
    public final int getPriority()
    {
        return retryCount;
    }

    @Override
    public final long getLastModified()
    {
        return timestamp;
    }

    @Override
    public final void setLastModified(long l)
    {
        timestamp = l;
    }


}
