/*
 * Converts between in-memory sync profiles and a flat String-to-String map, and persists that map
 * in Android SharedPreferences under a file named from a fixed prefix plus the profile name.
 * flattenProfiles turns each profile's store table into "<profile>.<property>" keys and each sync
 * item into "<profile>.DataStoreItem.<dataType>.<field>" keys; parseProfiles reverses this,
 * rebuilding SyncProfile objects with SyncItemImpl items. loadProfiles and saveProfiles are
 * synchronized on the instance and need context set first, which ConfigRegistry does right after
 * binding the store. The "selectedSyncProfile" key passes through both directions unchanged.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class ProfileSerializer extends KeyValueStore {

  /**
   * Package-visible so ConfigRegistry can assign it; it must be non-null before loadProfiles or
   * saveProfiles runs.
   */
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
    // Mode 0 is Context.MODE_PRIVATE. Every stored value is cast to String, so only string entries
    // such as those written by saveProfiles can be read back.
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
    // Clearing first makes the file hold exactly the given map; keys absent from it are removed.
    editor.clear();
    Enumeration objects = profiles.keys();
    String key = "";
    while (objects.hasMoreElements()) {
      key = (String) objects.nextElement();
      editor.putString(key, (String) profiles.get(key));
    }
    // commit writes the changes synchronously before returning.
    editor.commit();
  }

  public static Hashtable flattenProfiles(Hashtable profiles) {
    Hashtable map = new Hashtable();

    Enumeration names = profiles.keys();
    String profileKey = "";

    while (names.hasMoreElements()) {
      profileKey = (String) names.nextElement();
      // The selected-profile entry is a plain value, not a profile, so it is copied as-is instead
      // of being flattened.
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
      // For a profile "Default" and a store key "x", fullKey becomes "Default.x".
      sb.append(profname).append(".").append(key);
      String fullKey = sb.toString();

      if (entry != null) {
        // The item list is a nested Hashtable, so it is expanded into per-field keys instead of
        // being stored under fullKey; flattenDataStoreItems reads the list from the profile
        // itself, so entry is not used here.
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

      int dt = item.getDataType();
      // keys look like "<profile>.DataStoreItem.<dataType>.<field>"
      String base = profile.getProfileName() + ".DataStoreItem." + dt + ".";

      // Null string fields are skipped because Hashtable rejects null values; parseProfiles then
      // leaves those fields unset on the rebuilt item.
      if (item.getClientDb() != null) {
        map.put(base + "ClientDB", item.getClientDb());
      }
      if (item.getLastAnchor() != null) {
        map.put(base + "LastAnchor", item.getLastAnchor());
      }
      // Numbers and booleans are written as decimal or "true"/"false" text, matching
      // Integer.parseInt, Long.parseLong and the case-insensitive "true" test in parseProfiles.
      map.put(base + "DataType", Integer.toString(item.getDataType()));
      map.put(base + "LastSyncStatus", Integer.toString(item.getLastSyncStatus()));

      if (item.getLogin() != null) {
        map.put(base + "Login", item.getLogin());
      }
      map.put(base + "AddClient", Integer.toString(item.getClientAdded()));
      map.put(base + "AddServer", Integer.toString(item.getServerAdded()));
      map.put(base + "DelClient", Integer.toString(item.getClientDeleted()));
      map.put(base + "DelServer", Integer.toString(item.getServerDeleted()));
      map.put(base + "FailClient", Integer.toString(item.getClientFailed()));
      map.put(base + "FailServer", Integer.toString(item.getServerFailed()));
      map.put(base + "SyncType", Integer.toString(item.getSyncType()));
      map.put(base + "UpdClient", Integer.toString(item.getClientUpdated()));
      map.put(base + "UpdServer", Integer.toString(item.getServerUpdated()));
      map.put(base + "WasIncludedInLastSync", String.valueOf(item.wasIncludedInLastSync()));
      map.put(base + "IsActive", String.valueOf(item.isActive()));
      map.put(base + "lastSyncDate", Long.toString(item.getLastSyncDate()));

      if (item.getMimeType() != null) {
        map.put(base + "MimeType", item.getMimeType());
      }
      if (item.getNextAnchor() != null) {
        map.put(base + "NextAnchor", item.getNextAnchor());
      }
      if (item.getPassword() != null) {
        map.put(base + "Password", item.getPassword());
      }
      if (item.getServerDb() != null) {
        map.put(base + "ServerDB", item.getServerDb());
      }

      map.put(base + "serverState", Integer.toString(item.getServerState()));
    }
  }

  /**
   * Returns a table of profile name to SyncProfile, plus the "selectedSyncProfile" value if
   * present; the input must hold String values in the key format flattenProfiles produces.
   */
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

        // The first key seen for a profile name creates its SyncProfile and later keys reuse it,
        // so the Hashtable's iteration order does not matter.
        if (map.get(parts[0]) == null) {
          profile = new SyncProfile();
          map.put(parts[0], profile);
        } else {
          profile = (SyncProfile) map.get(parts[0]);
        }

        if (!parts[1].equals("DataStoreItem")) {
          // Rejoins the remaining parts so a dotted property name survives; "Default.a.b" stores
          // property "a.b" on profile "Default".
          for (int i = 2; i < parts.length; ++i) {
            StringBuilder sb = new StringBuilder();
            sb.append(parts[1]);
            sb.append(".");
            sb.append(parts[i]);

            parts[1] = sb.toString();
          }
          profile.store.put(parts[1], profiles.get(key));
        } else {
          // The item list is created the first time an item key for this profile appears.
          if ((profileTable = (Hashtable) profile.store.get("dataStoreItemList")) == null) {
            profileTable = new Hashtable();
            profile.store.put("dataStoreItemList", profileTable);
          }

          Enumeration keys2 = ((Hashtable) profile.store.get("dataStoreItemList")).keys();
          Integer j = null;
          SyncItem item = null;

          // Finds the item already built for this data type, so "Default.DataStoreItem.2.ClientDB"
          // and "Default.DataStoreItem.2.ServerDB" both fill in the same type-2 item.
          while (keys2.hasMoreElements()) {
            j = (Integer) keys2.nextElement();

            if (j.intValue() == Integer.parseInt(parts[2])) {
              item = (SyncItem) ((Hashtable) profile.store.get("dataStoreItemList")).get(j);
              break;
            }
          }

          if (item == null) {
            item = new SyncItemImpl();
            item.setDataType(Integer.parseInt(parts[2]));
          }

          // Field names must match those written by flattenDataStoreItems; an unknown field sets
          // nothing but the item is still put into the list. Non-numeric text in a numeric field
          // throws NumberFormatException out of parseProfiles.
          if (parts[3].equals("ClientDB")) {
            item.setClientDb(value);
          } else if (parts[3].equals("ServerDB")) {
            item.setServerDb(value);
          } else if (parts[3].equals("AddClient")) {
            item.setClientAdded(Integer.parseInt(value));
          } else if (parts[3].equals("AddServer")) {
            item.setServerAdded(Integer.parseInt(value));
          } else if (parts[3].equals("UpdClient")) {
            item.setClientUpdated(Integer.parseInt(value));
          } else if (parts[3].equals("UpdServer")) {
            item.setServerUpdated(Integer.parseInt(value));
          } else if (parts[3].equals("DelClient")) {
            item.setClientDeleted(Integer.parseInt(value));
          } else if (parts[3].equals("DelServer")) {
            item.setServerDeleted(Integer.parseInt(value));
          } else if (parts[3].equals("FailClient")) {
            item.setClientFailed(Integer.parseInt(value));
          } else if (parts[3].equals("FailServer")) {
            item.setServerFailed(Integer.parseInt(value));
          } else if (parts[3].equals("MimeType")) {
            item.setMimeType(value);
          } else if (parts[3].equals("LastAnchor")) {
            item.setLastAnchor(value);
          } else if (parts[3].equals("NextAnchor")) {
            item.setNextAnchor(value);
          } else if (parts[3].equals("LastSyncStatus")) {
            item.setLastSyncStatus(Integer.parseInt(value));
          } else if (parts[3].equals("SyncType")) {
            item.setSyncType(Integer.parseInt(value));
          } else if (parts[3].equals("Password")) {
            item.setPassword(value);
          } else if (parts[3].equals("Login")) {
            item.setLogin(value);
          } else if (parts[3].equals("lastSyncDate")) {
            item.setLastSyncDate(Long.parseLong(value));
          } else if (parts[3].equals("IsActive")) {
            // Any value other than "true" in any letter case, including "false", leaves the item
            // inactive.
            if (value.equalsIgnoreCase("true")) {
              item.setActive(true);
            } else {
              item.setActive(false);
            }
          } else if (parts[3].equals("WasIncludedInLastSync")) {
            if (value.equalsIgnoreCase("true")) {
              item.setIncludedInLastSync(true);
            } else {
              item.setIncludedInLastSync(false);
            }
          } else if (parts[3].equals("serverState")) {
            item.setServerState(Integer.parseInt(value));
          }

          ((Hashtable) profile.store.get("dataStoreItemList"))
              .put(new Integer(item.getDataType()), item);
        }
      }
    }

    return map;
  }
}
