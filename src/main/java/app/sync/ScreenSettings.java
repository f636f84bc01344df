/*
 * Settings screen where the user picks which data types are backed up (contacts, appointments,
 * messages), whether sync is automatic or manual, and whether sync runs while roaming. onCreate
 * shows or hides each option according to the remote account configuration and makes sure a
 * "Default" profile exists. applyLoadedSettings and applyLocalSettings then copy the stored
 * profile into the widgets and take a snapshot of their checked states with saveCheckedStates. On
 * back press or prepareNavigation, hasUnsavedChanges compares the widgets with that snapshot, and
 * saveSettings writes the profile back. It then either starts a background saver thread, or
 * restarts the content observers, shows a toast and finishes. Checking contacts or appointments
 * without the matching write permission unchecks the box and asks for the permission first.
 */
package app.sync;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cg.mtn.mtnsauvegarde.R;

import java.util.Enumeration;
import java.util.Hashtable;

public class ScreenSettings extends BaseSyncActivity
    implements CompoundButton.OnCheckedChangeListener
{
    private LinearLayout autoSyncLayout;
    CheckBox contactsCheck;
    private LinearLayout appointmentsLayout;
    LinearLayout messagesLayout;
    CheckBox appointmentsCheck;
    private TextView cosDescription;
    CheckBox messagesCheck;
    private RadioButton roamingSyncRadio;
    private Button cosButton;
    private RadioButton noRoamingSyncRadio;
    RadioButton autoSyncRadio;
    /**
     * Widgets whose states go into the snapshot, in the same order as savedCheckStates; null until
     * the first snapshot, which makes hasUnsavedChanges report no changes.
     */
    private CompoundButton[] checkBoxes;
    private RadioButton manualSyncRadio;
    /**
     * When true, onResume calls startSync; results for request codes 13 and 14 clear it, so the
     * resume that follows those screens skips the call once.
     */
    boolean refreshPending = true;
    /**
     * Last result of the calendar availability query, refreshed by startCalendarSelection,
     * applyLoadedSettings and applyLocalSettings.
     */
    private boolean calendarsAvailable = false;
    /**
     * False while widgets are filled from code or an activity result is applied; in
     * selective-backup mode onCheckedChanged ignores appointment checks until it is true.
     */
    private boolean screenReady = false;
    /**
     * Snapshot of checked states indexed like checkBoxes; only the first seven slots are written
     * or compared.
     */
    private boolean[] savedCheckStates = new boolean[12];
    /**
     * Set by postCalendarCheck while the delayed calendar check is pending and cleared on every
     * resume; while set, further appointment checks in selective-backup mode are ignored.
     */
    private boolean awaitingCalendarCheck = false;

    /**
     * Runnable that saveSettings hands to a new thread when settings are saved remotely.
     */
    private SettingsSaver settingsSaver = new SettingsSaver(this);

    /**
     * Restarts the content observers so that they pick up the current settings.
     */
    static void restartContentObservers() {
        // Same stop-then-register sequence that ends onCreate and the local branch of
        // saveSettings.
        Logger.writeTrace("Stop content observer from settings");
        AppContext2.stopObservers();
        Logger.writeTrace("Start content observer from settings");
        AppContext2.registerObservers();
    }

    /**
     * The toast appears mid-screen.
     */
    static void showSettingsSavedToast(ScreenSettings settings) {
        Toast pop = Toast.makeText(settings.getApplicationContext(), AppContext.getInstance().getResources().getString(R.string.alert_settings_saved), Toast.LENGTH_SHORT);
        pop.setGravity(Gravity.CENTER, 0, 0);
        pop.show();
    }

    /**
     * Opens the calendar selection, asking for the calendar permission first if it is missing.
     */
    static void requestCalendarSelection(ScreenSettings settings, boolean auto) {
        // Without WRITE_CALENDAR the selection is not opened here; the request uses code 60 and a
        // CalendarRationaleCallback carrying the auto flag.
        if (!PermissionUtils.hasPermission(settings, "android.permission.WRITE_CALENDAR")) {
            settings.requestPermissionWithRationale("android.permission.WRITE_CALENDAR", R.string.calendar_permission_request_rationale, 60,
                    new CalendarRationaleCallback(settings, auto));
            return;
        }
        settings.startCalendarSelection(auto);
    }

    /**
     * Makes the next onResume skip startSync; the return value is always false.
     */
    static boolean clearRefreshPending(ScreenSettings settings) {
        settings.refreshPending = false;
        return false;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Creates the shared tracker on first use, then records a settings-open event only when
		// tracking is enabled and a tracking id is set.
		if (AnalyticsTracker.instance == null && this != null) {
			AnalyticsTracker.initialize(this);
		}
		final AnalyticsTracker tracker = AnalyticsTracker.instance;
		if (tracker.enabled && EventTracker.trackingId != null) {
			tracker.trackEvent("mobileapp/settings/open", tracker.actionUrlPrefix
					+ "mobileapp/settings/open", null, 0L);
		}
		setContentView(R.layout.screen_settings);
        setTitle(AppContext.getInstance().getResources().getString(R.string.settings));
        isPaused = false;
        Logger.writeTrace("SWITCHING TO SETTINGS SCREEN");
        appointmentsLayout = (LinearLayout)findViewById(R.id.LinearLayoutAppointments);
        messagesLayout = (LinearLayout)findViewById(R.id.LinearLayoutMessages);
        contactsCheck = (CheckBox)findViewById(R.id.checkContacts);
        appointmentsCheck = (CheckBox)findViewById(R.id.checkAppointments);
        messagesCheck = (CheckBox)findViewById(R.id.checkMessages);
        // Each data type row is shown only when the remote configuration enables its SyncFlags
        // key; with no configuration the row is hidden and its box unchecked.
        RemoteConfig remoteConfig = (RemoteConfig)AccountHolder.getConfig();
        boolean contactsActive = remoteConfig != null && remoteConfig.isEnabledInServer(SyncFlags.flags.get(new Integer(1)));
        if (contactsActive) {
            contactsCheck.setVisibility(View.VISIBLE);
            contactsCheck.setOnCheckedChangeListener(this);
        } else {
            contactsCheck.setChecked(false);
            contactsCheck.setVisibility(View.GONE);
        }
        remoteConfig = (RemoteConfig)AccountHolder.getConfig();
        boolean notesActive = remoteConfig != null && remoteConfig.isEnabledInServer(SyncFlags.flags.get(new Integer(2)));
        // Key 4 is queried only when key 2 is off, because either one is enough to show the
        // appointments row.
        boolean tasksActive = false;
        if (!notesActive) {
            remoteConfig = (RemoteConfig)AccountHolder.getConfig();
            tasksActive = remoteConfig != null && remoteConfig.isEnabledInServer(SyncFlags.flags.get(new Integer(4)));
        }
        if (notesActive || tasksActive) {
            appointmentsLayout.setVisibility(View.VISIBLE);
        } else {
            appointmentsCheck.setChecked(false);
            appointmentsLayout.setVisibility(View.GONE);
        }
        remoteConfig = (RemoteConfig)AccountHolder.getConfig();
        boolean messagesActive = remoteConfig != null && remoteConfig.isEnabledInServer(SyncFlags.flags.get(new Integer(8)));
        if (messagesActive) {
            messagesLayout.setVisibility(View.VISIBLE);
        } else {
            messagesCheck.setChecked(false);
            messagesLayout.setVisibility(View.GONE);
        }
        // With no stored "Default" profile, one is created, added to the registry, saved together
        // with every other profile, and marked as the selected profile.
        defaultProfile = (SyncProfile)ConfigRegistry.getInstance(this).profiles.get("Default");
        if (defaultProfile == null) {
            defaultProfile = ConfigRegistry.getInstance(this).createProfile("Default");
            ConfigRegistry registry = ConfigRegistry.getInstance(this);
            ConfigValue profile = defaultProfile;
            registry.profiles.put(profile.getProfileName(), profile);
            Hashtable storedProfiles = ProfileSerializer.flattenProfiles(registry.profiles);
            registry.store.saveProfiles(storedProfiles);
            String name = profile.getProfileName();
            // The name was just put into profiles, so this lookup finds it and selectedSyncProfile
            // is set.
            if (registry.profiles.get(name) != null) {
                registry.profiles.put("selectedSyncProfile", name);
            }
        }
        remoteConfig = (RemoteConfig)AccountHolder.getConfig();
        // The roaming choice is offered unless the remote configuration turns it off; with no
        // configuration it is offered.
        syncOnRoamingEnabled = remoteConfig != null ? remoteConfig.isEnabledInConfig("SyncOnRoaming", true) : true;
        LinearLayout roamingLayout = (LinearLayout)findViewById(R.id.LinearLayoutRoaming);
        if (syncOnRoamingEnabled) {
            roamingLayout.setVisibility(View.VISIBLE);
            roamingSyncRadio = (RadioButton)findViewById(R.id.RadioButtonRoamingSync);
            noRoamingSyncRadio = (RadioButton)findViewById(R.id.RadioButtonNoRoamingSync);
            if (RemoteConfig.isEnabled("SyncOnRoaming", defaultProfile, true)) {
                roamingSyncRadio.setChecked(true);
            } else {
                noRoamingSyncRadio.setChecked(true);
            }
            roamingSyncRadio.setOnCheckedChangeListener(this);
            noRoamingSyncRadio.setOnCheckedChangeListener(this);
        } else {
            roamingLayout.setVisibility(View.GONE);
        }
        autoSyncLayout = (LinearLayout)findViewById(R.id.layoutAutoSync);
        remoteConfig = (RemoteConfig)AccountHolder.getConfig();
        // With no remote configuration, ConfirmAutoSync and RemindMeOfSync are off and AutoSync is
        // on.
        confirmAutoSyncEnabled = remoteConfig != null ? remoteConfig.isEnabledInConfig("ConfirmAutoSync", false) : false;
        remoteConfig = (RemoteConfig)AccountHolder.getConfig();
        autoSyncEnabled = remoteConfig != null ? remoteConfig.isEnabledInConfig("AutoSync", true) : true;
        remoteConfig = (RemoteConfig)AccountHolder.getConfig();
        remindMeEnabled = remoteConfig != null ? remoteConfig.isEnabledInConfig("RemindMeOfSync", false) : false;
        autoSyncRadio = (RadioButton)findViewById(R.id.RadioButtonAutoSync);
        manualSyncRadio = (RadioButton)findViewById(R.id.RadioButtonManualSync);
        autoSyncRadio.setText(AppContext.getInstance().getResources().getString(R.string.settings_automatic_sync));
        // In remind-me mode the automatic radio gets the reminder label, so the same radio stands
        // for either automatic sync or sync reminders.
        if (remindMeEnabled) {
            autoSyncRadio.setText(AppContext.getInstance().getResources().getString(R.string.settings_remind_me_sync));
        }
        RemoteConfig.isEnabled("ConfirmAutoSync", defaultProfile, false);
        boolean autoSync = RemoteConfig.isEnabled("AutoSync", defaultProfile, false);
        boolean remindMe = RemoteConfig.isEnabled("RemindMeOfSync", defaultProfile, true);
        // The automatic/manual choice is hidden only when automatic sync and reminders are both
        // disabled remotely.
        if (!autoSyncEnabled && !remindMeEnabled) {
            autoSyncLayout.setVisibility(View.GONE);
        }
        // Remind-me takes precedence: the radio follows RemindMeOfSync when that mode is on,
        // otherwise AutoSync, and stays unchecked when neither is enabled.
        if (remindMeEnabled) {
            autoSyncRadio.setChecked(remindMe);
        }
        else if (autoSyncEnabled) {
            autoSyncRadio.setChecked(autoSync);
        }
        // Manual is set as the opposite of automatic, so exactly one of the two radios is checked
        // after this.
        manualSyncRadio.setChecked(!autoSyncRadio.isChecked());
        Button b = (Button)findViewById(R.id.buttonCalendarSelect);
        remoteConfig = (RemoteConfig)AccountHolder.getConfig();
        // SelectiveBackup shows the calendar-selection button, plus the group button when contacts
        // are active; otherwise the calendar button is made invisible but still takes up its
        // space.
        if (remoteConfig != null ? remoteConfig.isEnabledInConfig("SelectiveBackup", false) : false) {
            b.setVisibility(View.VISIBLE);
            b.setOnClickListener(new CalendarSelectListener(this));
            if (contactsActive) {
                // Contact groups are chosen in their own screen; request code 14 is handled in
                // onActivityResult.
                Button groupsButton = (Button)findViewById(R.id.buttonGroupSelect);
                groupsButton.setVisibility(View.VISIBLE);
                groupsButton.setOnClickListener(new GroupSelectListener(this));
            }
        } else {
            b.setVisibility(View.INVISIBLE);
        }
        cosDescription = (TextView)findViewById(R.id.txtCOSDecription);
        cosButton = (Button)findViewById(R.id.btnCOS);
        // A class-of-service change is offered only when settings are saved remotely and
        // AllowCOSChange is enabled.
        if (savedRemotely) {
            remoteConfig = (RemoteConfig)AccountHolder.getConfig();
            boolean enableCOsChange = remoteConfig != null ? remoteConfig.isEnabledInConfig("AllowCOSChange", false) : false;
            if (enableCOsChange) {
                findViewById(R.id.layout_cos).setVisibility(View.VISIBLE);
                cosButton.setOnClickListener(new CosButtonListener(this));
            }
        }
        // These listeners are attached after the initial setChecked calls above, so those calls
        // did not reach onCheckedChanged; contacts and the roaming radios were already registered
        // earlier when shown.
        manualSyncRadio.setOnCheckedChangeListener(this);
        autoSyncRadio.setOnCheckedChangeListener(this);
        messagesCheck.setOnCheckedChangeListener(this);
        contactsCheck.setOnCheckedChangeListener(this);
        appointmentsCheck.setOnCheckedChangeListener(this);

        // Observers are restarted each time the screen is created.
        Logger.writeTrace("Stop content observer from settings");
        AppContext2.stopObservers();
        Logger.writeTrace("Start content observer from settings");
        AppContext2.registerObservers();
    }

    /**
     * Copies each widget's checked state into savedCheckStates; a null widget, such as a roaming
     * radio when roaming is hidden, keeps its slot's previous value.
     */
    private void saveCheckedStates() {
        checkBoxes = new CompoundButton[] {contactsCheck, appointmentsCheck, messagesCheck, autoSyncRadio, manualSyncRadio, roamingSyncRadio, noRoamingSyncRadio};
        for (int i = 0; i < checkBoxes.length; i++) {
            if (checkBoxes[i] != null)
               savedCheckStates[i] = checkBoxes[i].isChecked();
        }
    }

    /**
     * Returns true at the first non-null widget that differs from the snapshot; for example,
     * unchecking contacts after a snapshot in which it was checked gives true, and checking it
     * again gives false.
     */
    private boolean hasUnsavedChanges() {
        if (checkBoxes != null) {
            for (int i = 0; i < checkBoxes.length; i++) {
                if ( checkBoxes[i] != null) {
                    if (savedCheckStates[i] != checkBoxes[i].isChecked()) {
                       return true;
                    }
                }
            }

        }
       return false;
    }

    /**
     * Opens CalendarSelectionActivity with request code 13 when calendars exist and logs whether
     * auto or the user triggered it; otherwise shows an alert that an outside touch cannot
     * dismiss.
     */
    final void startCalendarSelection(final boolean auto) {
        calendarsAvailable = CalendarSelection.calendarsAvailable(getContentResolver());
        if (calendarsAvailable) {
            startActivityForResult(new Intent(this, CalendarSelectionActivity.class), 13);
            if (AnalyticsTracker.instance == null && this != null) {
                AnalyticsTracker.initialize(this);
            }
            final AnalyticsTracker tracker1 = AnalyticsTracker.instance;
            // auto picks the ".../auto" action, otherwise ".../user"; the same string also builds
            // the tracked URL.
            final String actionString = auto ? "mobileapp/gallery/calendars/open/auto" : "mobileapp/gallery/calendars/open/user";
            tracker1.trackEvent(actionString, tracker1.actionUrlPrefix + actionString, null, 0L);
        }
        else {
            final AlertDialog dialog = new AlertDialog.Builder(this).setMessage(AppContext.getInstance().getResources().getString(R.string.cal_no_cal_avail)).setPositiveButton(android.R.string.ok, new DismissClickListener(this)).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        awaitingCalendarCheck = false;
        // Runs startSync unless an activity result cleared refreshPending, then re-arms the flag
        // so only the first resume after request code 13 or 14 skips it.
        if (refreshPending) {
            startSync();
        }
        refreshPending = true;
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, back saves with a progress dialog instead of leaving; saveSettings
        // itself calls finish only when settings are not saved remotely.
        if (hasUnsavedChanges()) {
            saveSettings(true);
        } else {
			super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // screenReady stays false while the result is applied, so checking appointments below does
        // not start the selective-backup calendar check.
        screenReady = false;
        switch (requestCode) {
        case 13: {
            refreshPending = false;
            // A confirmed calendar selection checks the appointments box.
            if (resultCode == RESULT_OK) {
                this.appointmentsCheck.setChecked(true);
                break;
            }
            break;
        }
        case 14: {
            refreshPending = false;
            break;
        }
        // Request code 10 closes the settings screen unless that activity returned RESULT_OK.
        case 10: {
            if (resultCode != RESULT_OK) {
                this.finish();
                break;
            }
            break;
        }
        }
        screenReady = true;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final void applyLoadedSettings() {
        // The contacts and appointments listeners are removed while stored values are applied, so
        // these setChecked calls raise no permission prompts; they are reattached at the end.
        screenReady = false;
        contactsCheck.setOnCheckedChangeListener(null);
        appointmentsCheck.setOnCheckedChangeListener(null);
        defaultProfile = (SyncProfile)ConfigRegistry.getInstance(this).profiles.get("Default");
        Hashtable<?, ?> syncItmemsHash = defaultProfile.getDataStoreItemList();
        Enumeration<?> items = syncItmemsHash.elements();
        // Server state per item: 1 checks the box, 0 unchecks it, 2 unchecks it and hides the
        // option.
        while(items.hasMoreElements())
        {
            SyncItem a = (SyncItem) items.nextElement();
            if(a.getDataType() == 1)
            {
                if(a.getServerState() == 1)
                    contactsCheck.setChecked(true);
                else
                if(a.getServerState() == 0)
                    contactsCheck.setChecked(false);
                else
                if(a.getServerState() == 2)
                {
                    contactsCheck.setChecked(false);
                    contactsCheck.setVisibility(View.GONE);
                }
            } else
            if(a.getDataType() == 2)
            {
                // Calendar state is read only with WRITE_CALENDAR granted; if no calendar exists
                // and the server does not forbid appointments, the box is disabled instead of set.
                if (PermissionUtils.hasPermission(this, "android.permission.WRITE_CALENDAR")) {
                    calendarsAvailable = CalendarSelection.calendarsAvailable(getContentResolver());
                    if (!calendarsAvailable && a.getServerState() != 2) {
                        appointmentsCheck.setEnabled(false);
                    } else if (a.getServerState() == 1) {
                        appointmentsCheck.setChecked(true);
                    } else if(a.getServerState() == 0) {
                            appointmentsCheck.setChecked(false);
                    }
                } else {
                    Logger.writeTrace("Permission to access calendars denied. settings check box to false");
                    appointmentsCheck.setChecked(false);
                }

                // Server state 2 hides the appointments row whether or not the permission is held.
                if(a.getServerState() == 2)
                {
                    Logger.writeTrace("Calendars not allowed by server, hiding the option");
                    appointmentsCheck.setChecked(false);
                    appointmentsLayout.setVisibility(View.GONE);
                }
            }
        }
        // Message backup uses the same 0/1/2 scheme as the server state.
        int autoSyncMessages = defaultProfile.getMessageBackup();
        if(autoSyncMessages == 1)
            messagesCheck.setChecked(true);
        else
        if(autoSyncMessages == 0)
            messagesCheck.setChecked(false);
        else
        if(autoSyncMessages == 2)
        {
            messagesCheck.setChecked(false);
            messagesLayout.setVisibility(View.GONE);
        }
        // Sync type 0 keeps the label chosen in onCreate; 1 gives the automatic label, any other
        // value the reminder label.
        if(defaultProfile.getSyncType() != 0)
        {
            if(defaultProfile.getSyncType() == 1)
                autoSyncRadio.setText(AppContext.getInstance().getResources().getString(R.string.settings_automatic_sync));
            else
                autoSyncRadio.setText(AppContext.getInstance().getResources().getString(R.string.settings_remind_me_sync));
        }
        // Auto-sync value 2 acts like manual and also hides the messages row; values outside 0 to
        // 2 leave both radios unchanged.
        int syncChoice = defaultProfile.getAutoSync();
        if(syncChoice == 1)
        {
            autoSyncRadio.setChecked(true);
            manualSyncRadio.setChecked(false);
        } else
        if(syncChoice == 0)
        {
            autoSyncRadio.setChecked(false);
            manualSyncRadio.setChecked(true);
        } else
        if(syncChoice == 2)
        {
            autoSyncRadio.setChecked(false);
            manualSyncRadio.setChecked(true);
            messagesLayout.setVisibility(View.GONE);
        }
        // The snapshot is taken before the permission checks below, so a box unchecked for lack of
        // permission counts as an unsaved change and gets saved on leaving.
        screenReady = true;
        saveCheckedStates();
        if (contactsCheck.isChecked() && !PermissionUtils.hasPermission(this, "android.permission.WRITE_CONTACTS")) {
            contactsCheck.setChecked(false);
        }
        if (appointmentsCheck.isChecked() && !PermissionUtils.hasPermission(this, "android.permission.WRITE_CALENDAR")) {
            appointmentsCheck.setChecked(false);
        }
        appointmentsCheck.setOnCheckedChangeListener(this);
        contactsCheck.setOnCheckedChangeListener(this);
    }

    @Override
    protected final void applyLocalSettings() {
        // Unlike applyLoadedSettings, the listeners stay attached here, so a box that becomes
        // checked goes through onCheckedChanged.
        defaultProfile = (SyncProfile)ConfigRegistry.getInstance(this).profiles.get("Default");
        Hashtable<?, ?> syncItmemsHash = defaultProfile.getDataStoreItemList();
        Enumeration<?> items = syncItmemsHash.elements();
        while(items.hasMoreElements())
        {
            SyncItem a = (SyncItem) items.nextElement();
            switch(a.getDataType())
            {
            case 1:
                if(a.getServerState() == 2)
                    contactsCheck.setChecked(false);
                else
                    contactsCheck.setChecked(a.isActive());
                // Contacts are hidden in every case, after the box takes the item's active flag,
                // or false for server state 2.
                contactsCheck.setVisibility(View.GONE);
                break;

            case 2:
                // The appointments item is applied only while its box is unchecked: state 2 hides
                // the row, otherwise the box follows the item when calendars exist and is disabled
                // when none do.
                if(!appointmentsCheck.isChecked())
                    if(a.getServerState() == 2)
                        appointmentsLayout.setVisibility(View.GONE);
                    else
                    if (calendarsAvailable = CalendarSelection.calendarsAvailable(getContentResolver()))
                        appointmentsCheck.setChecked(a.isActive());
                    else
                        appointmentsCheck.setEnabled(false);
                break;

            case 8:
                // Any messages item hides the messages row.
                messagesLayout.setVisibility(View.GONE);
                break;
            }
        }
        // screenReady is set and the snapshot taken only after all widget changes above.
        this.screenReady = true;
        this.saveCheckedStates();
    }

    @Override
    protected final void scheduleSettingsReload() {
        refreshPending = true;
    }
    /**
     * Writes widget states into the Default profile, records analytics and stores all profiles.
     * Remote saving starts settingsSaver on a new thread, plus a wait dialog when showProgress is
     * set; local saving restarts the observers, shows the toast and finishes.
     */
    private void saveSettings(boolean showProgress)
    {
        defaultProfile = (SyncProfile)ConfigRegistry.getInstance(this).profiles.get("Default");
        // Each key is written only when its option is offered remotely, as "true" or "false"; the
        // automatic radio feeds AutoSync, RemindMeOfSync and ConfirmAutoSync alike.
        if(syncOnRoamingEnabled)
        {
            defaultProfile.putValue("SyncOnRoaming.DefaultEnable", String.valueOf(roamingSyncRadio.isChecked()));
        }
        if(autoSyncEnabled)
        {
            defaultProfile.putValue("AutoSync.DefaultEnable", String.valueOf(autoSyncRadio.isChecked()));
        }
        if(remindMeEnabled)
        {
            defaultProfile.putValue("RemindMeOfSync.DefaultEnable", String.valueOf(autoSyncRadio.isChecked()));
        }
        if(confirmAutoSyncEnabled)
        {
            defaultProfile.putValue("ConfirmAutoSync.DefaultEnable", String.valueOf(autoSyncRadio.isChecked()));
        }
        // Settings events: 1 when roaming sync is checked, 2 otherwise (also when roaming is not
        // offered); 3 for automatic, 4 for manual.
        if (syncOnRoamingEnabled && roamingSyncRadio.isChecked()) {
    		if (AnalyticsTracker.instance == null && this != null) {
    			AnalyticsTracker.initialize(this);
    		}
    		AnalyticsTracker.instance.trackSettingsChange(1);
    	}
    	else {
    		if (AnalyticsTracker.instance == null && this != null) {
    			AnalyticsTracker.initialize(this);
    		}
    		AnalyticsTracker.instance.trackSettingsChange(2);
    	}

    	if (autoSyncRadio.isChecked()) {
    		if (AnalyticsTracker.instance == null && this != null) {
    			AnalyticsTracker.initialize(this);
    		}
    		AnalyticsTracker.instance.trackSettingsChange(3);
    	}
    	else {
    		if (AnalyticsTracker.instance == null && this != null) {
    			AnalyticsTracker.initialize(this);
    		}
    		AnalyticsTracker.instance.trackSettingsChange(4);
    	}
        defaultProfile = (SyncProfile)ConfigRegistry.getInstance(this).profiles.get("Default");
        Hashtable<Integer, SyncItem> syncItems = defaultProfile.getDataStoreItemList();
        SyncItem a;
        // Only types enabled remotely are written; a missing item is created and stored under its
        // data type, and keys 2 and 4 both follow the appointments box.
        RemoteConfig remoteConfig = (RemoteConfig)AccountHolder.getConfig();
        boolean contactsActive = remoteConfig != null && remoteConfig.isEnabledInServer(SyncFlags.flags.get(new Integer(1)));
        if (contactsActive) {
            a = findItemById(syncItems, 1);
            if (a == null) {
                a = SyncItemFactory.createItem(1);
                syncItems.put(new Integer(a.getDataType()), a);
            }
            a.setActive(contactsCheck.isChecked());
        }
        remoteConfig = (RemoteConfig)AccountHolder.getConfig();
        boolean notesActive = remoteConfig != null && remoteConfig.isEnabledInServer(SyncFlags.flags.get(new Integer(2)));
        if (notesActive) {
            a = findItemById(syncItems, 2);
            if (a == null) {
                a = SyncItemFactory.createItem(2);
                syncItems.put(new Integer(a.getDataType()), a);
            }
            a.setActive(appointmentsCheck.isChecked());
        }
        remoteConfig = (RemoteConfig)AccountHolder.getConfig();
        boolean tasksActive = remoteConfig != null && remoteConfig.isEnabledInServer(SyncFlags.flags.get(new Integer(4)));
        if (tasksActive) {
            a = findItemById(syncItems, 4);
            if (a == null) {
                a = SyncItemFactory.createItem(4);
                syncItems.put(new Integer(a.getDataType()), a);
            }
            a.setActive(appointmentsCheck.isChecked());
        }
        remoteConfig = (RemoteConfig)AccountHolder.getConfig();
        boolean messagesActive = remoteConfig != null && remoteConfig.isEnabledInServer(SyncFlags.flags.get(new Integer(8)));
        if (messagesActive) {
            a = findItemById(syncItems, 8);
            if (a == null) {
                a = SyncItemFactory.createItem(8);
                syncItems.put(new Integer(a.getDataType()), a);
            }
            a.setActive(messagesCheck.isChecked());
        }
        // Only 1 or 0 is saved, so a loaded auto-sync value of 2 becomes 0 here.
        int autoSync;
        if(autoSyncRadio.isChecked())
            autoSync = 1;
        else
            autoSync = 0;
        defaultProfile.setAutoSync(autoSync);
        defaultProfile.setDataStoreItemList(syncItems);
        // Same store sequence as in onCreate: put the profile, flatten and save every profile,
        // then select it.
        ConfigRegistry registry = ConfigRegistry.getInstance(this);
        ConfigValue profile = defaultProfile;
        registry.profiles.put(profile.getProfileName(), profile);
        Hashtable storedProfiles = ProfileSerializer.flattenProfiles(registry.profiles);
        registry.store.saveProfiles(storedProfiles);
        String name = profile.getProfileName();
        if (registry.profiles.get(name) != null) {
            registry.profiles.put("selectedSyncProfile", name);
        }
        if(savedRemotely)
        {
            (new Thread(null, settingsSaver, "settingsSaverThread")).start();
            // The dialog is not shown on an activity that is already finishing.
            if(showProgress && !isFinishing())
            {
                String title = AppContext.getInstance().getResources().getString(R.string.please_wait);
                String msg = AppContext.getInstance().getResources().getString(R.string.saving_settings);
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(title);
                progressDialog.setMessage(msg);
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        } else
        {
            Logger.writeTrace("Stop content observer from settings");
            AppContext2.stopObservers();
            Logger.writeTrace("Start content observer from settings");
            AppContext2.registerObservers();
            Toast pop = Toast.makeText(getApplicationContext(), AppContext.getInstance().getResources().getString(R.string.alert_settings_saved), Toast.LENGTH_SHORT);
            pop.setGravity(Gravity.CENTER, 0, 0);
            pop.show();
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            final RemoteConfig remoteConfig = (RemoteConfig)AccountHolder.getConfig();
            if ((remoteConfig != null ? remoteConfig.isEnabledInConfig("SelectiveBackup", false) : false) && buttonView.getId() == R.id.checkAppointments) {
                if (!this.screenReady || this.awaitingCalendarCheck) {
                    return;
                }
                if (!PermissionUtils.hasPermission(this, "android.permission.WRITE_CALENDAR")) {
                    // Unchecking first keeps the box off until the permission callback acts; the
                    // nested onCheckedChanged call sees false and returns at once.
                    appointmentsCheck.setChecked(false);
                    requestPermissionWithRationale("android.permission.WRITE_CALENDAR", R.string.calendar_permission_request_rationale, 60, new SelectiveCalendarPermissionListener(this));
                    return;
                }
                this.postCalendarCheck();
                return;
            } else {
                if (buttonView.getId() == R.id.checkAppointments) {
                    if (!PermissionUtils.hasPermission(this, "android.permission.WRITE_CALENDAR")) {
                        appointmentsCheck.setChecked(false);
                        requestPermissionWithRationale("android.permission.WRITE_CALENDAR", R.string.calendar_permission_request_rationale, 60, new CalendarToggleListener(this));
                        return;
                    }
                } else if (buttonView.getId() == R.id.checkContacts) {
                    if (!PermissionUtils.hasPermission(this, "android.permission.WRITE_CONTACTS")) {
                        contactsCheck.setChecked(false);
                        requestPermissionWithRationale("android.permission.WRITE_CONTACTS", R.string.contact_permission_request_rationale, 50,
                                new ContactToggleListener(this));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Sets awaitingCalendarCheck and posts CalendarPermissionCheck on the calling thread's looper
     * with a 200 ms delay; nothing happens when the box was never looked up.
     */
    final void postCalendarCheck() {
        if (this.appointmentsCheck != null) {
            final Handler handler = new Handler();
            this.awaitingCalendarCheck = true;
            handler.postDelayed(new CalendarPermissionCheck(this), 200L);
        }
    }

    @Override
    protected final void prepareNavigation() {
        if (hasUnsavedChanges()) {
            saveSettings(false);
        }
    }
}
