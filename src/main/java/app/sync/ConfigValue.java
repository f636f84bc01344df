/*
 * Read-write view of one sync profile: server address and credentials, sync type and progress,
 * per-type database names, free-form settings by key, and flags such as auto sync, message backup
 * and refresh. CosButtonListener reads the profile stored under "Default" in ConfigRegistry
 * through this type.
 */
package app.sync;

import android.content.Context;

import java.util.Date;
import java.util.Hashtable;

/**
 * A sync profile: its settings, keyed by name, and its data-store items (SyncItem) by data type.
 */
public interface ConfigValue {
    String getProfileName();
    void setProfileName(String name);
    Hashtable getDataStoreItemList();
    void setDataStoreItemList(Hashtable items);
    void setSyncStart(Date date);
    Date getSyncEnd();
    void setSyncEnd(Date date);
    void setBaseUrl(String baseUrl);
    void setLogin(String login);
    String getBaseUrl();
    String getLogin();
    String getPassword();
    void setPassword(String password);
    void setSyncType(int syncType);
    int getSyncType();
    void setSessionId(String sessionId);
    String nextSessionId();
    void setCurrentAction(int currentAction);
    int getCurrentAction();
    String getAppointmentDbName();
    String getContactDbName();
    String getEmailDbName();
    String getTaskDbName();
    /**
     * getValue returns Object while putValue takes a String, so callers cast what they read.
     */
    Object getValue(String key);
    void putValue(String key, String value);
    Hashtable getStoreTable();
    int getCurrentDataType();
    void clearCurrentDataType();
    void setCurrentDataType(int currentDataType);
    void setMessageBackup(int messageBackup);
    void setAutoSync(int autoSync);
    int getAutoSync();
    void setNdrFlag(int ndrFlag);
    int getNdrFlag();
    int getMessageBackup();
    void setAccountsList(String accountsList);
    /**
     * Set from one String but read as a map from name to Integer, so the two calls do not
     * round-trip the same type.
     */
    Hashtable<String, Integer> getAccountsList();
    void setPhoneAccount(String phoneAccount);
    String getPhoneAccount();
    void setMaxObjSize(String maxObjSize);
    int getMaxObjSize();
    boolean hasPendingItems();
    /**
     * The HTTPS session id calls are the only accessors that need a Context.
     */
    void setHttpsSid(Context context, String sid);
    void clearHttpsSid(Context context);
    String getHttpsSid(Context context);
    void setRefresh(boolean refresh);
    boolean isRefresh();
}
