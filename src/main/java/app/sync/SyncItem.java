/*
 * Getter and setter pairs over one store's state: its data type, MIME type, and client and server
 * database; login and password; sync type and anchors. They also cover whether it is active and
 * took part in the last sync, and that sync's status, date and added, updated, deleted and failed
 * counts on each side. SyncMLClient.complete writes the last-sync fields after each session, and
 * writes back the active flag and sync type when a saved state is restored.
 */
package app.sync;

/**
 * The settings and last-sync counters of one data store (contacts, calendar, tasks) in a profile.
 */
public interface SyncItem {
    String getClientDb();
    String getLastAnchor();
    String getNextAnchor();
    String getServerDb();
    void reset();
    void setDataType(int type);
    int getDataType();
    void setLogin(String s);
    String getLogin();
    void setPassword(String s);
    String getPassword();
    void setLastSyncStatus(int i);
    int getLastSyncStatus();
    void setActive(boolean b);
    boolean isActive();
    void setIncludedInLastSync(boolean b);
    boolean wasIncludedInLastSync();
    void setMimeType(String s);
    String getMimeType();
    void setClientDb(String s);
    void setServerDb(String s);
    void setLastAnchor(String s);
    void setNextAnchor(String s);
    int getServerFailed();
    void setServerFailed(int i);
    int getServerAdded();
    void setServerAdded(int i);
    int getServerUpdated();
    void setServerUpdated(int i);
    int getClientFailed();
    void setClientFailed(int i);
    int getServerDeleted();
    void setServerDeleted(int i);
    int getClientAdded();
    void setClientAdded(int i);
    int getClientUpdated();
    void setClientUpdated(int i);
    int getClientDeleted();
    void setClientDeleted(int i);
    int getSyncType();
    void setSyncType(int i);
    void setServerState(int i);
    int getServerState();
    long getLastSyncDate();
    void setLastSyncDate(long l);
}
