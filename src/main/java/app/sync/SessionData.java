package app.sync;

import android.content.Context;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Only times, ids, token, revision and attributes hold state. The other members ignore their input
 * or return fixed null, 0, false or -1.
 */
@Deprecated
public class SessionData implements ConfigValue
{
	
	/**
	 * -1 marks a time that was never set.
	 */
	private long startTime = -1;
	private long endTime = -1;
	private String revision = "0";
	private Hashtable attributes;

	private String sessionId;

	private String accountId;

	private String clientId;
	
	private String authToken;

	private long duration;
	public SessionData()
	{		
		attributes = new Hashtable();
	}
	
	@Override
	public final String getAuthToken()
	{
		return authToken;
	}
	
	@Override
	public final void setAuthToken(String authToken)
	{
		this.authToken = authToken;
	}
	
	@Override
	public final Hashtable getAttributes()
	{
		return attributes;
	}
	
	@Override
	public final void setAttributes(Hashtable attrs)
	{
		attributes = attrs;
	}
	
	@Override
	public final void setStartTime(Date stime)
	{
		// A null Date throws NullPointerException.
		startTime = stime.getTime();
	}
	
	@Override
	public final Date getEndTime()
	{
		if(endTime !=  -1)
			return new Date(endTime);
		return null;
	}
	
	@Override
	public final void setEndTime(Date etime)
	{
		endTime = etime.getTime();
		// Duration is set only if a start time is known. For example, start 1000 and end 4000 give
		// 3000. Setting the start afterwards does not update it.
		if(startTime != -1)
			duration = endTime - startTime;
	}
	
	@Override
	public final void setSessionId(String id)
	{
		sessionId = id;
	}
	
	@Override
	public final void setAccountId(String id)
	{
		accountId = id;
	}
	
	@Override
	public final String getSessionId()
	{
		return sessionId;
	}
	
	@Override
	public final String getAccountId()
	{
		return accountId;
	}
	
	@Override
	public final String getClientId()
	{
		return clientId;
	}
	
	@Override
	public final void setClientId(String id)
	{
		clientId = id;
	}
	
	@Override
	public final void applyLevel(int level)
	{
		// Every attribute value must be a SyncItem, or the cast throws ClassCastException.
		Enumeration items = attributes.elements();
		while(items.hasMoreElements())
		{
			SyncItem syncItem = (SyncItem)items.nextElement();
			// Auto-sync items take the level as their max items. The exception is profile type 2
			// items whose max is already 203, which keep it.
			if(syncItem.isAutoSync())
				if(syncItem.getProfileType() != 2|| ((syncItem.getProfileType() == 2) && (syncItem.getMaxItems() != 203)))
					syncItem.setMaxItems(level);
		}
	}

	@Override
	public final void setRevision(String revisionNo)
	{
		this.revision = revisionNo;
	}

	@Override
	public final String getNextRevision()
	{
		// The revision must parse as an int, e.g. "41" gives "42". After resetRevision it is "",
		// and this throws NumberFormatException.
		int rn = Integer.parseInt(this.revision) + 1;
		return Integer.toString(rn);
	}

	@Override
	public final void setState(int state)
	{

	}

	@Override
	public final void resetRevision(Context context)
	{
		revision = "";
	}

	@Override
	public final void reset()
	{

	}

	@Override
	public final void setCategory(String cat)
	{

	}

	
	@Override
	public final void attachContext(Context ctx, String pid)
	{
		
	}

	
	@Override
	public final String getCategory()
	{
		return null;
	}

	
	@Override
	public final int getFlags()
	{
		return 0;
	}

	
	@Override
	public final String getNote()
	{
		return null;
	}

	
	@Override
	public final Object getOption(String option)
	{
		return null;
	}

	
	@Override
	public final int getCount()
	{
		return 0;
	}

	
	@Override
	public final String getReferrer()
	{
		return null;
	}

	@Override
	public final void setEnabled(boolean enabled)
	{

	}

	
	@Override
	public final Hashtable getErrors()
	{
		return null;
	}

	
	@Override
	public final String getTitle()
	{
		return null;
	}

	
	@Override
	public final String getCampaign()
	{
		return null;
	}

	
	@Override
	public final void setTag(String tag)
	{

	}

	
	@Override
	public final int getPriority()
	{
		return 0;
	}

	
	@Override
	public final int getMode()
	{
		return 0;
	}

	
	@Override
	public final int getInterval()
	{
		return 0;
	}

	
	@Override
	public final void setFlags(int flags)
	{

	}

	
	@Override
	public final boolean isSecure()
	{
		return false;
	}

	
	@Override
	public final int getLimit()
	{
		return 0;
	}

	
	@Override
	public final void setMode(int mode)
	{

	}

	
	@Override
	public final void setLimit(int limit)
	{

	}

	
	@Override
	public final void setPriority(int priority)
	{

	}

	
	@Override
	public final void putMeta(String key, String value)
	{

	}

	
	@Override
	public final void setLabel(String label)
	{

	}

	
	@Override
	public final Hashtable<String, Integer> getCounters()
	{
		return null;
	}

	
	@Override
	public final String getDeviceId(Context ctx)
	{
		return null;
	}

	
	@Override
	public final int getRetryCount()
	{
		return -1;
	}

	
	@Override
	public final boolean hasPendingDispatch()
	{
		boolean possibleDispatches = false;
		Enumeration elements = this.attributes.elements();
		boolean isEnabledInConfig;
		RemoteConfig config;
		int profileType;
		// Stops at the first auto-sync item of profile type 1, 2 or 4 that is enabled on the
		// server. Config is fetched for each item, and a null config counts as disabled.
		while(elements.hasMoreElements() && !possibleDispatches)
		{
			SyncItem syncItem = (SyncItem)elements.nextElement();
			isEnabledInConfig = false;
			profileType = syncItem.getProfileType();
			config = (RemoteConfig)AccountHolder.getConfig();
			if(config != null && config.isEnabledInServer(SyncFlags.flags.get(new Integer(profileType))))
				isEnabledInConfig = true;
			if(isEnabledInConfig && syncItem.isAutoSync())
				if(syncItem.getProfileType() == 1 ||
						syncItem.getProfileType() == 2 ||
						syncItem.getProfileType() == 4)
					possibleDispatches = true;
		}
		return possibleDispatches;
	}
}
