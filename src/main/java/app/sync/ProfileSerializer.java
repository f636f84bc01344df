package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class ProfileSerializer extends KeyValueStore {

  Context context = null;

  private long storeNameHash = -1;

  @Override
  public final void setProfileName(String name) {
    super.setProfileName(name);
    this.storeNameHash = ("O3SIS_" + this.profileName).hashCode();
  }

  @Override
  public final synchronized Hashtable loadProfiles() {
    Hashtable map = new Hashtable();
    SharedPreferences prefs = this.context.getSharedPreferences("O3SIS_" + this.profileName, 0);
    Map properties = prefs.getAll();
    for (Object keyObject : properties.keySet()) {
      String key = (String) keyObject;
      String value = (String) properties.get(key);
      map.put(key, value);
    }
    return map;
  }

  @Override
  public final synchronized void saveProfiles(Hashtable profiles) {
    SharedPreferences prefs = this.context.getSharedPreferences("O3SIS_" + this.profileName, 0);
    SharedPreferences.Editor editor = prefs.edit();
    editor.clear();
    Enumeration objects = profiles.keys();
    String key = "";
    while (objects.hasMoreElements()) {
      key = (String) objects.nextElement();
      editor.putString(key, (String) profiles.get(key));
    }
    editor.commit();
  }

  public static Hashtable flattenProfiles(Hashtable profiles) {
    Hashtable map = new Hashtable();

    Enumeration names = profiles.keys();
    String profileKey = "";

    while (names.hasMoreElements()) {
      profileKey = (String) names.nextElement();
      if (profileKey.equals("selectedSyncProfile")) {
        Object selProf = profiles.get(profileKey);
        map.put(profileKey, selProf);
      } else {
        ConfigValue prof = (ConfigValue) profiles.get(profileKey);

        if (prof != null) {
          flattenProfile(prof, map);
        }
      }
    }
    return map;
  }

  private static void flattenProfile(ConfigValue profile, Hashtable map) {
    String profname = profile.getProfileName();

    Hashtable subtable = profile.getStoreTable();
    Enumeration ee = subtable.keys();

    while (ee.hasMoreElements()) {
      Object key = ee.nextElement();
      Object entry = subtable.get(key);

      StringBuilder sb = new StringBuilder();
      sb.append(profname).append(".").append(key);
      String fullKey = sb.toString();

      if (entry != null) {
        if (key.equals("dataStoreItemList")) {
          flattenDataStoreItems(profile, map);
        } else {
          map.put(fullKey, entry);
        }
      }
    }
  }

  private static void flattenDataStoreItems(ConfigValue profile, Hashtable map) {
    Enumeration ee2 = profile.getDataStoreItemList().elements();

    for (; ee2.hasMoreElements(); ) {
      SyncItem item = (SyncItem) ee2.nextElement();

      int dt = item.getProfileType();
      // keys look like "<profile>.DataStoreItem.<dataType>.<field>"
      String base = profile.getProfileName() + ".DataStoreItem." + dt + ".";

      if (item.getServerName() != null) {
        map.put(base + "ClientDB", item.getServerName());
      }
      if (item.getFolderName() != null) {
        map.put(base + "LastAnchor", item.getFolderName());
      }
      map.put(base + "DataType", Integer.toString(item.getProfileType()));
      map.put(base + "LastSyncStatus", Integer.toString(item.getSessionId()));

      if (item.getCredentials() != null) {
        map.put(base + "Login", item.getCredentials());
      }
      map.put(base + "AddClient", Integer.toString(item.getVersion()));
      map.put(base + "AddServer", Integer.toString(item.getChangeCount()));
      map.put(base + "DelClient", Integer.toString(item.getSyncMode()));
      map.put(base + "DelServer", Integer.toString(item.getErrorCode()));
      map.put(base + "FailClient", Integer.toString(item.getRetryCount()));
      map.put(base + "FailServer", Integer.toString(item.getTimeout()));
      map.put(base + "SyncType", Integer.toString(item.getMaxItems()));
      map.put(base + "UpdClient", Integer.toString(item.getLastSyncState()));
      map.put(base + "UpdServer", Integer.toString(item.getConflictPolicy()));
      map.put(base + "WasIncludedInLastSync", String.valueOf(item.isWifiOnly()));
      map.put(base + "IsActive", String.valueOf(item.isAutoSync()));
      map.put(base + "lastSyncDate", Long.toString(item.getLastModified()));

      if (item.getSyncUrl() != null) {
        map.put(base + "MimeType", item.getSyncUrl());
      }
      if (item.getDisplayName() != null) {
        map.put(base + "NextAnchor", item.getDisplayName());
      }
      if (item.getAccount() != null) {
        map.put(base + "Password", item.getAccount());
      }
      if (item.getContentType() != null) {
        map.put(base + "ServerDB", item.getContentType());
      }

      map.put(base + "serverState", Integer.toString(item.getPriority()));
    }
  }

  public static Hashtable parseProfiles(Hashtable profiles) {
    Hashtable map = new Hashtable();

    Enumeration keys = profiles.keys();
    String key = "";
    Hashtable profileTable = null;
    SyncProfile profile = null;

    while (keys.hasMoreElements()) {
      key = (String) keys.nextElement();
      String value = (String) profiles.get(key);

      if (key.equals("selectedSyncProfile")) {
        map.put("selectedSyncProfile", profiles.get(key));
      } else {
        // keys are "<profile>.<property>" or "<profile>.DataStoreItem.<dataType>.<field>"
        String[] parts = StringHelper.split(key, ".", 0);

        if (map.get(parts[0]) == null) {
          profile = new SyncProfile();
          map.put(parts[0], profile);
        } else {
          profile = (SyncProfile) map.get(parts[0]);
        }

        if (!parts[1].equals("DataStoreItem")) {
          for (int i = 2; i < parts.length; ++i) {
            StringBuilder sb = new StringBuilder();
            sb.append(parts[1]);
            sb.append(".");
            sb.append(parts[i]);

            parts[1] = sb.toString();
          }
          profile.store.put(parts[1], profiles.get(key));
        } else {
          if ((profileTable = (Hashtable) profile.store.get("dataStoreItemList")) == null) {
            profileTable = new Hashtable();
            profile.store.put("dataStoreItemList", profileTable);
          }

          Enumeration keys2 = ((Hashtable) profile.store.get("dataStoreItemList")).keys();
          Integer j = null;
          SyncItem item = null;

          while (keys2.hasMoreElements()) {
            j = (Integer) keys2.nextElement();

            if (j.intValue() == Integer.parseInt(parts[2])) {
              item = (SyncItem) ((Hashtable) profile.store.get("dataStoreItemList")).get(j);
              break;
            }
          }

          if (item == null) {
            item = new SyncItemImpl();
            item.setProfileType(Integer.parseInt(parts[2]));
          }

          if (parts[3].equals("ClientDB")) {
            item.setServerName(value);
          } else if (parts[3].equals("ServerDB")) {
            item.setContentType(value);
          } else if (parts[3].equals("AddClient")) {
            item.setVersion(Integer.parseInt(value));
          } else if (parts[3].equals("AddServer")) {
            item.setChangeCount(Integer.parseInt(value));
          } else if (parts[3].equals("UpdClient")) {
            item.setLastSyncState(Integer.parseInt(value));
          } else if (parts[3].equals("UpdServer")) {
            item.setConflictPolicy(Integer.parseInt(value));
          } else if (parts[3].equals("DelClient")) {
            item.setSyncMode(Integer.parseInt(value));
          } else if (parts[3].equals("DelServer")) {
            item.setErrorCode(Integer.parseInt(value));
          } else if (parts[3].equals("FailClient")) {
            item.setRetryCount(Integer.parseInt(value));
          } else if (parts[3].equals("FailServer")) {
            item.setTimeout(Integer.parseInt(value));
          } else if (parts[3].equals("MimeType")) {
            item.setSyncUrl(value);
          } else if (parts[3].equals("LastAnchor")) {
            item.setFolderName(value);
          } else if (parts[3].equals("NextAnchor")) {
            item.setDisplayName(value);
          } else if (parts[3].equals("LastSyncStatus")) {
            item.setSessionId(Integer.parseInt(value));
          } else if (parts[3].equals("SyncType")) {
            item.setMaxItems(Integer.parseInt(value));
          } else if (parts[3].equals("Password")) {
            item.setAccount(value);
          } else if (parts[3].equals("Login")) {
            item.setCredentials(value);
          } else if (parts[3].equals("lastSyncDate")) {
            item.setLastModified(Long.parseLong(value));
          } else if (parts[3].equals("IsActive")) {
            if (value.equalsIgnoreCase("true")) {
              item.setAutoSync(true);
            } else {
              item.setAutoSync(false);
            }
          } else if (parts[3].equals("WasIncludedInLastSync")) {
            if (value.equalsIgnoreCase("true")) {
              item.setWifiOnly(true);
            } else {
              item.setWifiOnly(false);
            }
          } else if (parts[3].equals("serverState")) {
            item.setPriority(Integer.parseInt(value));
          }

          ((Hashtable) profile.store.get("dataStoreItemList"))
              .put(new Integer(item.getProfileType()), item);
        }
      }
    }

    return map;
  }
}
