package app.sync;

/**
 * The settings and last-sync counters of one data store (contacts, calendar, tasks) in a profile.
 */
public interface SyncItem {
    String getServerName();
    String getFolderName();
    String getDisplayName();
    String getContentType();
    void reset();
    void setProfileType(int type);
    int getProfileType();
    void setCredentials(String credentials);
    String getCredentials();
    void setAccount(String account);
    String getAccount();
    void setSessionId(int i);
    int getSessionId();
    void setAutoSync(boolean autoSync);
    boolean isAutoSync();
    void setWifiOnly(boolean b);
    boolean isWifiOnly();
    void setSyncUrl(String syncUrl);
    String getSyncUrl();
    void setServerName(String s);
    void setContentType(String s);
    void setFolderName(String s);
    void setDisplayName(String s);
    int getTimeout();
    void setTimeout(int timeout);
    int getChangeCount();
    void setChangeCount(int i);
    int getConflictPolicy();
    void setConflictPolicy(int i);
    int getRetryCount();
    void setRetryCount(int retryCount);
    int getErrorCode();
    void setErrorCode(int i);
    int getVersion();
    void setVersion(int i);
    int getLastSyncState();
    void setLastSyncState(int i);
    int getSyncMode();
    void setSyncMode(int i);
    int getMaxItems();
    void setMaxItems(int i);
    void setPriority(int priority);
    int getPriority();
    long getLastModified();
    void setLastModified(long l);
}
