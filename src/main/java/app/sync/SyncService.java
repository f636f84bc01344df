/*
 * Foreground service that decides, on each start request, whether a background sync should run,
 * and then hands the sync to SyncHandler. onStartCommand passes the intent to a new dispatch
 * thread. handleCommand copies the intent extras into fields and picks a mode: 4 for automatic
 * starts, 1 for a scheduled retry or when auto sync is on, 2 after the remind-me checks. It then
 * checks the network, permissions and remotely saved settings, prepares SyncManager and posts
 * message 1. Several checks block their thread on a CountDownLatch until a broadcast arrives,
 * either a user decision or the authentication SMS, which is bounded by a 30 second timeout. The
 * service also counts sync progress and saves the profile when the sync finishes.
 */
package app.sync;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import cg.mtn.mtnsauvegarde.R;

import com.cylevan.o3sis.ScreenMain;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public class SyncService extends Service implements AbortChecker, SyncProgress {

    /**
     * Prefixes the extra, origin and action names declared below.
     */
    private static String TAG = SyncService.class.getName();
    /**
     * Intent extra that names which ORIGIN_ value started the sync; when it is missing,
     * handleCommand uses ORIGIN_UNKNOWN.
     */
    public static final String TRIGGER_ORIGIN_KEY = TAG+".TRIGGER_ORIGIN";
    public static final String ORIGIN_CONTACT_OBSERVER = TAG+".ORIGIN_CONTACT_OBSERVER";
    public static final String ORIGIN_CALENDAR_OBSERVER = TAG+".ORIGIN_CALENDAR_OBSERVER";
    public static final String ORIGIN_SYNC_TRY_AGAIN = TAG + ".ORIGIN_SYNC_TRY_AGAIN";
    public static final String ORIGIN_SYNC_BACKLIGHTMANAGER = TAG + ".ORIGIN_SYNC_BACKLIGHTMANAGER";
    static String ORIGIN_UNKNOWN = TAG+".ORIGIN_UNKNOWN";
    /*
	 *  Handler for the timeout check for authentication
	 * */
    private Handler mainHandler = new Handler();
    /**
     * runSeamlessAuth posts this runnable for 30 seconds, and ReadSmsReceiver removes it when the
     * SMS arrives first. mainHandler is bound to the looper of the thread that created the
     * service, so the thread waiting on authLatch must be a different one, or the timeout could
     * never run.
     */
    private AuthTimeoutRunnable authTimeoutRunnable = new AuthTimeoutRunnable();
    /**
     * Reads the response message from SMS
     * */
    ReadSmsReceiver readSmsReceiver = new ReadSmsReceiver();
    /**
     * Set from the "isSas" extra; true selects mode 4.
     */
    boolean isAutoSync;
    /**
     * Static outcome of the current authentication, set by ReadSmsReceiver and the startup flow
     * and reset by runSeamlessAuth before each attempt.
     */
    private static boolean authenticated = false;
    private static boolean smsReceived = false;
    Context appContext;
    /**
     * Retry delays from the "backgroundsync_delay_second" extra, indexed by tryAgain; null when
     * the extra is missing or unreadable.
     */
    int[] delaySeconds;
    boolean isRefresh;
    /**
     * Restore choices from "isRefresh_options": key 1 for contacts and key 2 for calendar, both
     * read by startRestoreIfRequested.
     */
    HashMap<Integer,Boolean> refreshOptions;
    int type;
    int triggerType;
    /**
     * Replaced by a fresh latch before each authentication wait and counted down by
     * ReadSmsReceiver, AuthTimeoutRunnable or onDestroy; the receiver and the timeout also use it
     * as their shared lock.
     */
    private CountDownLatch authLatch = new CountDownLatch(1);
    ConfigValue syncProfile;
    String triggerOrigin;
    public static final String EXTRA_USER_DECISION = TAG+".EXTRA_USER_DECISION";
    public static final String ACTION_USER_DECISION = TAG+".ACTION_USER_DECISION";
    /**
     * Renewed before each decision dialog and released by UserDecisionReceiver or onDestroy;
     * userDecision holds the answer and stays false when none arrives.
     */
    private CountDownLatch userDecisionLatch = new CountDownLatch(1);
    private boolean userDecision = false;

    private final UserDecisionReceiver userDecisionReceiver = new UserDecisionReceiver();

    /**
     * SyncProgress state, changed only through setIndex, setLimit and increment.
     */
    private int maxProgress;
    private int progress;

    public static void notifyMandatoryUpdate(SyncService obj){
        obj.showMandatoryUpdateNotice();
    }

    /**
     * Retry counter: handleCommand sets it from "try_again" (0 when missing) and retrySync raises
     * it by one; it is -1 only before the first command.
     */
    int tryAgain = -1;
    SyncHandler syncHandler = new SyncHandler(this);

    /**
     * Each retry stops the observers, raises tryAgain and schedules a new start with the same
     * delays, refresh options and types, marked ORIGIN_SYNC_TRY_AGAIN. Example: a failure at
     * tryAgain 0 schedules attempt 1, which handleCommand treats as a delayed retry while 1 <
     * delaySeconds.length.
     */
    public static void retrySync(SyncService obj){
        AppContext2.stopObservers();

        obj.tryAgain++;
        SyncScheduler.startWithOptions(obj.appContext,ORIGIN_SYNC_TRY_AGAIN,obj.delaySeconds,obj.tryAgain,obj.isRefresh,
                obj.refreshOptions,obj.type,obj.triggerType);
    }

    public static boolean isRefreshing(SyncService obj){
        return obj.isRefresh;
    }

    public static int getTryAgain(SyncService obj){
        return obj.tryAgain;
    }

    public static int[] getDelaySeconds(SyncService obj){
        return obj.delaySeconds;
    }

    public static int getType(SyncService obj){
        return obj.type;
    }

    // Returns the retry task only when automatic retry is enabled in the settings
    static SyncThread.SyncResultCallback getAutoRetryTask(SyncService obj){
        // A missing config, or "SyncAutoRetry" turned off, yields null, meaning there is no retry
        // callback.
        RemoteConfig settings = AccountHolder.getConfig();
        if (settings == null || !settings.isEnabledInConfig("SyncAutoRetry", false)) {
            return null;
        }
        return new SyncThread.SyncResultCallback(obj);
    }

    // Starts the restore of the selected data types when a refresh was requested
    static void startRestoreIfRequested(SyncService obj){
        // Without a refresh this does nothing. A refresh needs a map with key 1 (contacts) and key
        // 2 (calendar), at least one of them true; otherwise IllegalArgumentException is thrown
        // before any state is saved.
        if (obj.isRefresh) {
            if (obj.refreshOptions == null || obj.refreshOptions.isEmpty()) {
                throw new IllegalArgumentException("No option for restore");
            }
            boolean restoreContacts = obj.refreshOptions.get(1).booleanValue();
            boolean restoreCalendar = obj.refreshOptions.get(2).booleanValue();
            if (!restoreContacts && !restoreCalendar) {
                throw new IllegalArgumentException("No option for restore");
            }
            RestoreActivity.saveSyncState(obj.appContext, restoreContacts, restoreCalendar);
        }
    }

    static void handleCommand(SyncService obj, Intent intent){
        // The receiver accepts only broadcasts from senders that hold the given permission;
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("com.cylevan.o3sis.handler.read_sms");
        obj.registerReceiver(obj.readSmsReceiver, filter, "cg.mtn.mtnsauvegarde.permission.SEAMLESS_AUTH", null);
        UpdateManager.getInstance();
        UpdateManager.attach(obj);
        try {
            NotificationManager notificationManager =
                    (NotificationManager) obj.getSystemService(Context.NOTIFICATION_SERVICE);
            // Existing notifications are cleared before the checks, several of which may post new
            // warnings.
            notificationManager.cancel(23565255);
            notificationManager.cancelAll();
            // When a sync is already running, the service stops without reading the intent.
            if (SyncConditions.isSyncRunning()) {
                obj.stopSelf();
                return;
            }
            obj.appContext = obj.getApplicationContext();
            obj.syncProfile = (ConfigValue) ConfigRegistry.getInstance(obj).profiles.get("Default");
            obj.isAutoSync = intent.getBooleanExtra("isSas", false);
            obj.triggerOrigin = intent.getStringExtra(TRIGGER_ORIGIN_KEY);
            obj.triggerOrigin = obj.triggerOrigin != null ? obj.triggerOrigin : ORIGIN_UNKNOWN;
            Logger.writeTrace("BackgroundSync.handleCommand: triggerOrigin: " + obj.triggerOrigin);
            // Missing extras default to tryAgain 0, no refresh, type 0 and triggerType -1.
            obj.tryAgain = intent.getIntExtra("try_again", 0);
            obj.isRefresh = intent.getBooleanExtra("isRefresh", false);
            obj.refreshOptions = (HashMap<Integer, Boolean>) intent.getSerializableExtra("isRefresh_options");
            obj.type = intent.getIntExtra("type", 0);
            obj.triggerType = intent.getIntExtra("type_of_trigger", -1);
            // A delay extra that cannot be read counts as absent instead of aborting the command.
            try {
                obj.delaySeconds = intent.getIntArrayExtra("backgroundsync_delay_second");
            } catch (RuntimeException e) {
                obj.delaySeconds = null;
            }
            // mode handed to the sync handler
            int syncMode;
            // An automatic start needs accepted terms; without them it posts a notification and
            // stops the auto sync alarm, creating it first if needed. With accepted terms,
            // battery, network and settings state must all pass.
            if (obj.isAutoSync) {
                boolean ready;
                if (!SyncConditions.isTandCaccepted(obj.appContext)) {
                    String text = AppContext.getInstance().getResources().getString(R.string.notification_auto_sync_text);
                    NetworkUtils.addNotificationBarItem(android.R.drawable.stat_notify_sync, obj, 43653,
                            AppContext.getInstance().getResources().getString(R.string.notification_title), text,
                            ScreenMain.class);
                    if (AutoSyncAlarm.instance == null && obj != null) {
                        AutoSyncAlarm.init(obj);
                    }
                    AutoSyncAlarm.instance.stop();
                    ready = false;
                } else {
                    ready = SyncConditions.isBatteryOK(obj.appContext)
                            && obj.checkNetworkConditions() && obj.checkSettingsState(null);
                }
                if (!ready) {
                    obj.stopSelf();
                    return;
                }
                syncMode = 4;
            } else if (obj.delaySeconds != null && obj.tryAgain < obj.delaySeconds.length
                    && (obj.tryAgain > 0 || obj.tryAgain == 0 && obj.delaySeconds[obj.tryAgain] != 0)) {
                // This branch is a scheduled retry: delays exist, tryAgain lies inside the array,
                // and it is either a later attempt or a first attempt with a non-zero delay. With
                // delaySeconds {0, 30, 60}, tryAgain 0 skips the branch (delay 0), 1 and 2 take
                // it, and 3 is past the end and falls through to the next tests.
                IntHolder loadResult = new IntHolder();
                // A failed check still goes ahead when loading the remote settings returned -2;
                // any other failure stops the service.
                if (!obj.checkSyncPreconditions(loadResult, true) && loadResult.value != -2) {
                    obj.stopSelf();
                    return;
                }
                syncMode = 1;
            } else if (isAutoSyncOn(obj.syncProfile)) {
                // Auto sync runs the full checks, including contact change detection for observer
                // starts.
                if (!obj.checkSyncPreconditions(null, true)) {
                    obj.stopSelf();
                    return;
                }
                syncMode = 1;
            } else {
                // Remind-me path: a start from the contact observer needs contact write permission
                // and actual contact changes. The settings state must then pass. After that, with
                // auto sync on, only the network is checked; with auto sync off, the user is asked
                // and the thread waits for the answer.
                boolean remindMe = true;
                if (ORIGIN_CONTACT_OBSERVER.equals(obj.triggerOrigin)) {
                    if (!PermissionUtils.hasPermission(obj, Manifest.permission.WRITE_CONTACTS)) {
                        Logger.writeTrace("areRemindMePreconditionsOK: Contact permission denied.");
                        obj.showPermissionDeniedNotice();
                        remindMe = false;
                    } else if (!SyncConditions.hasContactsChanged(obj)) {
                        Logger.writeTrace("BackgroundSync.areRemindMePreconditionsOK: No contact changes detected." +
                                "Aborting sync");
                        remindMe = false;
                    }
                }
                if (remindMe) {
                    if (!obj.checkSettingsState(null)) {
                        remindMe = false;
                    } else if (isAutoSyncOn(obj.syncProfile)) {
                        Logger.writeTrace("areRemindMePreconditionsOK: Settings update detected. Triggering auto sync");
                        remindMe = obj.checkSyncPreconditions(null, false);
                    } else {
                        remindMe = obj.askUserToSyncChanges();
                    }
                }
                if (!remindMe) {
                    obj.stopSelf();
                    return;
                }
                syncMode = 2;
            }
            // Created once and reused by later commands.
            if (SyncManager.instance == null) {
                SyncManager.instance = new SyncManager();
            }
            // This service is passed for all three arguments; it implements both AbortChecker and
            // SyncProgress.
            SyncManager.instance.prepare(obj, obj, obj);
            // Mode 4 skips the need check; other modes stop when isSyncNeeded finds nothing to
            // sync.
            if (!obj.isAutoSync && syncMode != 4 && !obj.isSyncNeeded()) {
                Logger.writeTrace("No sync needed. only contacts activated & no contacts have changed.");
                obj.stopSelf();
                return;
            }
            // Message 1 carries the sync mode in arg1 and the trigger type in arg2 for
            // SyncHandler.
            Message message = obj.syncHandler.obtainMessage(1, null);
            message.arg1 = syncMode;
            message.arg2 = obj.triggerType;
            obj.syncHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Tapping the foreground notification opens HostActivity; FLAG_UPDATE_CURRENT reuses one
        // PendingIntent and refreshes its extras.
        Intent i = new Intent(this, HostActivity.class);
        PendingIntent p = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification n  = new NotificationCompat.Builder(this).setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(AppContext.getInstance().getResources().getString(R.string.notification_title))
                .setContentText(AppContext.getInstance().getResources().getString(R.string.notification_text))
                .setContentIntent(p).build();

        // The service enters the foreground at creation, before any start request is handled.
        this.startForeground(6723782, n);
    }

    @Override
    public IBinder onBind (Intent intent){
        return null;
    }

    @Override
    public void onStart(final Intent intent, int startId) {
        Logger.writeTrace("BackgroundSync::onStart()");

        // Each call starts its own worker thread.
        IntentWorkerThread workerThread = new IntentWorkerThread(this, intent);
        workerThread.start();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Logger.writeTrace("BackgroundSync::onStartCommand()");

        // Each start is handled on a new thread, not on the main thread.
        // START_STICKY_COMPATIBILITY lets the system recreate the service after it is killed,
        // without a promise that onStartCommand runs again.
        IntentDispatchThread dispatchThread = new IntentDispatchThread(this, intent);
        dispatchThread.start();

        return Service.START_STICKY_COMPATIBILITY;
    }

    /**
     * getAutoSync 0 defers to the global auto sync setting, 1 forces auto sync on, and any other
     * value means off.
     */
    static boolean isAutoSyncOn(ConfigValue profile){
        boolean update = false;
        if (profile.getAutoSync() == 0) {
            update = SyncConditions.isAutoSyncEnabled();
        } else if (profile.getAutoSync() == 1) {
            //autosync
            update = true;
        }
        return update;
    }

    /**
     * The order matters: the network comes first, then, only with addContactsDetection, the
     * contact checks for observer starts, then the settings state. With false it returns after the
     * network check alone, skipping settings and authentication.
     */
    final boolean checkSyncPreconditions(IntHolder loadResult, final boolean addContactsDetection) {
        if (!checkNetworkConditions()) {
            return false;
        }
        if (!addContactsDetection){
            return true;
        }
        //Check for resource permissions
        if (ORIGIN_CONTACT_OBSERVER.equals(this.triggerOrigin)) {
            if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_CONTACTS)) {
                Logger.writeTrace("areAutoSyncPreconditionsOK: Contact permission denied.");
                NetworkUtils.addNotificationBarItemWithExtras(android.R.drawable.stat_sys_warning, this,
                        98233, AppContext.getInstance().getResources().getString(R.string.notification_title),
                        AppContext.getInstance().getResources().getString(R.string.operation_aborted_permission_denied),ScreenMain.class,null);
                return false;
            }
            if (!SyncConditions.hasContactsChanged(this)) {
                Logger.writeTrace("BackgroundSync.areAutoSyncPreconditionsOK: No contact changes detected." +
                        "Aborting sync");
                return false;
            }
        }

        if (!checkSettingsState(loadResult)) {
            return false;
        }
        return true;

    }

    /*
     * Checks the phone state permission and the state of the remotely saved settings.
     * */
    final boolean checkSettingsState(IntHolder loadResult){
        // The phone state permission is required before anything else, whether or not settings are
        // saved remotely.
        if (!PermissionUtils.hasPermission(SyncService.this, Manifest.permission.READ_PHONE_STATE)) {
            Logger.writeTrace("isSettingsStateOK: READ_PHONE_STATE permission not available");
            NetworkUtils.addNotificationBarItemWithExtras(android.R.drawable.stat_sys_warning, this, 98233,
                    AppContext.getInstance().getResources().getString(R.string.notification_title),
                    AppContext.getInstance().getResources().getString(R.string.operation_aborted_permission_denied),ScreenMain.class,null);
            return false;
        }
        // A load is attempted only when settings are saved remotely, and its code is copied to
        // loadResult so handleCommand can single out -2. Code 0 sets authenticated and checks data
        // type permissions; -1 and -2 fail quietly; 1 and 3 start seamless authentication; 1000
        // and 10 fail with a notice; any other code passes.
        if (SyncConditions.isSettingsSavedRemotelyEnabled()){
            int result = SyncConditions.loadRemoteSettings();
            if (loadResult != null) {
                loadResult.value = result;
            }
            switch (result) {
                case 0:
                    // check the permissions of the active data types
                    authenticated = true;
                    return checkDataTypePermissions();
                case -2:
                case -1:
                    return false;
                case 1:
                case 3:
                    return runSeamlessAuth();
                case 1000:
                    Logger.writeTrace("BackgroundSync.isSettingsStateOK: Mandatory update required. Aborting sync");
                    NetworkUtils.addNotificationBarItemWithExtras(android.R.drawable.stat_sys_warning, this, 98233,
                            AppContext.getInstance().getResources().getString(R.string.notification_title),
                            AppContext.getInstance().getResources().getString(R.string.mandatory_update_message),ScreenMain.class,null);
                    return false;
                case 10:
                    Logger.writeTrace("BackgroundSync.issettingsStateOK: Authentication failed. User doesn't exist");
                    NetworkUtils.addNotificationBarItemWithExtras(android.R.drawable.stat_sys_warning, this, 98233,
                            AppContext.getInstance().getResources().getString(R.string.notification_title),
                            AppContext.getInstance().getResources().getString(R.string.conf_auto_sync_warning_message),ScreenAccount.class,null);
                    return false;
                default:
                    return true;
            }
        }
        else {
            return true;
        }
    }

    //Checks the permissions of the data types set to auto sync
    private boolean checkDataTypePermissions(){
        // Stops at the first active data type whose permission is missing: type 1 needs contact
        // write, type 2 calendar write, and other types need none. An empty list passes.
        boolean hasPermission = true;
        Enumeration<SyncItem> e = this.syncProfile.getDataStoreItemList().elements();
        while (e.hasMoreElements() && hasPermission) {
            SyncItem item = e.nextElement();
            Logger.writeTrace("found datatype: " + item.getDataType() + " with active: " + item.isActive());
            if (item.getDataType() == 1) {
                if (item.isActive()) {
                    hasPermission = PermissionUtils.hasPermission(this,(Manifest.permission.WRITE_CONTACTS));
                    Logger.writeTrace("Is contact access available: "+hasPermission);
                }
            }
            else if(item.getDataType() == 2){
                if (item.isActive()) {
                    hasPermission = PermissionUtils.hasPermission(this,(Manifest.permission.WRITE_CALENDAR));
                    Logger.writeTrace("Is calendar access available: "+hasPermission);
                }
            }
        }
        if (!hasPermission){
            showPermissionDeniedNotice();
        }
        return hasPermission;
    }

    //Executes the authentication in background
    private boolean runSeamlessAuth(){
        Logger.writeTrace("BackgroundSync.isSettingsStateOK: Authentication failed.Retrying silently");
        // Each authentication waits for its own SMS: an earlier SMS or result counts for nothing.
        authenticated = smsReceived = false;
        // A fresh latch for each attempt, since a latch that has already reached zero would not
        // block again.
        authLatch = new CountDownLatch(1);
        // The stored session id and login data are cleared so that authentication starts from
        // nothing.
        this.syncProfile.clearHttpsSid(appContext);
        //Reset any old credentials
        NetworkUtils.resetLoginInfo(SyncService.this);

        //Check for mandatory update
        final UpdateManager updateManager = UpdateManager.getInstance();
        Logger.writeTrace("LifeCycleManager.executeSeamlessAuthFlow: checkUpdate= false");
        // The update check runs before the flow; a flow result count of 1000 means a mandatory
        // update and ends the attempt with a notice.
        updateManager.performUpdateCheck(false);
        EventRecord currentEvent = updateManager.state.executeSeamlessAuthFlow(updateManager.context);
        if (currentEvent!=null && currentEvent.count==1000){
            showMandatoryUpdateNotice();
            return false;
        }
        else if (currentEvent!=null && currentEvent.count==0){
            // A count of 0 means the request was accepted, and an SMS must still confirm it.
            Logger.writeTrace("BackgroundSync.isSettingsStateOK: Authentication successful. Waiting for Binary SMS");
            // wait for the authentication SMS, with a timeout
            mainHandler.postDelayed(authTimeoutRunnable, 30000L);
            try {
                // Blocks until the SMS receiver, the 30 000 ms timeout or onDestroy counts the
                // latch down. Only the receiver sets authenticated, so a timeout or destroy leaves
                // it false.
                authLatch.await();
            } catch (InterruptedException e) {
                Logger.writeTrace("Latch interrupted exception " + e);
            }
            if (authenticated){
                Logger.writeTrace("Authentication is successful.Triggering settings retrieve");
                // After the SMS, the startup flow must also return count 0 to succeed; 1000 again
                // means a mandatory update.
                currentEvent = UpdateManager.getInstance().runStartupFlow();
                if (currentEvent!=null && currentEvent.count==1000){
                    showMandatoryUpdateNotice();
                    return false;
                }
                else{
                    authenticated = currentEvent != null && currentEvent.count == 0;
                }

            }
        }
        else{
            // Any other result, including null, posts the account warning and leaves authenticated
            // false.
            NetworkUtils.addNotificationBarItem(android.R.drawable.stat_sys_warning, this,
                    98233,AppContext.getInstance().getResources().getString(R.string.notification_title),
                    AppContext.getInstance().getResources().getString(R.string.conf_auto_sync_warning_message),ScreenAccount.class);
        }
        // Even a successful authentication fails when an active data type lacks its permission.
        if (authenticated){
            authenticated = checkDataTypePermissions();
        }
        return authenticated;
    }

    private void showMandatoryUpdateNotice(){
        NetworkUtils.addNotificationBarItemWithExtras(android.R.drawable.stat_sys_warning, SyncService.this,
                98233,AppContext.getInstance().getResources().getString(R.string.notification_title), AppContext
                .getInstance().getResources().getString(R.string.mandatory_update_message),ScreenMain.class,null);
    }

    final void showPermissionDeniedNotice(){
        NetworkUtils.addNotificationBarItemWithExtras(android.R.drawable.stat_sys_warning, SyncService.this,
                98233,AppContext.getInstance().getResources().getString(R.string.notification_title),
                AppContext.getInstance().getResources().getString(R.string.operation_aborted_permission_denied),ScreenMain.class,null);
    }

    /**
     * Chooses the roaming text while roaming, shows the yes/no dialog and blocks until
     * UserDecisionReceiver answers. The result is false when no decision arrives before an
     * interrupt or onDestroy.
     */
    final boolean askUserToSyncChanges() {
        String askLater;
        if (SyncConditions.isRoaming(appContext)) {
            askLater = AppContext.getInstance().getResources().getString(R.string.notification_data_changed_text_roaming);
        } else {
            askLater = AppContext.getInstance().getResources().getString(R.string.notification_data_changed_text);
        }
        UserDecisionDialog.setYesLabel(AppContext.getInstance().getResources().getString(R.string.btn_yes));
        UserDecisionDialog.setNoLabel(AppContext.getInstance().getResources().getString(R.string.btn_no));
        UserDecisionDialog.setMessage(askLater);

        // Reset before the dialog is shown, so an answer from an earlier dialog cannot carry over
        // into this one.
        userDecision = false;
        userDecisionLatch = new CountDownLatch(1);
        // display dialog and register a listener for user decision
        UserDecisionDialog.show(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(userDecisionReceiver,
                new IntentFilter(ACTION_USER_DECISION));

        try {
            userDecisionLatch.await();
        } catch (InterruptedException e) {
            Logger.writeTrace(e.toString());
            userDecision = false;
        }
        return userDecision;
    }

    /*
     *
     * Checks network connectivity conditions specified by User fulfilled for auto sync
     *
     * */
    final boolean checkNetworkConditions(){
        // Wifi always passes. Off wifi, a roaming device under the roaming rule fails when the
        // roaming default is off, and otherwise passes only if the user says yes; that answer is
        // stored as "SyncOnRoaming.DefaultEnable" in the Default profile. Any other case, such as
        // mobile data without roaming, passes.
        final Context context = appContext;
        if (SyncConditions.isWifiConnected(context)) {
            return true;
        }
        if (SyncConditions.isRoamingEnabled() && SyncConditions.isRoaming(context)) {
            if (SyncConditions.isRoamingDefaultEnabled(appContext)) {
                // ask user
                String askLater = AppContext.getInstance().getResources().getString(R.string.conf_roaming_question);
                UserDecisionDialog.setYesLabel(AppContext.getInstance().getResources().getString(R.string.btn_yes));
                UserDecisionDialog.setNoLabel(AppContext.getInstance().getResources().getString(R.string.btn_no));
                UserDecisionDialog.setMessage(askLater);

                userDecision = false;
                userDecisionLatch = new CountDownLatch(1);
                UserDecisionDialog.show(this);
                LocalBroadcastManager.getInstance(this).registerReceiver(userDecisionReceiver, new IntentFilter(ACTION_USER_DECISION));

                try {
                    userDecisionLatch.await();
                } catch (InterruptedException e) {
                    Logger.writeTrace(e.toString());
                    userDecision = false;
                }
                // update config
                boolean decision = userDecision;
                ConfigRegistry configRegistry = ConfigRegistry.getInstance(this.appContext);
                ConfigValue profile = (ConfigValue) configRegistry.profiles.
                        get("Default");
                profile.putValue("SyncOnRoaming.DefaultEnable", String.valueOf(decision));
                return userDecision;
            }
            return false;
        }
        return true;
    }

    /**
     * Any other active data type always needs a sync. With only contacts active, a start from the
     * contact observer counts as changed, and any other start asks hasContactsChanged. With
     * nothing active, no sync is needed.
     */
    final boolean isSyncNeeded(){
        boolean isSyncNeeded = false;
        boolean syncsContacts = false, hasMoreDatatypesToSync = false;
        Enumeration<SyncItem> e = this.syncProfile.getDataStoreItemList().elements();
        while (e.hasMoreElements()) {
            SyncItem item = e.nextElement();
            Logger.writeTrace("found datatype: " + item.getDataType() + " with active: " + item.isActive());
            if (item.getDataType() == 1) {
                if (item.isActive()) {
                    syncsContacts = true;
                }
            } else {
                if (item.isActive()) {
                    hasMoreDatatypesToSync = true;
                }
            }
        }
        Logger.writeTrace("syncsContacts: " + syncsContacts);
        Logger.writeTrace("hasMoreDatatypesToSync: " + hasMoreDatatypesToSync);
        if (hasMoreDatatypesToSync) {
            isSyncNeeded = true;
        } else {
            if (syncsContacts && !hasMoreDatatypesToSync) {
                if (ORIGIN_CONTACT_OBSERVER.equals(this.triggerOrigin)){
                    Logger.writeTrace("BackgroundSync.isSyncNeeded:ORIGIN_CONTACT_OBSERVER detected." +
                            "Skipping contact changed detection.");
                    isSyncNeeded = true;
                }
                else {
                    isSyncNeeded = SyncConditions.hasContactsChanged(this);
                }
            } else {
                if (!syncsContacts && !hasMoreDatatypesToSync) {
                    Logger.writeTrace("does not sync contacts and no other datatypes activated. sync not needed!");
                    isSyncNeeded = false;
                } else {
                    Logger.writeTrace("does not sync contacts but other datatypes activated. sync needed!");
                    isSyncNeeded = true;
                }
            }
        }
        return isSyncNeeded;
    }

    /**
     * One-shot: it unregisters itself on the first broadcast, so each wait registers it again. A
     * null intent leaves userDecision false but still releases the latch.
     */
    final class UserDecisionReceiver extends BroadcastReceiver {
        private SyncService service;

        private UserDecisionReceiver(){
            super();
            this.service = SyncService.this;
        }
        @Override
        public final void onReceive(Context context, Intent intent) {
            Logger.writeTrace("UserDecisionBroadcastReceiver.onReceive");
            // unregister from LocalBroadcast
            LocalBroadcastManager.getInstance(this.service).unregisterReceiver(this);
            // check result
            if (intent != null) {
                this.service.userDecision = intent.getBooleanExtra(EXTRA_USER_DECISION, false);
                Logger.writeTrace("User responded positively: " + this.service.userDecision);
            }

            this.service.userDecisionLatch.countDown();
        }
    }

    /**
     * Runs on mainHandler 30 seconds after being posted. Holding authLatch as a lock keeps it from
     * interleaving with ReadSmsReceiver. If no SMS has come, it posts the account warning and
     * releases the waiting thread with authenticated still false.
     */
    final class AuthTimeoutRunnable implements Runnable{
        private SyncService service;
        private AuthTimeoutRunnable(){
            this.service =SyncService.this;
        }
        @Override
        public final void run() {
            synchronized (this.service.authLatch) {
                Logger.writeTrace("BackgroundSync.AuthTimeoutRunnable: onPostDelayed()");
                if (!smsReceived) {
                    Logger.writeTrace("BackgroundSync.AuthTimeoutRunnable: Failed to receive authentication SMS.");
                    final String notification_title = AppContext.getInstance().getResources().
                            getString(R.string.notification_title);
                    final String notification_text = AppContext.getInstance().getResources().
                            getString(R.string.conf_auto_sync_warning_message);
                    NetworkUtils.addNotificationBarItemWithExtras(android.R.drawable.stat_sys_warning,
                            this.service.getApplicationContext(), 98233, notification_title, notification_text, ScreenAccount.class,null);
                    this.service.authLatch.countDown();
                }
            }
        }

    }

    /**
     * Clears the current data type to -1, saves the profile and, when a profile with that name is
     * registered, stores the name under "selectedSyncProfile"; then the service stops.
     */
    @Override
    public final void onSyncFinished(final Context context) {
        this.syncProfile.setCurrentDataType(-1);
        ConfigRegistry configRegistry = ConfigRegistry.getInstance(context);
        configRegistry.saveProfile(this.syncProfile);
        // select it
        String profileName = this.syncProfile.getProfileName();
        ConfigValue profile = (ConfigValue) configRegistry.profiles.get(profileName);
        if (profile != null) {
            configRegistry.profiles.put("selectedSyncProfile", profileName);
        }
        stopSelf();
    }

    @Override
    public final void begin() {
    }

    /**
     * Aborting is never reported, and begin and abort do nothing.
     */
    @Override
    public final boolean isAborted() {
        return false;
    }

    @Override
    public final void abort() {
    }

    /**
     * Progress counters for the running sync, kept in progress and maxProgress.
     */
    @Override
    public final int getIndex() {
        return this.progress;
    }

    @Override
    public final int getLimit() {
        return this.maxProgress;
    }

    @Override
    public final void increment() {
        ++this.progress;
    }

    @Override
    public final void setIndex(int value) {
        this.progress = value;
    }

    @Override
    public final void setLimit(int value) {
        this.maxProgress = value;
    }

    @Override
    public void onDestroy(){
        // Releasing both latches frees any thread still blocked in a wait, which then sees no
        // positive result. Unregistering throws IllegalArgumentException when the SMS receiver was
        // never registered, as when handleCommand never ran, and that exception is ignored.
        super.onDestroy();
        Logger.writeTrace("BackgroundSync.onDestroy");
        // unblock any latches held
        authLatch.countDown();
        if (userDecisionLatch != null){
            userDecisionLatch.countDown();
        }
        try {
            unregisterReceiver(readSmsReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    /**
     * Receives the authentication SMS broadcast
     * */

    final class ReadSmsReceiver extends BroadcastReceiver {
        private SyncService service;

        private ReadSmsReceiver(){
            super();
            this.service = SyncService.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // smsReceived is set before the lock is taken, so a timeout that runs afterwards does
            // nothing. Under the lock, the receiver marks success, cancels the pending timeout and
            // releases the waiting thread.
            smsReceived = true;
            Logger.writeTrace("BackgroundSync.ReadSmsReceiver: Authentication SID received successfully");
            synchronized (this.service.authLatch) {
                authenticated = true;
                if (this.service.mainHandler != null) {
                    this.service.mainHandler.removeCallbacks(this.service.authTimeoutRunnable);
                }
                this.service.authLatch.countDown();
            }
        }
    }
}
