/*
 * Holds one sync session's settings for the ConfigValue interface: connection details, the session
 * id counter, the table of sync items and the sync start and end times. Start and end are stored
 * as epoch milliseconds, with -1 meaning unset, and setting the end after the start also records
 * the duration. setSyncType and hasPendingItems walk the item table, which must hold only SyncItem
 * values or their casts throw.
 */
package app.sync;

import android.content.Context;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Only the times, base URL, login, password, profile name, session id and items hold state. The
 * other members ignore their input or return fixed null, 0, false or -1.
 */
@Deprecated
public class SessionData implements ConfigValue
{
	
	/**
	 * -1 marks an unset time; getSyncEnd maps it to null, and setSyncEnd skips the duration while
	 * the start is still -1.
	 */
	private long startTime = -1;
	private long endTime = -1;
	private String sessionId = "0";
	/**
	 * Keyed table of SyncItem values. setDataStoreItemList replaces it as a whole, and
	 * getDataStoreItemList returns this same reference, so callers share one table.
	 */
	private Hashtable dataStoreItems;

	private String baseUrl;

	private String login;

	private String password;
	
	private String profileName;

	/**
	 * End minus start in milliseconds; for example, a start of 1000 and an end of 4500 give 3500.
	 * It is written only by setSyncEnd and stays 0 until both times have been set.
	 */
	private long duration;
	public SessionData()
	{		
		dataStoreItems = new Hashtable();
	}
	
	@Override
	public final String getProfileName()
	{
		return profileName;
	}
	
	@Override
	public final void setProfileName(String profileName)
	{
		this.profileName = profileName;
	}
	
	@Override
	public final Hashtable getDataStoreItemList()
	{
		return dataStoreItems;
	}
	
	@Override
	public final void setDataStoreItemList(Hashtable attrs)
	{
		// Takes the caller's table without copying it. A null table makes setSyncType and
		// hasPendingItems throw when they ask it for its elements.
		dataStoreItems = attrs;
	}
	
	@Override
	public final void setSyncStart(Date stime)
	{
		// A null stime throws here. The start must be set before setSyncEnd for a duration to be
		// recorded.
		startTime = stime.getTime();
	}
	
	@Override
	public final Date getSyncEnd()
	{
		// Builds a new Date on each call, so changing the returned Date leaves the stored end as
		// it was.
		if(endTime !=  -1)
			return new Date(endTime);
		return null;
	}
	
	@Override
	public final void setSyncEnd(Date etime)
	{
		endTime = etime.getTime();
		// While the start is still -1 the duration keeps its old value rather than being computed
		// from the sentinel.
		if(startTime != -1)
			duration = endTime - startTime;
	}
	
	@Override
	public final void setBaseUrl(String url)
	{
		baseUrl = url;
	}
	
	@Override
	public final void setLogin(String login)
	{
		this.login = login;
	}
	
	@Override
	public final String getBaseUrl()
	{
		return baseUrl;
	}
	
	@Override
	public final String getLogin()
	{
		return login;
	}
	
	@Override
	public final String getPassword()
	{
		return password;
	}
	
	@Override
	public final void setPassword(String password)
	{
		this.password = password;
	}
	
	@Override
	public final void setSyncType(int level)
	{
		// Changes the items in place, so the new level shows through every holder of the same
		// table.
		Enumeration items = dataStoreItems.elements();
		while(items.hasMoreElements())
		{
			SyncItem syncItem = (SyncItem)items.nextElement();
			// Active items take the level as their sync type. The exception is data type 2
			// items whose sync type is already 203, which keep it.
			if(syncItem.isActive())
				if(syncItem.getDataType() != 2|| ((syncItem.getDataType() == 2) && (syncItem.getSyncType() != 203)))
					syncItem.setSyncType(level);
		}
	}

	@Override
	public final void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	@Override
	public final String nextSessionId()
	{
		// The session id must parse as an int, e.g. "41" gives "42". clearHttpsSid sets it back to
		// "0", so the next is "1".
		int rn = Integer.parseInt(this.sessionId) + 1;
		return Integer.toString(rn);
	}

	@Override
	public final void setCurrentAction(int state)
	{

	}

	@Override
	public final void clearHttpsSid(Context context)
	{
		// Only the session id is reset, and the context is not used.
		sessionId = "0";
	}

	@Override
	public final void clearCurrentDataType()
	{

	}

	@Override
	public final void setPhoneAccount(String cat)
	{

	}

	
	@Override
	public final void setHttpsSid(Context ctx, String pid)
	{
		
	}

	
	@Override
	public final String getPhoneAccount()
	{
		return null;
	}

	
	@Override
	public final int getCurrentDataType()
	{
		return 0;
	}

	
	@Override
	public final String getAppointmentDbName()
	{
		return null;
	}

	
	@Override
	public final Object getValue(String option)
	{
		return null;
	}

	
	@Override
	public final int getSyncType()
	{
		return 0;
	}

	
	@Override
	public final String getContactDbName()
	{
		return null;
	}

	@Override
	public final void setRefresh(boolean enabled)
	{

	}

	
	@Override
	public final Hashtable getStoreTable()
	{
		return null;
	}

	
	@Override
	public final String getEmailDbName()
	{
		return null;
	}

	
	@Override
	public final String getTaskDbName()
	{
		return null;
	}

	
	@Override
	public final void setAccountsList(String tag)
	{

	}

	
	@Override
	public final int getAutoSync()
	{
		return 0;
	}

	
	@Override
	public final int getNdrFlag()
	{
		return 0;
	}

	
	@Override
	public final int getCurrentAction()
	{
		return 0;
	}

	
	@Override
	public final void setCurrentDataType(int flags)
	{

	}

	
	@Override
	public final boolean isRefresh()
	{
		return false;
	}

	
	@Override
	public final int getMessageBackup()
	{
		return 0;
	}

	
	@Override
	public final void setNdrFlag(int mode)
	{

	}

	
	@Override
	public final void setMessageBackup(int limit)
	{

	}

	
	@Override
	public final void setAutoSync(int priority)
	{

	}

	
	@Override
	public final void putValue(String key, String value)
	{

	}

	
	@Override
	public final void setMaxObjSize(String label)
	{

	}

	
	@Override
	public final Hashtable<String, Integer> getAccountsList()
	{
		return null;
	}

	
	@Override
	public final String getHttpsSid(Context ctx)
	{
		return null;
	}

	
	@Override
	public final int getMaxObjSize()
	{
		return -1;
	}

	
	@Override
	public final boolean hasPendingItems()
	{
		boolean possibleDispatches = false;
		Enumeration elements = this.dataStoreItems.elements();
		boolean isEnabledInConfig;
		RemoteConfig config;
		int profileType;
		// Stops at the first active item of data type 1, 2 or 4 that is enabled on the
		// server. Config is fetched for each item, and a null config counts as disabled.
		while(elements.hasMoreElements() && !possibleDispatches)
		{
			SyncItem syncItem = (SyncItem)elements.nextElement();
			isEnabledInConfig = false;
			profileType = syncItem.getDataType();
			config = AccountHolder.getConfig();
			// The data type, boxed, is the key into SyncFlags.flags, and the value found there is
			// what isEnabledInServer checks.
			if(config != null && config.isEnabledInServer(SyncFlags.flags.get(new Integer(profileType))))
				isEnabledInConfig = true;
			if(isEnabledInConfig && syncItem.isActive())
				if(syncItem.getDataType() == 1 ||
						syncItem.getDataType() == 2 ||
						syncItem.getDataType() == 4)
					possibleDispatches = true;
		}
		// False for an empty table or when no item qualifies.
		return possibleDispatches;
	}
}
