/*
 * Keeps one sync profile's settings in a Hashtable under string keys. Numbers, booleans and
 * timestamps go in as decimal strings and come back out through parsing, with a default when a key
 * is absent. Under dataStoreItemList sits a nested table of SyncItem values, which hasPendingItems
 * scans. The HTTPS session id is not kept in the table but in a preferences object that is built
 * by reflection and opened under the name "O3SISPrefs".
 */
package app.sync;

import android.content.Context;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class SyncProfile
        implements ConfigValue
{

    public SyncProfile()
    {
        // The constructor puts in an empty item table at once, so getDataStoreItemList and
        // hasPendingItems find a table and not null.
        store = new Hashtable();
        Hashtable hashtable = new Hashtable();
        store.put("dataStoreItemList", hashtable);
    }

    @Override
    public final String getProfileName()
    {
        return (String)store.get("profileName");
    }

    @Override
    public final void setProfileName(String s)
    {
        store.put("profileName", s);
    }

    @Override
    public final Hashtable getDataStoreItemList()
    {
        return (Hashtable)store.get("dataStoreItemList");
    }

    @Override
    public final void setDataStoreItemList(Hashtable hashtable)
    {
        store.put("dataStoreItemList", hashtable);
    }

    @Override
    public final void setSyncStart(Date date)
    {
        // Stores the time as epoch milliseconds in decimal form; a null date throws
        // NullPointerException. setSyncEnd reads this value, so the start has to be set before the
        // end for a duration to be recorded.
        store.put("syncStart", (new Long(date.getTime())).toString());
    }

    @Override
    public final Date getSyncEnd()
    {
        String s = (String)store.get("syncEnd");
        if(s == null)
            return null;
        // A stored -1 counts as no date, so this method returns null both for a missing key and
        // for -1.
        long l = (new Long(Long.parseLong(s))).longValue();
        Long long1;
        if(l != -1L)
            long1 = new Long(l);
        else
            long1 = null;
        if(long1 != null)
            return new Date(long1.longValue());
        else
            return null;
    }

    @Override
    public final void setSyncEnd(Date date)
    {
        // Always stores the end time; a duration is added only when the end is not -1 and a start
        // is stored that is not -1.
        Long long1 = new Long(date.getTime());
        String s = long1.toString();
        store.put("syncEnd", s);
        Date date1;
        if(long1.longValue() != -1L)
        {
            String s1 = (String)store.get("syncStart");
            Long long2;
            if(s1 != null)
            {
                long l = (new Long(Long.parseLong(s1))).longValue();
                if(l != -1L)
                    long2 = new Long(l);
                else
                    long2 = null;
            } else
            {
                long2 = null;
            }
            if(long2 != null)
                date1 = new Date(long2.longValue());
            else
                date1 = null;
            if(date1 != null && date1.getTime() != -1L)
            {
                // Example: with a start of 1000 and an end of 4500, lastSyncDuration becomes
                // "3500".
                String s2 = (new Long(long1.longValue() - date1.getTime())).toString();
                store.put("lastSyncDuration", s2);
            }
        }
    }

    @Override
    public final void setBaseUrl(String baseUrl)
    {
        store.put("BaseURL", baseUrl);
    }

    @Override
    public final void setLogin(String login)
    {
        store.put("Login", login);
    }

    @Override
    public final String getBaseUrl()
    {
        return (String)store.get("BaseURL");
    }

    @Override
    public final String getLogin()
    {
        return (String)store.get("Login");
    }

    @Override
    public final String getPassword()
    {
        String s = (String)store.get("Password");

        // The fallback is tried only when no password is stored or the stored one is empty.
        if(s == null || s.equals(""))
        {
            boolean flag;
            // When the savePassword key is absent the flag is true, and the method then returns
            // the stored null or empty value.
            if(store.get("savePassword") == null)
                flag = true;
            else
            {
                // Boolean.parseBoolean yields true only for "true" in any case, so any other
                // stored text turns the fallback on.
                Boolean boolean1 = Boolean.parseBoolean((String)store.get("savePassword"));
                if(boolean1 == null)
                    flag = true;
                else
                    flag = boolean1.booleanValue();
            }
            // Fall back to the in-memory value when the password is not saved
            if(!flag)
            {
                // SharedState's instance is created here if it does not exist yet, so the password
                // read that follows does not fail on null.
                if(SharedState.instance == null)
                    SharedState.instance = new SharedState();
                s = SharedState.instance.password;
            }
        }
        return s;
    }

    @Override
    public final void setPassword(String password)
    {
        store.put("Password", password);
    }

    @Override
    public final void setSyncType(int syncType)
    {
        store.put("syncType", String.valueOf(syncType));
    }

    @Override
    public final int getSyncType()
    {
        // An absent key gives 0; a stored value that is not a number throws NumberFormatException.
        String s1 = (String)store.get("syncType");
        Integer integer1;
        if(s1 == null)
            integer1 = new Integer(0);
        else
            integer1 = Integer.valueOf(s1);
        return integer1.intValue();
    }

    @Override
    public final void setSessionId(String sessionId)
    {
        store.put("sessionID", sessionId);
    }

    @Override
    public final String nextSessionId()
    {
        // An absent key counts as "0", so the result is "1". Otherwise the stored value plus one
        // is returned, e.g. "41" gives "42"; text that is not a number throws
        // NumberFormatException.
        String s1 = (String)store.get("sessionID");
        if(s1 == null)
            s1 = "0";
        String s2 = s1;
        if(s2 == null)
            return "0";
        String s3 = (String)store.get("sessionID");
        if(s3 == null)
            s3 = "0";
        return Integer.toString(Integer.parseInt(s3) + 1);
    }

    @Override
    public final void setCurrentAction(int currentAction)
    {
        store.put("currentAction", String.valueOf(currentAction));
    }

    @Override
    public final int getCurrentAction()
    {
        // With the key absent the default action is 1.
        Object obj1 = store.get("currentAction");
        Integer integer2;
        if(obj1 != null)
            integer2 = new Integer(Integer.parseInt((String)obj1));
        else
            integer2 = new Integer(1);
        return integer2.intValue();
    }

    @Override
    public final String getAppointmentDbName()
    {
        // Each of these four getters falls back to a fixed database name when no server name is
        // stored.
        String s1 = (String)store.get("appointmentServerDBName");
        if(s1 == null)
        {
            s1 = "appointments";
        }
        return s1;
    }

    @Override
    public final String getContactDbName()
    {
        String s1 = (String)store.get("contactServerDBName");
        if(s1 == null)
        {
            s1 = "contacts";
        }
        return s1;
    }

    @Override
    public final String getEmailDbName()
    {
        String s1 = (String)store.get("emailServerDBName");
        if(s1 == null)
        {
            s1 = "mail";
        }
        return s1;
    }

    @Override
    public final String getTaskDbName()
    {
        String s1 = (String)store.get("taskServerDBName");
        if(s1 == null)
        {
            s1 = "tasks";
        }
        return s1;
    }

    @Override
    public final Object getValue(String s)
    {
        // store is a public field, so it may have been set to null; here it is replaced with an
        // empty table before the read.
        if(store == null)
        {
            Hashtable hashtable1 = new Hashtable();
            store = hashtable1;
        }
        return store.get(s);
    }

    @Override
    public final void putValue(String key, String value)
    {
        // Unlike getValue, this rebuild also adds an empty item table, which keeps the
        // constructor's rule that the table is always there.
        if(store == null)
        {
            Hashtable hashtable1 = new Hashtable();
            store = hashtable1;
            Hashtable hashtable2 = new Hashtable();
            store.put("dataStoreItemList", hashtable2);
        }
        // A null value is dropped without any change, because a Hashtable does not accept null
        // values.
        if(value == null)
            return;

        store.put(key, value);
    }

    @Override
    public final Hashtable getStoreTable()
    {
        return store;
    }

    @Override
    public final int getCurrentDataType()
    {
        // With the key absent the result is -1, the same value clearCurrentDataType leads to.
        Object obj = store.get("currentDataType");
        int i;
        if(obj != null)
            i = Integer.parseInt((String)obj);
        else
            i = -1;
        return i;
    }

    @Override
    public final void clearCurrentDataType()
    {
        store.remove("currentDataType");
    }

    @Override
    public final void setCurrentDataType(int currentDataType)
    {
        store.put("currentDataType", String.valueOf(currentDataType));
    }

    @Override
    public final void setMessageBackup(int messageBackup)
    {
        store.put("messageBackup", String.valueOf(messageBackup));
    }

    @Override
    public final void setAutoSync(int autoSync)
    {
        store.put("autoSync", String.valueOf(autoSync));
    }

    @Override
    public final int getAutoSync()
    {
        // getAutoSync, getNdrFlag and getMessageBackup each give 0 when their key is absent.
        Object obj = store.get("autoSync");
        int i;
        if(obj != null)
            i = Integer.parseInt((String)obj);
        else
            i = 0;
        return i;
    }

    @Override
    public final void setNdrFlag(int ndrFlag)
    {
        store.put("NDRFlag", String.valueOf(ndrFlag));
    }

    @Override
    public final int getNdrFlag()
    {
        Object obj = store.get("NDRFlag");
        int i;
        if(obj != null)
            i = Integer.parseInt((String)obj);
        else
            i = 0;
        return i;
    }

    @Override
    public final int getMessageBackup()
    {
        Object obj = store.get("messageBackup");
        int i;
        if(obj != null)
            i = Integer.parseInt((String)obj);
        else
            i = 0;
        return i;
    }

    public static boolean isDefaultAccountSet(Context context)
    {
        boolean flag;
        // Reads the profile stored as "Default" in the registry for this context.
        ConfigValue configValue = (ConfigValue) ConfigRegistry.getInstance(context).profiles.get("Default");

        // The account counts as set when the login or the password is non-empty; getPassword may
        // give the in-memory fallback value here.
        if(configValue != null && ((configValue.getLogin() != null && !configValue.getLogin().equals("")) || (configValue.getPassword() != null && !configValue.getPassword().equals(""))))
            flag = true;
        else
            flag = false;
        return flag;
    }

    @Override
    public final void setAccountsList(String accountsList)
    {
        store.put("accountsList", accountsList);
    }

    @Override
    public final Hashtable<String, Integer> getAccountsList()
    {
        String s1 = (String)store.get("accountsList");
        Hashtable<String, Integer> hashtable = new Hashtable<>();
        if(s1 != null)
        {
            String s2 = ";";
            // Each name maps to its position in the list. For "a;b;a", b maps to 1 and a to 2,
            // because a later duplicate replaces the earlier index.
            String as[] = s1.split(s2);
            for(int i = 0; i < as.length; i++)
            {
                Integer integer = new Integer(i);
                hashtable.put(as[i], integer);
            }

        }
        return hashtable;
    }

    @Override
    public final void setPhoneAccount(String phoneAccount)
    {
        store.put("phoneAccount", phoneAccount);
    }

    @Override
    public final String getPhoneAccount()
    {
        return (String)store.get("phoneAccount");
    }

    @Override
    public final void setMaxObjSize(String maxObjSize)
    {
        store.put("maxObjSize", maxObjSize);
    }

    @Override
    public final int getMaxObjSize()
    {
        // The size is set as a string but read back as an int; an absent key gives -1, and text
        // that is not a number throws NumberFormatException.
        Object obj = store.get("maxObjSize");
        int i;
        if(obj != null)
            i = Integer.parseInt((String)obj);
        else
            i = -1;
        return i;
    }

    @Override
    public final boolean hasPendingItems()
    {
        boolean flag = false;
        // Each value in the item table must be a SyncItem, or the cast below throws
        // ClassCastException.
        Enumeration enumeration = ((Hashtable)store.get("dataStoreItemList")).elements();
        do
        {
            // The loop stops at the first match; an empty table leaves the result false.
            if(!enumeration.hasMoreElements() || flag)
                break;
            SyncItem syncItem = (SyncItem)enumeration.nextElement();
            // An item counts only when its feature is enabled, the item is active and its data
            // type is 1, 2 or 4.
            if(RemoteConfig.isFeatureEnabled(syncItem.getDataType()) && syncItem.isActive() && (syncItem.getDataType() == 1 || syncItem.getDataType() == 2 || syncItem.getDataType() == 4))
                flag = true;
        } while(true);
        return flag;
    }

    // The preferences class is created and driven by reflection
    @Override
    public final void setHttpsSid(Context context, String sid)
    {
        try
        {
            Object prefs;
            try
            {
                Object aobj[] = new Object[2];
                aobj[1] = "O3SISPrefs";
                aobj[0] = context;
                // The preferences object is built by name through reflection, from the context and
                // the preferences name.
                prefs = ClassLookup.forName("o.\u01ad").getDeclaredConstructor(Context.class, String.class).newInstance(aobj);
            }
            catch(Throwable throwable)
            {
                // Unwraps the reflection exception and rethrows its cause; the outer catch then
                // passes it on unchanged.
                throw throwable.getCause();
            }
            ProtectedPreferences.Editor editor;
            try
            {
                editor = (ProtectedPreferences.Editor)ClassLookup.forName("o.\u01ad").getMethod("edit", null).invoke(prefs, null);
            }
            catch(Throwable throwable)
            {
                throw throwable.getCause();
            }
            String s1 = sid;
            // A null or blank id deletes the stored key, so no empty id is ever written.
            if(s1 != null && s1.trim().length() > 0)
            {
                editor.putString("https_sid", sid);
            } else
            {
                editor.remove("https_sid");
            }
            // commit writes the change at once, before the method returns.
            editor.commit();
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    @Override
    public final void clearHttpsSid(Context context)
    {
        try
        {
            Object prefs;
            try
            {
                Object aobj[] = new Object[2];
                aobj[1] = "O3SISPrefs";
                aobj[0] = context;
                prefs = ClassLookup.forName("o.\u01ad").getDeclaredConstructor(Context.class, String.class).newInstance(aobj);
            }
            catch(Throwable throwable)
            {
                throw throwable.getCause();
            }
            ProtectedPreferences.Editor editor;
            try
            {
                editor = (ProtectedPreferences.Editor)ClassLookup.forName("o.\u01ad").getMethod("edit", null).invoke(prefs, null);
            }
            catch(Throwable throwable)
            {
                throw throwable.getCause();
            }
            // Removes the id in the same way setHttpsSid does for a blank id.
            editor.remove("https_sid");
            editor.commit();
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    @Override
    public final String getHttpsSid(Context context)
    {
        try
        {
            Object prefs;
            try
            {
                Object aobj[] = new Object[2];
                aobj[1] = "O3SISPrefs";
                aobj[0] = context;
                prefs = ClassLookup.forName("o.\u01ad").getDeclaredConstructor(Context.class, String.class).newInstance(aobj);
            }
            catch(Throwable throwable)
            {
                throw throwable.getCause();
            }
            try
            {
                Object aobj1[] = new Object[2];
                aobj1[1] = "";
                aobj1[0] = "https_sid";
                // Reads the id through the preferences' getString; when no id is stored the result
                // is the empty string passed as the default.
                return (String)ClassLookup.forName("o.\u01ad").getMethod("getString", String.class, String.class).invoke(prefs, aobj1);
            }
            catch(Throwable throwable)
            {
                throw throwable.getCause();
            }
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    @Override
    public final void setRefresh(boolean refresh)
    {
        store.put("refresh", String.valueOf(refresh));
    }

    @Override
    public final boolean isRefresh()
    {
        // Only "true", in any letter case, counts as true; an absent key gives false.
        String s1 = (String)store.get("refresh");
        boolean flag;
        if(s1 == null)
            flag = false;
        else
            flag = s1.equalsIgnoreCase("true");
        return flag;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast lets checked exceptions leave methods that declare no throws clause;
        // the method never returns normally.
        throw (T) thrown;
    }

    /**
     * Keys map to String values, with one exception: dataStoreItemList maps to a nested Hashtable.
     */
    public Hashtable store;
}
