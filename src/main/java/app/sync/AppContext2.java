package app.sync;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.IBinder;

import cg.mtn.mtnsauvegarde.R;

import com.cylevan.o3sis.ScreenMain;

import java.util.Date;
import java.util.Enumeration;

/**
 * Service that watches the contacts and calendar databases and triggers a
 * Remind Me check or a background sync when they change.
 */
public class AppContext2 extends Service {
    private static AppointmentObserver appointmentObserver;
    private static boolean appointmentObserverRegistered = false;
    private static ContactObserver contactObserver;
    private static boolean contactObserverRegistered = false;

    /**
     * Static callers such as registerObservers and stopObservers do nothing unless onCreate has
     * run and onDestroy has not.
     */
    private static boolean running = false;
    /**
     * Static, so the existing-media check runs at most once per process, however often the service
     * is started.
     */
    private static boolean selectiveBackupChecked = false;

    /**
     * Set in onCreate, and null until the service has been created.
     */
    private static AppContext2 instance;

    public AppContext2() {
	super();
    }

    @Override
    public IBinder onBind(final Intent intent) {

	return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags,
	    final int startId) {

	// The default Service.onStartCommand also calls onStart, so scanExistingMedia runs twice per
	// start. The flag makes the second call return at once.
	final int res = super.onStartCommand(intent, flags, startId);
	scanExistingMedia();
	return res;
    }

    @Override
    public void onStart(final Intent intent, final int startId) {

	super.onStart(intent, startId);
	scanExistingMedia();
    }

    /**
     * On the first service start, if selective backup is enabled and existing
     * media has not been detected yet, start the detection once.
     */
    private void scanExistingMedia() {
	if (selectiveBackupChecked) {
	    return;
	}
	// Set before the config and preference checks, so a disabled feature or an earlier detection
	// is not looked at again until the process restarts.
	selectiveBackupChecked = true;

	final RemoteConfig config = AccountHolder.getConfig();
	final boolean enabled = config != null
		&& config.isEnabledInConfig("SelectiveBackup", false);
	if (!enabled) {
	    return;
	}

	final SharedPreferences preferences = getSharedPreferences(
		"O3SISPrefs", MODE_PRIVATE);
	if (preferences.getBoolean("existing_media_detected", false)) {
	    return;
	}

	// onCreate always runs before a start command, so instance is already set here.
	final MediaIndex index = MediaIndex.getInstance(instance);
	// The new object is not stored; only its construction matters here.
	new ExistingMediaDetector(this, index);

	// Recorded only after detection was started. If that throws, the preference stays false and a
	// later process tries again; commit writes synchronously.
	final SharedPreferences.Editor editor = getSharedPreferences(
		"O3SISPrefs", MODE_PRIVATE).edit();
	editor.putBoolean("existing_media_detected", true);
	editor.commit();
    }

    @Override
    public void onCreate() {

	super.onCreate();

	// Must be set before registerObservers, which reaches the content resolver through instance.
	instance = this;
	running = true;
	if (SyncManager.instance == null) {
	    SyncManager.instance = new SyncManager();
	}
	// While a sync is in progress no observers are registered, and they stay unregistered until
	// registerObservers is called again.
	if (!SyncManager.instance.syncing) {
	    registerObservers();
	}
    }

    @Override
    public void onDestroy() {

	if (contactObserver != null) {
	    Logger.writeTrace("Contacts Content Observer shutting down...");
	    // Unregister the Content Observer
	    getContentResolver().unregisterContentObserver(contactObserver);
	}
	if (appointmentObserver != null) {
	    Logger.writeTrace("AppointmentsContentObserver shutting down...");
	    // Unregister Appointment Content Observer
	    getContentResolver().unregisterContentObserver(appointmentObserver);
	}
	// Cleared after unregistering, so later static calls treat the service as gone.
	running = false;
	// A new service registers the observers again.
	contactObserverRegistered = appointmentObserverRegistered = false;
	super.onDestroy();
    }

    /**
     * Registers an observer for each active item of the Default profile, by data type. The
     * registered flags make repeated calls register each observer at most once, and each observer
     * object is created once and reused. Throws if the Default profile is missing.
     */
    public static void registerObservers() {

	if (!running) {
	    return;
	}
	UpdateManager.getInstance();
	UpdateManager.initStatistics(instance);
	// load the default sync profile
	final ConfigValue config = (ConfigValue) ConfigRegistry.getInstance(
		instance).profiles.get("Default");
	// check config for enabled obervers
	final Enumeration items = config.getDataStoreItemList().elements();
	while (items.hasMoreElements()) {
	    final SyncItem item = (SyncItem) items.nextElement();
	    if (!item.isActive()) {
		continue;
	    }
	    final int profileType = item.getDataType();
	    switch (profileType) {
	    case 1: // contacts

		if (!contactObserverRegistered) {
		    if (contactObserver == null) {
			contactObserver = instance.new ContactObserver();
		    }
		    // Unregistering first keeps the resolver from holding this observer twice, and has no
		    // effect if it was not registered. Passing true also reports changes below the URI.
		    Logger.writeTrace("Contact Content Observer starting...");
		    // Unregister the Content Observer
		    instance.getContentResolver().unregisterContentObserver(
			    contactObserver);
		    // Register Contact Content Observer
		    instance.getContentResolver().registerContentObserver(
			    Uri.parse("content://com.android.contacts/contacts"),
			    true, contactObserver);
		    contactObserverRegistered = true;
		}
		break;
	    case 2: // calendar
		if (!appointmentObserverRegistered) {
		    if (appointmentObserver == null) {
			appointmentObserver = instance.new AppointmentObserver();
		    }
		    Logger.writeTrace("Appointment Content Observer starting...");
		    // Unregister the Content Observer
		    instance.getContentResolver().unregisterContentObserver(
			    appointmentObserver);

		    instance.getContentResolver().registerContentObserver(
			    AndroidAppointmentDB.getContentUri(), true,
			    appointmentObserver);
		    appointmentObserverRegistered = true;
		}
		break;
	    default:
		break;
	    }
	}
    }

    @Override
    public boolean onUnbind(final Intent intent) {

	Logger.writeTrace("onUnbind PIMChangeListener");
	return super.onUnbind(intent);
    }

    /**
     * Unregisters only observers marked as registered and clears their flags, so registerObservers
     * can add them again. The observer objects are kept.
     */
    public static void stopObservers() {

	if (!running) {
	    return;
	}
	if (instance == null) {
	    Logger.writeTrace("context: " + instance);
	    return;
	}
	if (instance.getContentResolver() == null) {
	    Logger.writeTrace("context.getContentResolver(): "
		    + instance.getContentResolver());
	    return;
	}
	if ((contactObserver != null) && contactObserverRegistered) {
	    Logger.writeTrace("Contacts Content Observer shutting down...");
	    Logger.writeTrace("contactsContentObserver: " + contactObserver);
	    // Unregister the Content Observer
	    instance.getContentResolver().unregisterContentObserver(
		    contactObserver);
	    contactObserverRegistered = false;
	}
	if ((appointmentObserver != null) && appointmentObserverRegistered) {
	    Logger.writeTrace("Appointments Content Observer shutting down...");
	    // Unregister Appointment Content Observer
	    instance.getContentResolver().unregisterContentObserver(
		    appointmentObserver);
	    appointmentObserverRegistered = false;
	}
	Logger.writeTrace("Stop Content Observer");
    }

    /**
     * Decides from the stored change counters and the last sync date whether to show a reminder or
     * start a background sync. Any exception, including a non-numeric remote config value, is
     * logged and the check is skipped.
     */
    private void checkRemindMeSync(final String triggerOrigin) {

	try {
	    Logger.writeTrace("Checking for Remind Me Sync...");

	    // if sync is running, skip check to not influence current sync.
	    if (SyncManager.instance == null) {
		SyncManager.instance = new SyncManager();
	    }
	    if (SyncManager.instance.syncing) {
		Logger.writeTrace("Not performing Remind Me sync check. A synchronization is already running...");

		// reset counter, if a sync is running. the actual change has
		// already happened and the noticounter was incremented, even if
		// sync is running. if we would not reset here, we would sync
		// again when the current sync is ready -> this is unnecessary.
		resetChangeCounters();
		return;
	    }

	    final ConfigValue config = (ConfigValue) ConfigRegistry.getInstance(
		    instance).profiles.get("Default");
	    // With no recorded sync, the last sync counts as now, so only the change-count rule can
	    // fire before the first sync.
	    long lastSyncCounter = System.currentTimeMillis();

	    if (config.getSyncEnd() != null) {
		lastSyncCounter = config.getSyncEnd().getTime();
	    }

	    final long currentCounter = System.currentTimeMillis();

	    final SharedPreferences preferences = instance.getSharedPreferences(
		    "O3SISLauncherPrefs", MODE_PRIVATE);
	    final int contactCount = preferences.getInt("conchanges", 0);
	    final long lastNotice = preferences.getLong("lastNotification", 0);
	    final int imageCount = preferences.getInt("imgchanges", 0);
	    final int videoCount = preferences.getInt("vidchanges", 0);
	    final int appointmentCount = preferences.getInt("apptchanges", 0);
	    boolean hasSubscribed = preferences.getBoolean("hassub", false);

	    // T&C optional feature toggle - enabled by default
	    final RemoteConfig remoteConfig = AccountHolder
		    .getConfig();
	    boolean tcEnabled = true;
	    if (remoteConfig != null) {
		tcEnabled = remoteConfig.isEnabledInConfig("TermsAndConditions",
			true);
	    }

	    /*
	     * we only want to show a notification for Remind Me once per day!
	     * that is why we compare the date of the last notification with
	     * the current date.
	     */
	    final Date currentTime = new Date(System.currentTimeMillis());
	    final Date lastNotificationTime = new Date(lastNotice);
	    // Day.month.year in the local time zone. getMonth is zero-based and getYear counts from
	    // 1900, which does not matter because both sides use the same form. A lastNotification of
	    // 0 gives a 1970 date and never matches today.
	    final String checkCurrentDate = currentTime.getDate() + "."
		    + currentTime.getMonth() + "." + currentTime.getYear();
	    final String checkLastNoticeDate = lastNotificationTime.getDate() + "."
		    + lastNotificationTime.getMonth() + "."
		    + lastNotificationTime.getYear();
	    Logger.writeTrace("checking for current date: " + checkCurrentDate);
	    Logger.writeTrace("checking for last notification date: "
		    + checkLastNoticeDate);

	    // This once-per-day check runs before both thresholds, so nothing happens on a day a
	    // notification was already recorded.
	    final boolean equal = checkCurrentDate.equals(checkLastNoticeDate);
	    if (equal) {
		Logger.writeTrace("We have already seen the notification for remind me sync today. skipping till tomorrow!");
		return;
	    }

	    final String message = AppContext.getContext().getResources()
		    .getString(R.string.notification_data_changed_text);
	    final String title = AppContext.getContext().getResources()
		    .getString(R.string.notification_title);

	    // get values from remote config if available
	    final int pref_changeCount = Integer
		    .parseInt(RemoteConfig.getLocalizedString("RemindMeNoOfChanges",
			    "15"));
	    // Days. The default "7" gives 7 * 86,400,000 = 604,800,000 ms. The 24L keeps the product
	    // in long; int arithmetic would overflow above 24 days (25 days is 2,160,000,000 ms, past
	    // 2,147,483,647).
	    final int pref_daysSinceLastsync = Integer
		    .parseInt(RemoteConfig.getLocalizedString(
			    "RemindMeTimerInterval", "7"));

	    Logger.writeTrace("TOTAL CHANGES: "
		    + (contactCount + imageCount + videoCount + appointmentCount));
	    Logger.writeTrace("CON CHANGES: " + contactCount);
	    Logger.writeTrace("VID CHANGES: " + videoCount);
	    Logger.writeTrace("IMG CHANGES: " + imageCount);
	    Logger.writeTrace("APT CHANGES: " + appointmentCount);
	    Logger.writeTrace("LAST SYNC WAS: " + lastSyncCounter);
	    Logger.writeTrace("1 WEEK BACK..: "
		    + (currentCounter - (pref_daysSinceLastsync * 24L * 60 * 60 * 1000)));
	    // check whether the last sync is older than the configured interval
	    if (lastSyncCounter < currentCounter - (pref_daysSinceLastsync * 24L * 60 * 60 * 1000)) {
		// The interval rule takes precedence; the change count is checked only when the last sync
		// is recent enough.
		Logger.writeTrace("we have not synchronized successfully in one week. show notification.");
		// if no subscription available. show Terms & Conditions first
		if (!hasSubscribed) {
		    // Without a subscription the notification is shown only when T&C is enabled, but the
		    // counters are reset either way, so counting starts again from zero.
		    if (tcEnabled) {
			Logger.writeTrace("show notification -> end up in T&C screen");
			NetworkUtils.addNotificationBarItem(
				android.R.drawable.stat_notify_sync, this, 23565255,
				title, message, ScreenMain.class);
			if (AnalyticsTracker.instance == null && this != null) {
			    AnalyticsTracker.initialize(this);
			}
			AnalyticsTracker.instance.trackRemindMeNotification();
		    }
		    // reset change counters to avoid too many notifications
		    resetChangeCounters();
		    return;
		}

		Logger.writeTrace("continue with remind me flow... checking dependencies...");
		startBackgroundSync(triggerOrigin);

	    } else if ((contactCount + imageCount + videoCount + appointmentCount) >= pref_changeCount) {
		// The sum of all four counters is compared. For example, 10 contact and 5 appointment
		// changes meet the default threshold of 15.
		Logger.writeTrace("more than " + pref_changeCount
			+ " items have been changed. show notification.");

		// if no subscription available. show Terms & Conditions first
		if (!hasSubscribed) {
		    if (tcEnabled) {
			Logger.writeTrace("show notification -> end up in T&C screen");
			NetworkUtils.addNotificationBarItem(
				android.R.drawable.stat_notify_sync, this, 23565255,
				title, message, ScreenMain.class);
			if (AnalyticsTracker.instance == null && this != null) {
			    AnalyticsTracker.initialize(this);
			}
			AnalyticsTracker.instance.trackRemindMeNotification();
		    }
		    // reset change counters to avoid too many notifications
		    resetChangeCounters();
		    return;
		}

		Logger.writeTrace("continue with remind me flow... checking dependencies...");
		startBackgroundSync(triggerOrigin);
	    }
	} catch (final Exception e) {
	    e.printStackTrace();
	    Logger.writeTrace(e.getMessage() + e.toString());
	}
    }

    /**
     * Starts SyncService unless low battery blocks it. The battery result only cancels when the
     * LowBattery feature is enabled, which is also the case when no remote config is present.
     */
    private static void startBackgroundSync(final String triggerOrigin) {

	final ConfigValue config = (ConfigValue) ConfigRegistry.getInstance(
		instance).profiles.get("Default");

	// check low battery
	final boolean batteryOkay = NetworkUtils.isSyncAllowedByBattery(instance, config);

	final RemoteConfig remoteConfig = AccountHolder
		.getConfig();
	boolean batteryFeatureEnabled = true;
	if (remoteConfig != null) {
	    batteryFeatureEnabled = remoteConfig.isEnabledInConfig("LowBattery",
		    true);
	}
	Logger.writeTrace("batteryOkay=" + batteryOkay);
	Logger.writeTrace("batteryFeatureEnabled=" + batteryFeatureEnabled);

	if (batteryFeatureEnabled && !batteryOkay) {
	    Logger.writeTrace("battery feature enabled and battery is NOT ok. cancelling background sync.");
	    return;
	}

	// check auto retry feature
	final RemoteConfig autoRetryConfig = AccountHolder
		.getConfig();
	// The counters are reset before the sync starts. With auto retry the schedule is {0} followed
	// by the configured retry delays, otherwise just {0}.
	boolean autoRetryEnabled = false;
	if (autoRetryConfig != null) {
	    autoRetryEnabled = autoRetryConfig.isEnabledInConfig(
		    "SyncAutoRetry", false);
	}
	// reset the change counters, as the changes are synced now
	resetChangeCounters();

	// build delay schedule: use auto retry delays if enabled, otherwise
	// single 0-delay
	final int[] delays = buildDelaySchedule(config, 0, autoRetryEnabled);

	SyncScheduler.cancelTimer();
	NetworkUtils.saveLastNotificationTime(instance);
	final Intent serviceIntent = new Intent(instance, SyncService.class);
	serviceIntent.putExtra("try_again", Integer.valueOf(0));
	serviceIntent.putExtra("backgroundsync_delay_second", delays);
	serviceIntent.putExtra("type_of_trigger", 2);
	serviceIntent.putExtra(SyncService.TRIGGER_ORIGIN_KEY, triggerOrigin);
	serviceIntent.putExtra("isSas", false);
	instance.startService(serviceIntent);
	if (AnalyticsTracker.instance == null && instance != null) {
	    AnalyticsTracker.initialize(instance);
	}
	AnalyticsTracker.instance.trackRemindMeNotification();
    }

    private static void resetChangeCounters() {
	final SharedPreferences preferences = instance.getSharedPreferences(
		"O3SISLauncherPrefs", MODE_PRIVATE);
	final SharedPreferences.Editor editor = preferences.edit();
	editor.putInt("conchanges", 0);
	editor.putInt("imgchanges", 0);
	editor.putInt("vidchanges", 0);
	editor.putInt("apptchanges", 0);
	editor.commit();
    }

    /**
     * Build the delay schedule for SyncService. When auto retry is enabled, the
     * first delay is for the initial attempt, followed by the configured
     * retry delays. When disabled, only the initial delay is used.
     *
     * @param config
     *            The sync profile config
     * @param immediateDelay
     *            The delay for the first attempt, in seconds
     * @param autoRetryEnabled
     *            Whether the auto retry feature is enabled in remote config
     * @return The delay schedule as an int array
     */
    private static int[] buildDelaySchedule(final ConfigValue config,
	    final int immediateDelay, final boolean autoRetryEnabled) {

	// For example, immediateDelay 120 with retry delays {30, 300} gives {120, 30, 300}, and an
	// empty retry array gives {120}.
	if (autoRetryEnabled) {
	    final int[] retryDelays = RemoteConfig.getAutoRetryDelays(config);
	    // prepend the immediate delay to the retry delays
	    final int[] countdownArray = new int[retryDelays.length + 1];
	    System.arraycopy(retryDelays, 0, countdownArray, 1,
		    retryDelays.length);
	    countdownArray[0] = immediateDelay;
	    return countdownArray;
	} else {
	    return new int[] { immediateDelay };
	}
    }

    final class AppointmentObserver extends ContentObserver {

	private AppContext2 service;

	public AppointmentObserver() {

	    // A null handler makes onChange run on a binder thread instead of the main thread.
	    super(null);
	    this.service = AppContext2.this;
	}

	@Override
	public final synchronized void onChange(final boolean selfChange) {

	    // skip if the calendar feature is disabled
	    if (!RemoteConfig.isFeatureEnabled(2)) {
		return;
	    }

	    // if sync is running, skip
	    if (SyncManager.instance == null) {
		SyncManager.instance = new SyncManager();
	    }
	    if (SyncManager.instance.syncing) {
		return;
	    }

	    Logger.writeTrace("APPOINTMENT OBSERVER NOTIFIED! APPOINTMENT DATABASE CHANGED!");

	    // Every notification increments the appointment counter, with no one-second grouping.
	    // Counting happens before the subscription check, so changes build up for non-subscribers
	    // too.
	    boolean hasSubscribed = false;

	    // count the calendar change
	    if (AppContext2.instance != null) {
		final SharedPreferences preferences = AppContext2.instance
			.getSharedPreferences("O3SISLauncherPrefs",
				MODE_PRIVATE);
		hasSubscribed = preferences.getBoolean("hassub", false);
		int appointmentCount = preferences
			.getInt("apptchanges", 0);
		final SharedPreferences.Editor editor = preferences.edit();
		appointmentCount++;
		editor.putInt("apptchanges", appointmentCount);
		editor.commit();
		Logger.writeTrace("Appointment Change Count: "
			+ appointmentCount);
	    }

	    if ((AppContext2.instance == null) || !hasSubscribed) {
		Logger.writeTrace("SYNC ON CHANGE WILL NOT BE INITIATED: user has not subscribed!");
	    } else {
		final ConfigValue config = (ConfigValue) ConfigRegistry
			.getInstance(AppContext2.instance).profiles
			.get("Default");

		// check auto retry feature
		final RemoteConfig retryConfig = AccountHolder
			.getConfig();
		boolean retryEnabled = false;
		if (retryConfig != null) {
		    retryEnabled = retryConfig.isEnabledInConfig(
			    "SyncAutoRetry", false);
		}

		// With a non-zero sync mode only retry mode 1 acts, and any other retry mode does nothing
		// here. Sync mode 1 schedules a sync 120 seconds out; other modes fall back to the Remind
		// Me check.
		if (config.getSyncType() != 0) {
		    if (config.getAutoSync() == 1) {
			if (config.getSyncType() == 1) {
			    // sync after two minutes
			    final int[] countdownArray = buildDelaySchedule(config,
				    120, retryEnabled);
			    SyncScheduler.start(AppContext2.instance,
				    SyncService.ORIGIN_CALENDAR_OBSERVER,
				    countdownArray);
			} else {
			    // otherwise run the remind me check
			    this.service.checkRemindMeSync(SyncService.ORIGIN_CALENDAR_OBSERVER);
			}
		    }
		} else if (SyncConditions.isRemindMeEnabled()) {
		    if (SyncConditions
			    .isRemindMeDefaultEnabled(AppContext2.instance)) {
			this.service.checkRemindMeSync(SyncService.ORIGIN_CALENDAR_OBSERVER);
		    }
		} else if (SyncConditions
			.isAutoSyncEnabled()
			&& SyncConditions
				.isAutoSyncDefaultEnabled(AppContext2.instance)) {
		    final int[] countdownArray = buildDelaySchedule(config,
			    120, retryEnabled);
		    SyncScheduler.start(AppContext2.instance,
			    SyncService.ORIGIN_CALENDAR_OBSERVER,
			    countdownArray);
		}
		super.onChange(selfChange);
	    }
	}

    }

    /**
     * This is the observer class whose onChange() gets called whenever Contact
     * DB is changed.
     */
    public final class ContactObserver extends ContentObserver {

	private long lastChange;
	private long currentTime;
	private AppContext2 service;

	public ContactObserver() {

	    super(null);
	    this.service = AppContext2.this;
	}

	/**
	 * Synchronized because notifications arrive on binder threads and this method reads, then
	 * rewrites, the stored counter.
	 */
	@Override
	public final synchronized void onChange(final boolean selfChange) {

	    // skip if the address book feature is disabled
	    if (!RemoteConfig.isFeatureEnabled(1)) {
		return;
	    }

	    // if sync is running, skip
	    if (SyncManager.instance == null) {
		SyncManager.instance = new SyncManager();
	    }
	    if (SyncManager.instance.syncing) {
		return;
	    }

	    Logger.writeTrace("CONTACT OBSERVER NOTIFIED! CONTACT DATABASE CHANGED!");

	    boolean hasSubscribed = false;
	    if (AppContext2.instance != null) {
		final SharedPreferences preferences = AppContext2.instance
			.getSharedPreferences("O3SISLauncherPrefs",
				MODE_PRIVATE);
		hasSubscribed = preferences.getBoolean("hassub", false);
		int contactCount = preferences.getInt("conchanges", 0);
		this.lastChange = preferences.getLong("lastChange", 0);
		this.currentTime = System.currentTimeMillis();

		// lastChange is rewritten on every notification, so a burst with gaps under one second
		// counts once: notifications at 0, 600 and 1200 ms add one change. This early return also
		// skips the sync decision.
		if (this.currentTime < this.lastChange + 1000) {
		    // a notification within one second of the last one is
		    // assumed to belong to the same contact change: only store
		    // the current time as the last change time.
		    Logger.writeTrace("Last observer notification was less than 1 second ago. we assume its the same contact.");
		    final SharedPreferences.Editor editor = preferences.edit();
		    editor.putLong("lastChange", this.currentTime);
		    editor.commit();
		    return;
		}

		final SharedPreferences.Editor editor = preferences.edit();
		contactCount++;
		editor.putInt("conchanges", contactCount);
		editor.putLong("lastChange", this.currentTime);
		editor.commit();
		Logger.writeTrace("Contact Change Count: "
			+ contactCount);
	    }

	    if ((AppContext2.instance == null) || !hasSubscribed) {
		Logger.writeTrace("SYNC ON CHANGE WILL NOT BE INITIATED: user has not subscribed!");
	    } else {
		final ConfigValue config = (ConfigValue) ConfigRegistry
			.getInstance(AppContext2.instance).profiles
			.get("Default");

		// check auto retry feature
		final RemoteConfig retryConfig = AccountHolder
			.getConfig();
		boolean retryEnabled = false;
		if (retryConfig != null) {
		    retryEnabled = retryConfig.isEnabledInConfig(
			    "SyncAutoRetry", false);
		}

		// Same decision as the appointment observer: only retry mode 1 acts, and sync mode 1
		// schedules a sync 120 seconds out.
		if (config.getSyncType() != 0) {
		    if (config.getAutoSync() == 1) {
			if (config.getSyncType() == 1) {
			    // sync after two minutes
			    final int[] countdownArray = buildDelaySchedule(config,
				    120, retryEnabled);
			    SyncScheduler.start(AppContext2.instance,
				    SyncService.ORIGIN_CONTACT_OBSERVER,
				    countdownArray);
			} else {
			    // otherwise run the remind me check
			    this.service
				    .checkRemindMeSync(SyncService.ORIGIN_CONTACT_OBSERVER);
			}
		    }
		} else if (SyncConditions.isRemindMeEnabled()) {
		    if (SyncConditions
			    .isRemindMeDefaultEnabled(AppContext2.instance)) {
			this.service
				.checkRemindMeSync(SyncService.ORIGIN_CONTACT_OBSERVER);
		    }
		} else if (SyncConditions
			.isAutoSyncEnabled()
			&& SyncConditions
				.isAutoSyncDefaultEnabled(AppContext2.instance)) {
		    final int[] countdownArray = buildDelaySchedule(config,
			    120, retryEnabled);
		    SyncScheduler.start(AppContext2.instance,
			    SyncService.ORIGIN_CONTACT_OBSERVER,
			    countdownArray);
		}
		super.onChange(selfChange);
	    }
	}

    }

}
