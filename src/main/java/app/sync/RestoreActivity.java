/*
 * Restore screen. The user chooses contacts and/or appointments, and each box is shown only if the
 * server config enables that data type. Checking a box without write permission unchecks it and
 * asks for the permission. The restore button (RestoreClickListener) saves the choices into the
 * Default profile through saveSyncState, then calls launchSync, which opens HostActivity with
 * refresh extras and closes this screen. On creation, and again on resume after a settings reload,
 * a roaming check runs first: it either shows a dialog or calls startSync.
 */
package app.sync;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cg.mtn.mtnsauvegarde.R;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Handles the restore workflow.
 */
public class RestoreActivity extends BaseSyncActivity implements CompoundButton.OnCheckedChangeListener {

  /**
   * Cleared while onActivityResult runs and set again when it returns.
   */
  private boolean acceptingResults = true;

  /**
   * Package-private so RestoreClickListener can read the boxes directly.
   */
  CheckBox contactsCheck;
  CheckBox appointmentsCheck;
  private Button restoreButton;
  private TextView mmWarningView;
  private TextView descriptionView;

  /**
   * Read once at construction. It defaults to true when no remote config is available.
   */
  private boolean nonDestructiveRestore;
  
  /**
   * Set by scheduleSettingsReload and applyLoadedSettings. Cleared by onResume after it runs the
   * roaming check, and by a permission request.
   */
  private boolean settingsLoadPending;
  /** Contains the checked states of the check boxes before sync */
  HashMap<Integer, Boolean> checkedStates;

  /**
   * The config is read here, before onCreate, so onCreate's description visibility depends on the
   * config present when the activity object is built.
   */
  public RestoreActivity() {
    RemoteConfig remoteConfig = (RemoteConfig) AccountHolder.getConfig();
    nonDestructiveRestore = true;
    if (remoteConfig != null) {
      nonDestructiveRestore =
          (remoteConfig.isEnabledInConfig("NonDestructiveRestore", true));
    }
    settingsLoadPending = false;
    checkedStates = new HashMap<Integer, Boolean>();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    topLevel = false;
    super.onCreate(savedInstanceState);

    this.setContentView(R.layout.screen_restore);
    setTitle(AppContext.getContext().getResources().getString(R.string.restore));

    descriptionView = (TextView) this.findViewById(R.id.description);
    // With non-destructive restore on, the description text is hidden.
    if (nonDestructiveRestore) {
      descriptionView.setVisibility(View.GONE);
    }
    mmWarningView = (TextView) this.findViewById(R.id.mmWarning);
    contactsCheck = (CheckBox) this.findViewById(R.id.checkContacts);
    appointmentsCheck = (CheckBox) this.findViewById(R.id.checkAppointments);
    RemoteConfig remoteConfig = (RemoteConfig) AccountHolder.getConfig();
    boolean contactsEnabled = false;
    // A missing remote config leaves contactsEnabled false, so the contacts box is hidden. The box
    // is tied to the data type that DataTypeIds maps from 1.
    if (remoteConfig != null) {
      contactsEnabled = remoteConfig.isEnabledInServer(DataTypeIds.types.get(new Integer(1)));
    }
    if (!contactsEnabled) {
      contactsCheck.setVisibility(View.GONE);
    }
    remoteConfig = (RemoteConfig) AccountHolder.getConfig();
    boolean appointmentsEnabled = false;
    if (remoteConfig != null) {
      // Same rule for appointments, using the data type mapped from 2.
      appointmentsEnabled = remoteConfig.isEnabledInServer(DataTypeIds.types.get(new Integer(2)));
    }
    if (!appointmentsEnabled) {
      appointmentsCheck.setVisibility(View.GONE);
    }
    // Both boxes report to onCheckedChanged, which does the permission checks.
    contactsCheck.setOnCheckedChangeListener(this);
    appointmentsCheck.setOnCheckedChangeListener(this);
    restoreButton = (Button) this.findViewById(R.id.btn_restore);
    restoreButton.setOnClickListener(new RestoreClickListener(this));

    // Runs on every creation. If the device is not roaming, this leads straight to startSync.
    showRoamingWarning();
  }

  /**
   * Runs the roaming check again if settings were reloaded in the meantime.
   * 
   * @see #settingsLoadPending
   */
  @Override
  public void onResume() {
    super.onResume();
    // scheduleSettingsReload and applyLoadedSettings set this flag. A permission request clears it,
    // so coming back from the permission dialog does not run the roaming check again.
    if (settingsLoadPending) {
      Logger.writeTrace("ScreenRestoreDB.onResume: loading settings");
      settingsLoadPending = false;
      showRoamingWarning();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * Opens HostActivity as a manual refresh and passes checkedStates as a Serializable extra; for
   * contacts only the map is {1=true, 2=false}. finish() then removes this screen.
   */
  final void launchSync() {
    // start
    Intent intent = new Intent(this, HostActivity.class);
    intent.putExtra("doRefresh", true);
    intent.putExtra("doRefreshOptions", checkedStates);
    intent.putExtra("screensync_is_manual", true);
    startActivity(intent);

    finish();
  }

  /** Shows a roaming dialog if needed, otherwise starts the sync */
  private void showRoamingWarning() {

    boolean syncOnRoaming = SyncConditions.isRoamingEnabled();
    boolean inRoaming = SyncConditions.isRoaming(this);
    boolean roamingEnabledByDefault = SyncConditions.isRoamingDefaultEnabled(this);

    // Confirmation is asked only when roaming sync is on, the device is roaming and the default
    // allows it. Yes goes to ConfirmClickListener and No to FinishRestoreListener.
    if (syncOnRoaming && inRoaming && roamingEnabledByDefault) {
      AlertDialog banner =
          new AlertDialog.Builder(this)
              .setMessage(
                  AppContext.getContext().getResources()
                      .getString(R.string.conf_roaming_question))
              .setPositiveButton(
                  AppContext.getContext().getResources().getString(R.string.btn_yes),
                  new ConfirmClickListener(this))
              .setNegativeButton(
                  AppContext.getContext().getResources().getString(R.string.btn_no),
                  new FinishRestoreListener(this)).create();
      // Touches outside the dialog are ignored, so the user has to answer through a button.
      banner.setCanceledOnTouchOutside(false);
      banner.show();
    } else if (syncOnRoaming && inRoaming && !roamingEnabledByDefault) {
      AlertDialog banner =
          new AlertDialog.Builder(this)
              .setMessage(
                  AppContext.getContext().getResources()
                      .getString(R.string.alert_sync_on_roaming_denied))
              .setNeutralButton(android.R.string.ok, new FinishRestoreListener(this)).create();
      banner.setCanceledOnTouchOutside(false);
      banner.show();
    } else {
      // Either roaming sync is off or the device is not roaming.
      startSync();
    }
  }

  /**
   * Stores the selected restore options in the default sync profile.
   * 
   * @param context
   *          the context used to get the profile manager
   * @param syncContacts
   *          the user selected sync state for contacts
   * @param syncAppointments
   *          the user selected sync state for appointments
   */
  public static void saveSyncState(Context context, boolean syncContacts, boolean syncAppointments) {
    // persist changes
    StringBuffer syncState = new StringBuffer();
    // get profile
    ConfigRegistry profileManager = ConfigRegistry.getInstance(context);
    // The profile stored under "Default" is the only one changed here.
    ConfigValue defaultProfile =
        (ConfigValue) profileManager.profiles.get("Default");
    Hashtable items = defaultProfile.getDataStoreItemList();

    // retrieve max items from setting
    int maxItems;
    RemoteConfig remoteConfig = (RemoteConfig) AccountHolder.getConfig();
    boolean nonDestructiveRestore = true;
    if (remoteConfig != null) {
      nonDestructiveRestore =
          (remoteConfig.isEnabledInConfig("NonDestructiveRestore", true));
    }
    // This value is written as the sync type of each selected data type. It is 240 with
    // non-destructive restore (also when no config exists) and 205 otherwise.
    if (nonDestructiveRestore == true) {
      maxItems = 240;
    } else {
      maxItems = 205;
    }

    // sync contacts
    remoteConfig = (RemoteConfig) AccountHolder.getConfig();
    boolean contactsEnabled = false;
    if (remoteConfig != null) {
      contactsEnabled = remoteConfig.isEnabledInServer(DataTypeIds.types.get(new Integer(1)));
    }
    if (contactsEnabled) {
      // Looks the item up by data type. If none exists, a new one is created and stored keyed by
      // its own data type.
      SyncItem profile = findItemById(items, 1);
      if (profile == null) {
        // create it
        profile = SyncItemFactory.createItem(1);
        items.put(new Integer(profile.getDataType()), profile);
      }
      // The state is recorded before it is changed, as type#active#syncType^. An inactive item of
      // type 1 with sync type 205 appends "1#false#205^".
      syncState.append(profile.getDataType()).append("#").append(profile.isActive()).append(
          "#").append(profile.getSyncType()).append("^");
      // Active follows the choice. The sync type changes only when the type is selected, so a
      // deselected item keeps its old sync type.
      profile.setActive(syncContacts);
      if (syncContacts) {
        profile.setSyncType(maxItems);
      }
    }

    // sync calendar
    remoteConfig = (RemoteConfig) AccountHolder.getConfig();
    boolean appointmentsEnabled = false;
    if (remoteConfig != null) {
      appointmentsEnabled = remoteConfig.isEnabledInServer(DataTypeIds.types.get(new Integer(2)));
    }
    // Same steps for appointments, appended after the contacts entry when both are enabled.
    if (appointmentsEnabled) {
      SyncItem profile = findItemById(items, 2);
      if (profile == null) {
        // create it
        profile = SyncItemFactory.createItem(2);
        items.put(new Integer(profile.getDataType()), profile);
      }
      syncState.append(profile.getDataType()).append("#").append(profile.isActive()).append(
          "#").append(profile.getSyncType()).append("^");
      profile.setActive(syncAppointments);
      if (syncAppointments) {
        profile.setSyncType(maxItems);
      }
    }

    // update profile
    defaultProfile.setDataStoreItemList(items);
    // remember the original item states
    defaultProfile.putValue("DataStoreOriginalState", syncState.toString());
    // Puts the profile back under its own name, flattens every profile and saves them together
    // through the registry's store.
    profileManager = ConfigRegistry.getInstance(context);
    profileManager.profiles.put(defaultProfile.getProfileName(), defaultProfile);
    Hashtable serialized = ProfileSerializer.flattenProfiles(profileManager.profiles);
    profileManager.store.saveProfiles(serialized);
    String profileName = defaultProfile.getProfileName();
    // Marks the profile as selected by writing selectedSyncProfile into the same profiles table.
    // This happens after saveProfiles, so that save does not include the entry.
    if ((ConfigValue) profileManager.profiles.get(profileName) != null) {
      profileManager.profiles.put("selectedSyncProfile", profileName);
    }
  }

  @Override
  protected final void applyLoadedSettings() {

    settingsLoadPending = true;

    ConfigRegistry profileManager =
        ConfigRegistry.getInstance(RestoreActivity.this);
    defaultProfile =
        (ConfigValue) profileManager.profiles.get("Default");
    Enumeration items = defaultProfile.getDataStoreItemList().elements();
    while (items.hasMoreElements()) {
      SyncItem item = (SyncItem) items.nextElement();
      // Only a box that is not GONE is touched, so a type hidden in onCreate stays hidden. An item
      // with server state 2 hides its box, and any other state shows it.
      if (item.getDataType() == 1 && contactsCheck.getVisibility() != View.GONE) {
        if (item.getServerState() == 2) {
          contactsCheck.setVisibility(View.GONE);
        } else {
          contactsCheck.setVisibility(View.VISIBLE);
        }
        continue;
      }
      if (item.getDataType() == 2 && appointmentsCheck.getVisibility() != View.GONE) {
        if (item.getServerState() == 2) {
          appointmentsCheck.setVisibility(View.GONE);
        } else {
          appointmentsCheck.setVisibility(View.VISIBLE);
        }
        continue;
      }
    }
  }

  @Override
  protected final void applyLocalSettings() {

    // make visible again
    RemoteConfig remoteConfig = (RemoteConfig) AccountHolder.getConfig();
    boolean contactsEnabled = false;
    if (remoteConfig != null) {
      contactsEnabled = remoteConfig.isEnabledInServer(DataTypeIds.types.get(new Integer(1)));
    }
    if (contactsEnabled) {
      contactsCheck.setVisibility(View.VISIBLE);
    }
    remoteConfig = (RemoteConfig) AccountHolder.getConfig();
    boolean appointmentsEnabled = false;
    if (remoteConfig != null) {
      appointmentsEnabled = remoteConfig.isEnabledInServer(DataTypeIds.types.get(new Integer(2)));
    }
    if (appointmentsEnabled) {
      appointmentsCheck.setVisibility(View.VISIBLE);
    }
    // hide warning
    mmWarningView.setVisibility(View.GONE);
  }

  @Override
  protected final void scheduleSettingsReload() {
    // Only sets the flag. The reload itself happens later, in onResume.
    settingsLoadPending = true;
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    acceptingResults = false;
    // For request 10, any result other than RESULT_OK closes the screen. Other request codes are
    // ignored.
    switch (requestCode) {
    case 10:
      if (resultCode != Activity.RESULT_OK) {
        // do not continue
        finish();
      }
      break;
    default:
      break;
    }
    acceptingResults = true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(
   * android.widget.CompoundButton, boolean)
   */
  @Override
  public void onCheckedChanged(final CompoundButton view, final boolean isChecked) {
    // Unchecking does nothing. Because setChecked(false) below calls back into this method with
    // isChecked false, it returns at once.
    if (isChecked) {
      /* check has been checked -> check permissions */
      if (view.getId() == R.id.checkContacts) {
        // Without WRITE_CONTACTS the box stays unchecked. The request uses code 50 and gives the
        // listener the box, so the box can be changed once the user answers.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_CONTACTS)) {
          /* uncheck until the permission is granted */
          view.setChecked(false);
          /* skip the settings reload on resume */
          settingsLoadPending = false;

          requestPermissionWithRationale(Manifest.permission.WRITE_CONTACTS,
              R.string.contact_permission_request_rationale,
              50,
              new ContactsPermissionListener(this, view));
        }
      } else if (view.getId() == R.id.checkAppointments) {
        // The calendar case works the same way, using WRITE_CALENDAR and request code 60.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_CALENDAR)) {
          /* dismiss checked state */
          view.setChecked(false);
          /* skip the settings reload on resume */
          settingsLoadPending = false;

          requestPermissionWithRationale(Manifest.permission.WRITE_CALENDAR,
              R.string.calendar_permission_request_rationale,
              60,
              new CalendarPermissionListener(this, view));
        }
      }
    }
  }

}
