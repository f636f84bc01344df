/*
 * Keeps one process-wide registry of sync profiles, loaded from a key-value store into a Hashtable
 * keyed by profile name, and writes the whole table back whenever a profile is saved. getInstance
 * builds the singleton and reloads if profiles is missing. loadStore binds the store, hands it the
 * Context and parses its flat entries into profile objects. createProfile registers the factory
 * classes, reads remote settings and builds a new profile with up to three sync items.
 */
package app.sync;

import android.content.Context;

import java.util.Hashtable;

public final class ConfigRegistry {
  /**
   * Created on the first getInstance call with that call's Context; Contexts passed on later calls
   * are not used.
   */
  private static ConfigRegistry instance = null;
  private Context context;
  public KeyValueStore store = null;
  public Hashtable profiles;

  private ConfigRegistry(Context context) {
    this.context = context;
    loadStore();
  }

  public static ConfigRegistry getInstance(Context context) {
    if (instance == null) {
      instance = new ConfigRegistry(context);
    }

    if (instance.profiles == null) {
      instance.loadStore();
    }

    return instance;
  }

  private void loadStore() {
    this.store = ComponentBinder.create("syncProfiles");
    ((ProfileSerializer) this.store).context = context;
    Hashtable storeTable = (Hashtable) this.store.loadProfiles();
    this.profiles = ProfileSerializer.parseProfiles(storeTable);

    // Guarantees profiles is non-null after loading, so getInstance's reload check and callers'
    // get and put calls need no null test.
    if (this.profiles == null) {
      this.profiles = new Hashtable();
    }
  }

  public final void saveProfile(ConfigValue profile) {
    this.profiles.put(profile.getProfileName(), profile);
    // Every profile is flattened, not just this one, because saveProfiles clears the stored
    // preferences before writing; a profile missing from the table would be deleted.
    Hashtable storeTable = ProfileSerializer.flattenProfiles(this.profiles);
    this.store.saveProfiles(storeTable);
  }

  public final ConfigValue createProfile(String profname) {
    // These registrations and the settings load run before ProfileFactory.create and
    // SyncItemFactory.createItem, which rely on them.
    ComponentBinder.register(ProfileSerializer.class);
    Initializer.init();
    ProfileFactory.register(SyncProfile.class);
    SyncItemFactory.setImplClass(SyncItemImpl.class);

    new SettingsLoader(context).loadSettings();
    ConfigValue profile = ProfileFactory.create();

    profile.setProfileName(profname);

    String baseUrl = RemoteConfig.getLocalizedString("BaseURL", null);
    String pass = RemoteConfig.getStringValue("Password", null, "");
    String user = RemoteConfig.getStringValue("Login", null, "");

    profile.setBaseUrl(baseUrl);
    profile.setLogin(user);
    profile.setPassword(pass);

    Hashtable syncItems = new Hashtable();

    // Each of types 1, 2 and 4 becomes an item only if its remote feature flag is on, so the list
    // can end up empty.
    addStoreItem(syncItems, 1);
    addStoreItem(syncItems, 2);
    addStoreItem(syncItems, 4);

    profile.setDataStoreItemList(syncItems);
    return profile;
  }

  private static void addStoreItem(Hashtable syncItems, int itemType) {
    if (!RemoteConfig.isFeatureEnabled(itemType)) {
      return;
    }

    SyncItem item = SyncItemFactory.createItem(itemType);

    boolean enabledByDefault = RemoteConfig.isDefaultEnabled(itemType);

    String contentType = null;
    String dataTypeName = (String) SyncFlags.dataTypeNames.get(new Integer(itemType));
    String defaultServerDb = null;
    switch (itemType) {
      case 1:
        defaultServerDb = "contacts";
        break;
      case 2:
        defaultServerDb = "appointments";
        break;
      case 4:
        defaultServerDb = "tasks";
        break;
      default:
        break;
    }

    // The server database name is looked up by the type's name, falling back to the switch
    // default; a type outside 1, 2 and 4 gets a null fallback.
    contentType = RemoteConfig.getServerDbValue(dataTypeName, defaultServerDb);

    item.setServerDb(contentType);
    item.setActive(enabledByDefault);

    // Keyed by the item's own data type, so adding the same type twice replaces the earlier item.
    syncItems.put(new Integer(item.getDataType()), item);
  }
}
