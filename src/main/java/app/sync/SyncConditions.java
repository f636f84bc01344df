/*
 * Static checks with no state of their own. Each reads AccountHolder's config, the Default profile
 * from ConfigRegistry, the launcher preferences or NetworkUtils at the moment it is called. The
 * plain checks read the operator config and fall back to a fixed answer when no config is loaded;
 * the Default-enabled variants read the Default profile. loadRemoteSettings and hasContactsChanged
 * do their work on the calling thread.
 */
package app.sync;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.util.Vector;

/**
 * What a background sync checks before it starts: a running sync, the terms, the battery, the
 * network and roaming, and the user's and the operator's settings.
 */
public final class SyncConditions {

    private SyncConditions() {
    }

    public static boolean isSyncRunning() {
        // False while no SyncManager has been created.
        return SyncManager.instance != null && SyncManager.instance.syncing;
    }

    /**
     * True when the operator asks for no terms, the user has signed in (hassub) or accepted them on
     * the terms screen (tnc_accepted); without settings the terms are asked for.
     */
    public static boolean isTandCaccepted(Context c) {
        RemoteConfig config = AccountHolder.getConfig();
        // With no config the terms count as enabled. Example: config null, hassub false,
        // tnc_accepted false gives false.
        boolean termsEnabled = config == null || config.isEnabledInConfig("TermsAndConditions", true);
        SharedPreferences prefs = c.getSharedPreferences("O3SISLauncherPrefs", Context.MODE_PRIVATE);
        return !termsEnabled || prefs.getBoolean("hassub", false) || prefs.getBoolean("tnc_accepted", false);
    }

    public static boolean isBatteryOK(Context c) {
        return NetworkUtils.isSyncAllowedByBattery(c, defaultProfile(c));
    }

    public static boolean isWifiConnected(Context c) {
        return NetworkUtils.isWifiConnected(c);
    }

    public static boolean isRoaming(Context c) {
        return NetworkUtils.isRoaming(c);
    }

    /**
     * Whether the operator lets the user sync while roaming.
     */
    public static boolean isRoamingEnabled() {
        RemoteConfig config = AccountHolder.getConfig();
        // With no config loaded, the operator is taken to allow roaming sync.
        return config != null ? config.isEnabledInConfig("SyncOnRoaming", true) : true;
    }

    /**
     * Whether the user chose to be asked before a sync while roaming.
     */
    public static boolean isRoamingDefaultEnabled(Context c) {
        // Reads the Default profile rather than the operator config.
        return RemoteConfig.isEnabled("SyncOnRoaming", defaultProfile(c), true);
    }

    public static boolean isAutoSyncEnabled() {
        RemoteConfig config = AccountHolder.getConfig();
        // True when no config is loaded, like isRoamingEnabled.
        return config != null ? config.isEnabledInConfig("AutoSync", true) : true;
    }

    public static boolean isAutoSyncDefaultEnabled(Context c) {
        // Passes false where the roaming and remind-me variants pass true.
        return RemoteConfig.isEnabled("AutoSync", defaultProfile(c), false);
    }

    public static boolean isRemindMeEnabled() {
        RemoteConfig config = AccountHolder.getConfig();
        // The opposite fallback: with no config, remind-me and remote saving both count as off.
        return config != null && config.isEnabledInConfig("RemindMeOfSync", false);
    }

    public static boolean isRemindMeDefaultEnabled(Context c) {
        return RemoteConfig.isEnabled("RemindMeOfSync", defaultProfile(c), true);
    }

    public static boolean isSettingsSavedRemotelyEnabled() {
        RemoteConfig config = AccountHolder.getConfig();
        return config != null && config.isEnabledInConfig("SettingsSavedRemotely", false);
    }

    /**
     * Fetches the settings from the operator's server and gives the startup flow's result: 0 done,
     * -1 or -2 failed, 1 or 3 sign-in needed, 10 unknown user, 1000 mandatory update.
     */
    public static int loadRemoteSettings() {
        EventRecord result = UpdateManager.getInstance().runStartupFlow();
        // A null flow result is reported as -2, one of the failure codes.
        return result != null ? result.count : -2;
    }

    /**
     * True when a contact was added, changed or deleted since the last sync.
     */
    public static boolean hasContactsChanged(Context c) {
        ContextWrapper context = new ContextWrapper(c);
        // The contact store takes its abort check from the sync client, which the first sync
        // builds; before that one that never aborts stands in.
        if (SyncMLClient.instance == null) {
            // The constructor registers itself as SyncMLClient.instance, so the new object need
            // not be kept here; a later client replaces it.
            new SyncMLClient(new PhotoDecoder(), new HttpTransport(context), new NetworkUtils(context),
                    new HelperHolder(context), null, NEVER_ABORTED, context);
        }
        AndroidContactDb contacts = new AndroidContactDb(context);
        contacts.open();
        // The whole change set is read only to test whether it is empty, so the cost grows with
        // the number of changed contacts.
        Vector changes = new Vector();
        boolean read = contacts.getChangedItems(changes);
        contacts.close();
        // A failed read counts as no change.
        return read && !changes.isEmpty();
    }

    private static ConfigValue defaultProfile(Context c) {
        // Null when the registry holds no Default profile; callers pass that null on.
        return (ConfigValue) ConfigRegistry.getInstance(c).profiles.get("Default");
    }

    /**
     * Abort checker whose isAborted always answers false and whose other methods do nothing; every
     * client built by hasContactsChanged shares it.
     */
    private static final AbortChecker NEVER_ABORTED = new AbortChecker() {
        @Override
        public void begin() {
        }

        @Override
        public boolean isAborted() {
            return false;
        }

        @Override
        public void abort() {
        }

        @Override
        public void onSyncFinished(Context context) {
        }
    };
}
