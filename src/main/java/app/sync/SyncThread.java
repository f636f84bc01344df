/*
 * Runs one sync or restore on its own thread. It may report a start event, loads the Default
 * profile, waits for any contact blacklist check, checks the network, and then hands control to
 * the SyncMLClient's execute. The blacklist check ends through onResult, which sets
 * skipNetworkCheck and then the volatile ready flag that run polls. After execution a finally
 * block registers content observers again, finishes the SyncManager and completes the client. The
 * status then read from HostActivity picks a success, failure, cancel or notification path, and it
 * is passed to the optional SyncResultCallback, which posts result notifications or retries its
 * SyncService.
 */
package app.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cg.mtn.mtnsauvegarde.R;

import java.util.Enumeration;
import java.util.Hashtable;

public final class SyncThread extends Thread implements BooleanCallback {
    private SyncMLClient syncController;
    /**
     * True for a restore: this selects the restore events and, after execution, the Default
     * profile reload and the media rescan.
     */
    private boolean refreshSync = false;
    private ContextWrapper context;
    private boolean networkChecked;
    private int syncMode;
    private boolean shouldSync = true;
    private AbortChecker syncListener = null;
    private ConfigValue syncProfile = null;
    /**
     * A value of -1 means no override; most event choices then fall back to syncMode, while the
     * cancel branch falls back to SyncManager.syncSource.
     */
    private int overrideMode;
    /**
     * Subtracted from System.currentTimeMillis() to give each end event's duration, so it must be
     * on that same millisecond clock.
     */
    private long startTime;
    private SyncResultCallback resultCallback;
    /**
     * Written by onResult, possibly from another thread, and polled in run, hence volatile; the
     * wait loop ends only once it is true.
     */
    private volatile boolean ready = false;
    /**
     * When true, run skips the network availability check; onResult sets it from the blacklist
     * result.
     */
    private boolean skipNetworkCheck = false;
    /**
     * Reported, after adjustment, as RetryCount (the value plus one) in the start event.
     */
    private int retryCount;


    public SyncThread(SyncMLClient syncClient, boolean forRestore, ContextWrapper contextWrapper,
                      int syncMode, int overrideMode, long startTime,
                      int retryCount, SyncResultCallback callback) {
        Logger.writeTrace("SYNC THREAD CREATED. Options: RefreshSync->" + forRestore);
        this.syncController = syncClient;
        this.refreshSync = forRestore;
        this.context = contextWrapper;
        this.networkChecked = true;
        this.syncMode = syncMode;
        this.overrideMode = overrideMode;
        this.startTime = startTime;
        this.resultCallback = callback;
        this.retryCount = retryCount;
    }

    @Override
    public final void run() {
        SyncScheduler.cancelTimer();
        Logger.writeTrace("SYNC THREAD STARTED");

        {
            // The start event reports retryCount reduced by how many more delays the service has
            // than the configured retry delays; e.g. 5 service delays, 3 configured and retryCount
            // 4 give retry 2, which is sent as RetryCount 3.
            int retry = retryCount;
            if (resultCallback != null) {
                int[] actual = SyncService.getDelaySeconds(resultCallback.service);
                int[] intended = RemoteConfig.getAutoRetryDelays(syncProfile);
                if (actual != null && intended.length < actual.length) {
                    retry -= actual.length - intended.length;
                }
            }
            AnalyticsTracker tracker;
            // Restores and syncs report separate start events. The lazy creation of
            // AnalyticsTracker and SyncManager seen here repeats wherever either one is read.
            if (refreshSync) {
                if (AnalyticsTracker.instance == null && context != null) {
                    AnalyticsTracker.initialize(context);
                }
                tracker = AnalyticsTracker.instance;
                if (SyncManager.instance == null) {
                    SyncManager.instance = new SyncManager();
                }
                // Events go out only when tracking is enabled and a tracking id is set. Each
                // parameter maps a key to a name and value pair; here the network is reported as
                // Wifi or MNO.
                if (tracker.enabled && EventTracker.trackingId != null) {
                    Hashtable<String, String[]> params = new Hashtable<>();
                    params.put("1", new String[]{"Network",
                            SyncConditions.isWifiConnected(tracker.context) ? "Wifi" : "MNO"});
                    // A negative retry leaves the RetryCount parameter out.
                    if (retry >= 0) {
                        params.put("3", new String[]{"RetryCount", String.valueOf(retry + 1)});
                    }
                    tracker.trackEvent("mobileapp/restore/start", tracker.actionUrlPrefix + "mobileapp/restore/start",
                            params, 0L);
                }
            } else {
                // With -1, meaning no override, the start event follows syncMode.
                int overrideMode = this.overrideMode == -1 ? this.syncMode : this.overrideMode;
                if (AnalyticsTracker.instance == null && context != null) {
                    AnalyticsTracker.initialize(context);
                }
                tracker = AnalyticsTracker.instance;
                if (SyncManager.instance == null) {
                    SyncManager.instance = new SyncManager();
                }
                if (tracker.enabled && EventTracker.trackingId != null) {
                    Hashtable<String, String[]> params = new Hashtable<>();
                    params.put("1", new String[]{"Network",
                            SyncConditions.isWifiConnected(tracker.context) ? "Wifi" : "MNO"});
                    if (retry >= 0) {
                        params.put("3", new String[]{"RetryCount", String.valueOf(retry + 1)});
                    }
                    String event;
                    // Start mapping: 1 is auto, 3 is user, 4 is sas, and anything else, 2
                    // included, is remindme. The end events below map the default to sas instead.
                    switch (overrideMode) {
                        case 1:
                            event = "mobileapp/sync/start/auto";
                            break;
                        case 3:
                            event = "mobileapp/sync/start/user";
                            break;
                        case 4:
                            event = "mobileapp/sync/start/sas";
                            break;
                        default:
                            event = "mobileapp/sync/start/remindme";
                            break;
                    }
                    tracker.trackEvent(event, tracker.actionUrlPrefix + event, params, 0L);
                }
            }
        }
        // The registry's Default entry becomes the working profile for the rest of run.
        syncProfile = (ConfigValue) ConfigRegistry.getInstance(context).profiles.get("Default");

        // Taken from the controller once; it receives onSyncFinished on the early exits and at the
        // end of reporting.
        syncListener = this.syncController.abortChecker;

        if (!networkChecked) {
            EventRecord record = UpdateManager.getInstance().runStartupFlow();

            if (record == null || record.count == -2) {
                HostActivity.setSyncStatus(4);
                if (syncListener != null) {
                    syncListener.onSyncFinished(context);
                }
                if (SyncManager.instance == null) {
                    SyncManager.instance = new SyncManager();
                }
                SyncManager.instance.finishSync(context);
                return;
            } else if (record != null && record.count == 1000) {
                HostActivity.setSyncStatus(1000);
                if (syncListener != null) {
                    syncListener.onSyncFinished(context);
                }
                if (SyncManager.instance == null) {
                    SyncManager.instance = new SyncManager();
                }
                SyncManager.instance.finishSync(context);
                return;
            }
        }
        // Puts the profile back under its own name and saves every registry profile in flattened
        // form. The same steps repeat after the credentials change and after completion, so each
        // stage is persisted.
        ConfigRegistry registry = ConfigRegistry.getInstance(context);
        ConfigValue profile = syncProfile;
        registry.profiles.put(profile.getProfileName(), profile);
        Hashtable stored = ProfileSerializer.flattenProfiles(registry.profiles);
        registry.store.saveProfiles(stored);

        boolean skipRefreshDataCheck = false;
        // For a restore, or a profile whose NDR flag is 1, NonDestructiveRestore (on by default,
        // and taken as on when there is no config) allows reusing a blacklist that already has a
        // version.
        if (refreshSync || syncProfile.getNdrFlag() == 1) {
            RemoteConfig cfg = AccountHolder.getConfig();
            skipRefreshDataCheck = cfg != null
                    ? cfg.isEnabledInConfig("NonDestructiveRestore", true)
                    : true;
        }

        // Without a contact type there is no blacklist to wait for. Otherwise the wait below ends
        // through onResult or an inactive contact type.
        ready = skipNetworkCheck = !syncProfile.getDataStoreItemList().containsKey(1);

        // Only data type 1, the contact store, is acted on; other items are only logged.
        Enumeration<SyncItem> e = syncProfile.getDataStoreItemList().elements();
        while (e.hasMoreElements()) {
            SyncItem item = e.nextElement();
            Logger.writeTrace(
                    "found datatype: " + item.getDataType() + " with active: " + item.isActive());

            if (item.getDataType() == 1) {
                if (item.isActive()) {
                    Logger.writeTrace(
                            "AndroidSyncThread.execute: Contact Db is active. Performing BlackList check");
                    // The shared blacklist is created once, then reconfigured for this run with
                    // this thread as its callback before either path below reports back.
                    if (ContactBlacklist.sInstance == null) {
                        ContactBlacklist.sInstance = new ContactBlacklist(context);
                    }
                    ContactBlacklist blacklist = ContactBlacklist.sInstance;
                    blacklist.mode = syncMode;
                    blacklist.restore = refreshSync;
                    blacklist.callback = this;
                    // With a versioned blacklist already loaded, onResult(true) runs at once on
                    // this thread and sets ready before the wait; otherwise updateTask runs on a
                    // new thread and reports back later.
                    if (skipRefreshDataCheck && blacklist.blacklist != null
                            && !TextUtils.isEmpty(blacklist.blacklist.version)) {
                        blacklist.callback.onResult(true);
                    } else {
                        new Thread(blacklist.updateTask).start();
                    }
                } else {
                    Logger.writeTrace(
                            "AndroidSyncThread.execute: Contact Db is inactive. Skipping BlackList check");
                    // An inactive contact store needs neither the blacklist nor the network check.
                    ready = true;
                    skipNetworkCheck = true;
                }
            }
        }

        // Wait for the blacklist check to report back
        while (!ready) {
            // Polls every 100 ms with no timeout; an interrupt is only printed, and the loop keeps
            // waiting.
            try {
                Thread.sleep(100);
            } catch (InterruptedException except) {
                except.printStackTrace();
            }
        }

        // Status 4 when there is no network. This return comes before the try block, so the
        // observers are never stopped and only finishSync runs.
        if (!skipNetworkCheck && !NetworkUtils.isNetworkAvailable(context)) {
            HostActivity.setSyncStatus(4);
            if (SyncManager.instance == null) {
                SyncManager.instance = new SyncManager();
            }
            SyncManager.instance.finishSync(context);
            return;
        }

        // If nothing changes it, the status read after execution is 5, which takes the failure
        // path.
        HostActivity.setSyncStatus(5);

        try {
            // Returning here still runs the finally below, but skips the status reporting after
            // it.
            if (!shouldSync) {
                return;
            }
            // unregister content observers
            AppContext2.stopObservers();

            RemoteConfig config = AccountHolder.getConfig();
            // Literal backslash-n pairs in the configured BaseURL become real newlines.
            // Without a configured one, the profile keeps its own.
            syncProfile.setBaseUrl(
                    (config != null ? config.getOverride("BaseURL", syncProfile.getBaseUrl())
                            : syncProfile.getBaseUrl()).replace("\\n", "\n"));
            // Login and password come from RemoteConfig for this profile and default to empty
            // strings.
            syncProfile.setLogin(RemoteConfig.getStringValue("Login", syncProfile, ""));
            syncProfile.setPassword(RemoteConfig.getStringValue("Password", syncProfile, ""));

            registry = ConfigRegistry.getInstance(context);
            profile = syncProfile;
            registry.profiles.put(profile.getProfileName(), profile);
            stored = ProfileSerializer.flattenProfiles(registry.profiles);
            registry.store.saveProfiles(stored);

            // The HTTP call counter restarts at 0 for each execution.
            HttpTransport.syncmlCallCount = 0;
            syncController.execute(refreshSync, context, syncMode, overrideMode);
        } catch (Exception e1) {
            Logger.writeTrace("Synchronization has failed! - " + e1 + " " + e1.getMessage());
            HostActivity.setSyncStatus(5);
            e1.printStackTrace();
            if (AnalyticsTracker.instance == null && context != null) {
                AnalyticsTracker.initialize(context);
            }
            AnalyticsTracker tracker = AnalyticsTracker.instance;
            String name = e1.getClass().getName();
            String message = e1.getMessage();
            if (tracker.enabled && EventTracker.trackingId != null) {
                Hashtable<String, String[]> params = new Hashtable<>();
                params.put("1", new String[]{"Exception", name + ":" + message});
                tracker.trackEvent("mobileapp/app/error", tracker.actionUrlPrefix + "mobileapp/app/error", params, 0L);
            }
        } finally {
            // Runs after success, after an exception and after the !shouldSync return: the content
            // observers stopped before execute are registered again, and the SyncManager is
            // finished.
            Logger.writeTrace("Synchronization has finished!");
            PreparationProgress.stopHashing();
            Logger.writeTrace("Start content observer from end of a transaction");

            AppContext2.registerObservers();

            if (SyncManager.instance == null) {
                SyncManager.instance = new SyncManager();
            }
            SyncManager.instance.finishSync(context);

            // Lets the client's progress state wrap up when there is one.
            if (syncController.progressState != null) {
                syncController.progressState.onComplete();
            }

            // After a restore, the Default profile is reloaded from the registry, so complete and
            // the save below both use the registry's Default entry.
            if (refreshSync) {
                syncProfile = (ConfigValue) ConfigRegistry.getInstance(context).profiles.get("Default");

                int version = Build.VERSION.SDK_INT;

                try {
                    // SDK versions above 7 scan the external storage root through
                    // MediaScannerConnection with a MediaScanListener; older versions broadcast
                    // ACTION_MEDIA_MOUNTED for that root.
                    if (version > 7) {
                        MediaScannerConnection.scanFile(context,
                                new String[]{Environment.getExternalStorageDirectory().toString()}, null,
                                new MediaScanListener(this));
                    } else {
                        context.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://" + Environment.getExternalStorageDirectory())
                        ));
                    }
                } catch (RuntimeException e2) {
                    // rescanning the media is best effort
                }
            }

            // Runs last in this finally block, after the optional reload and rescan.
            syncController.complete(syncProfile);
        }

        try {
            registry = ConfigRegistry.getInstance(context);
            profile = syncProfile;
            registry.profiles.put(profile.getProfileName(), profile);
            stored = ProfileSerializer.flattenProfiles(registry.profiles);
            registry.store.saveProfiles(stored);

            // The status decides what is reported. 0 and 13 count as success, 1 may raise a
            // notification, 7 and 8 are cancels, and 5, 11, 14, 15, 16, 17 and 18 are failures.
            // Any other status sends no event but still reaches the callbacks below.
            int status = HostActivity.getSyncStatus();
            Logger.writeTrace("statistics: Transaction status: " + status);
            if (status != 0 && status != 13) {
                if (status == 1) {
                    RemoteConfig config = AccountHolder.getConfig();
                    // SettingsSavedRemotely defaults to off, and is off when there is no config;
                    // when it is on, a warning notification with ID 98233 opens ScreenAccount.
                    if (config != null ? config.isEnabledInConfig("SettingsSavedRemotely", false) : false) {
                        String title = AppContext.getInstance().getResources()
                                .getString(R.string.notification_title);
                        String message = AppContext.getInstance().getResources()
                                .getString(R.string.conf_auto_sync_warning_message);
                        NetworkUtils.addNotificationBarItem(android.R.drawable.stat_sys_warning, context,
                                98233, title, message, ScreenAccount.class);
                    }
                } else if (status != 7 && status != 8) {
                    if (status == 5
                            || status == 11
                            || status == 15
                            || status == 16
                            || status == 17
                            || status == 18
                            || status == 14) {
                        // Restore failure events report the item count and the elapsed
                        // milliseconds; e.g. a start 4000 ms earlier gives a duration of 4000.
                        if (refreshSync) {
                            if (AnalyticsTracker.instance == null && context != null) {
                                AnalyticsTracker.initialize(context);
                            }
                            AnalyticsTracker counts = AnalyticsTracker.instance;
                            if (SyncManager.instance == null) {
                                SyncManager.instance = new SyncManager();
                            }
                            SyncManager manager = SyncManager.instance;
                            long itemCount;
                            // The count comes from the SyncManager's client, not from
                            // syncController, and is 0 when that client or its progress state is
                            // missing.
                            if (manager.syncClient == null) {
                                itemCount = 0L;
                            } else {
                                SyncMLClient client = manager.syncClient;
                                itemCount = client.progressState == null ? 0L : client.progressState.itemCount;
                            }
                            long duration = System.currentTimeMillis() - startTime;
                            if (counts.enabled && EventTracker.trackingId != null) {
                                Hashtable<String, String[]> params = new Hashtable<>();
                                params.put("1", new String[]{"Size", String.valueOf(itemCount)});
                                counts.trackEvent("mobileapp/restore/end/fail",
                                        counts.actionUrlPrefix + "mobileapp/restore/end/fail", params, duration);
                            }
                        } else {
                            // -1 again falls back to syncMode.
                            int trigger = overrideMode == -1 ? this.syncMode : overrideMode;
                            if (AnalyticsTracker.instance == null && context != null) {
                                AnalyticsTracker.initialize(context);
                            }
                            AnalyticsTracker counts = AnalyticsTracker.instance;
                            if (SyncManager.instance == null) {
                                SyncManager.instance = new SyncManager();
                            }
                            SyncManager manager = SyncManager.instance;
                            long itemCount;
                            if (manager.syncClient == null) {
                                itemCount = 0L;
                            } else {
                                SyncMLClient client = manager.syncClient;
                                itemCount = client.progressState == null ? 0L : client.progressState.itemCount;
                            }
                            long duration = System.currentTimeMillis() - startTime;
                            if (counts.enabled && EventTracker.trackingId != null) {
                                Hashtable<String, String[]> params = new Hashtable<>();
                                params.put("1", new String[]{"Size", String.valueOf(itemCount)});
                                String event;
                                // End mapping: 1 is auto, 2 is remindme, 3 is user, and anything
                                // else is sas, so 4 reaches sas through the default.
                                switch (trigger) {
                                    case 1:
                                        event = "mobileapp/sync/end/auto/fail";
                                        break;
                                    case 2:
                                        event = "mobileapp/sync/end/remindme/fail";
                                        break;
                                    case 3:
                                        event = "mobileapp/sync/end/user/fail";
                                        break;
                                    default:
                                        event = "mobileapp/sync/end/sas/fail";
                                        break;
                                }
                                counts.trackEvent(event, counts.actionUrlPrefix + event, params, duration);
                            }
                        }
                    }
                } else if (refreshSync) {
                    if (AnalyticsTracker.instance == null && context != null) {
                        AnalyticsTracker.initialize(context);
                    }
                    AnalyticsTracker counts = AnalyticsTracker.instance;
                    if (SyncManager.instance == null) {
                        SyncManager.instance = new SyncManager();
                    }
                    SyncManager manager = SyncManager.instance;
                    long itemCount;
                    if (manager.syncClient == null) {
                        itemCount = 0L;
                    } else {
                        SyncMLClient client = manager.syncClient;
                        itemCount = client.progressState == null ? 0L : client.progressState.itemCount;
                    }
                    long duration = System.currentTimeMillis() - startTime;
                    if (counts.enabled && EventTracker.trackingId != null) {
                        Hashtable<String, String[]> params = new Hashtable<>();
                        params.put("1", new String[]{"Size", String.valueOf(itemCount)});
                        counts.trackEvent("mobileapp/restore/cancel", counts.actionUrlPrefix + "mobileapp/restore/cancel",
                                params, duration);
                    }
                } else {
                    if (SyncManager.instance == null) {
                        SyncManager.instance = new SyncManager();
                    }
                    // Sync cancels are reported only when syncSource is positive, and the override
                    // replaces it unless it is -1. E.g. syncSource 2 with override -1 reports
                    // remindme, and with override 3 reports user.
                    int trigger = SyncManager.instance.syncSource;
                    if (trigger > 0) {
                        trigger = overrideMode == -1 ? trigger : overrideMode;
                        if (AnalyticsTracker.instance == null && context != null) {
                            AnalyticsTracker.initialize(context);
                        }
                        AnalyticsTracker counts = AnalyticsTracker.instance;
                        if (SyncManager.instance == null) {
                            SyncManager.instance = new SyncManager();
                        }
                        SyncManager manager = SyncManager.instance;
                        long itemCount;
                        if (manager.syncClient == null) {
                            itemCount = 0L;
                        } else {
                            SyncMLClient client = manager.syncClient;
                            itemCount = client.progressState == null ? 0L : client.progressState.itemCount;
                        }
                        long duration = System.currentTimeMillis() - startTime;
                        if (counts.enabled && EventTracker.trackingId != null) {
                            Hashtable<String, String[]> params = new Hashtable<>();
                            params.put("1", new String[]{"Size", String.valueOf(itemCount)});
                            String event;
                            switch (trigger) {
                                case 1:
                                    event = "mobileapp/sync/cancel/auto";
                                    break;
                                case 3:
                                    event = "mobileapp/sync/cancel/user";
                                    break;
                                case 4:
                                    event = "mobileapp/sync/cancel/sas";
                                    break;
                                default:
                                    event = "mobileapp/sync/cancel/remindme";
                                    break;
                            }
                            counts.trackEvent(event, counts.actionUrlPrefix + event, params, duration);
                        }
                    }
                }
            } else {
                // Success clears firstSync in O3SISLauncherPrefs; commit writes it synchronously,
                // before any event is sent.
                SharedPreferences prefs = context.getSharedPreferences("O3SISLauncherPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = prefs.edit();
                ed.putBoolean("firstSync", false);
                ed.commit();
                if (refreshSync) {
                    if (AnalyticsTracker.instance == null && context != null) {
                        AnalyticsTracker.initialize(context);
                    }
                    AnalyticsTracker counts = AnalyticsTracker.instance;
                    // Success counts come from syncController's own progress state, and are 0 when
                    // it is absent.
                    long itemCount = syncController.progressState == null ? 0L :
                            syncController.progressState.itemCount;
                    long duration = System.currentTimeMillis() - startTime;
                    if (counts.enabled && EventTracker.trackingId != null) {
                        Hashtable<String, String[]> params = new Hashtable<>();
                        params.put("1", new String[]{"Size", String.valueOf(itemCount)});
                        counts.trackEvent("mobileapp/restore/end/success",
                                counts.actionUrlPrefix + "mobileapp/restore/end/success", params, duration);
                    }
                } else {
                    // With -1 the success event follows syncMode, and it uses the same end mapping
                    // as the failure events.
                    int trigger = overrideMode == -1 ? this.syncMode : overrideMode;
                    if (AnalyticsTracker.instance == null && context != null) {
                        AnalyticsTracker.initialize(context);
                    }
                    AnalyticsTracker counts = AnalyticsTracker.instance;
                    long itemCount = syncController.progressState == null ? 0L :
                            syncController.progressState.itemCount;
                    long duration = System.currentTimeMillis() - startTime;
                    if (counts.enabled && EventTracker.trackingId != null) {
                        Hashtable<String, String[]> params = new Hashtable<>();
                        params.put("1", new String[]{"Size", String.valueOf(itemCount)});
                        String event;
                        switch (trigger) {
                            case 1:
                                event = "mobileapp/sync/end/auto/success";
                                break;
                            case 2:
                                event = "mobileapp/sync/end/remindme/success";
                                break;
                            case 3:
                                event = "mobileapp/sync/end/user/success";
                                break;
                            default:
                                event = "mobileapp/sync/end/sas/success";
                                break;
                        }
                        counts.trackEvent(event, counts.actionUrlPrefix + event, params, duration);
                    }
                }
            }

            // The status is passed on whether or not an event was sent.
            if (resultCallback != null) {
                resultCallback.onSyncResult(status);
            }

            // onSyncFinished runs after reporting on every outcome that reaches this block, success
            // included.
            if (syncListener != null) {
                syncListener.onSyncFinished(context);
            }
        } finally {
            // finishSync runs again here, after its call in the earlier finally, and it runs even
            // if the reporting above throws.
            if (SyncManager.instance == null) {
                SyncManager.instance = new SyncManager();
            }
            SyncManager.instance.finishSync(context);
        }
    }

    /**
     * Turns a final sync status into a notification or a retry of the held SyncService. It does
     * nothing when the service has no delay list.
     */
    public static final class SyncResultCallback {
        public SyncService service;

        public SyncResultCallback(SyncService svc) {
            this.service = svc;
        }

        public final void onSyncResult(int result) {
            if (SyncService.getDelaySeconds(service) != null) {
                // Success notifies only for service types 3 and 4, with restore or sync text
                // chosen by isRefreshing.
                if (result == 0
                        && (SyncService.getType(service) == 3
                        || SyncService.getType(service) == 4)) {
                    // final status notification
                    String ns = Context.NOTIFICATION_SERVICE;
                    NotificationManager mNotificationManager = (NotificationManager) service.getSystemService(ns);
                    // Success and failure share this ID, so a later notification replaces an
                    // earlier one.
                    int NOTIFICATION_ID = 1402121151;

                    int icon = android.R.drawable.stat_notify_sync;
                    CharSequence tickerText = AppContext.getInstance().getResources().getString(R.string.notification_title);
                    long when1 = System.currentTimeMillis();
                    String contentTitle = AppContext.getInstance().getResources().getString(R.string.notification_title);

                    String contentText;
                    if (SyncService.isRefreshing(service)) {
                        contentText = service.getResources().getString(R.string.restore_result_success);
                    } else {
                        contentText = service.getResources().getString(R.string.sync_result_success);
                    }

                    Notification status = new NotificationCompat.Builder(service)
                            .setSmallIcon(icon)
                            .setTicker(tickerText)
                            .setWhen(when1)
                            .setContentTitle(contentTitle)
                            .setContentText(contentText)
                            .build();

                    mNotificationManager.notify(NOTIFICATION_ID, status);
                } else if (result == 1000) {
                    Logger.writeTrace(
                            "BackgroundSync AndroidSync.Callback:Sync aborted due to mandatory update required");
                    SyncService.notifyMandatoryUpdate(service);
                    return;
                } else if (SyncService.getTryAgain(service) == SyncService.getDelaySeconds(service).length - 1) {
                    if ((result == 5
                            || result == 4)
                            && (SyncService.getType(service) == 3
                            || SyncService.getType(service) == 4)) {
                        // final status notification
                        String ns = Context.NOTIFICATION_SERVICE;
                        NotificationManager mNotificationManager = (NotificationManager) service.getSystemService(ns);
                        int NOTIFICATION_ID = 1402121151;

                        int icon = android.R.drawable.stat_notify_sync;
                        CharSequence tickerText = AppContext.getInstance().getResources().getString(R.string.notification_title);
                        long when1 = System.currentTimeMillis();
                        String contentTitle = AppContext.getInstance().getResources().getString(R.string.notification_title);

                        String contentText = service.getResources().getString(R.string.sync_result_failed);

                        Notification status = new NotificationCompat.Builder(service)
                                .setSmallIcon(icon)
                                .setTicker(tickerText)
                                .setWhen(when1)
                                .setContentTitle(contentTitle)
                                .setContentText(contentText)
                                .build();

                        mNotificationManager.notify(NOTIFICATION_ID, status);
                    }
                } else if (SyncService.getTryAgain(service) < SyncService.getDelaySeconds(service).length - 1
                        && (result == 5
                        || result == 4)) {
                    SyncService.retrySync(service);
                }
            }
        }
    }

    /**
     * Receives the blacklist result as a BooleanCallback. It stores the result as skipNetworkCheck
     * before the volatile write to ready, so the polling thread that sees ready also sees that
     * value.
     */
    @Override
    public final void onResult(boolean result) {
        this.skipNetworkCheck = result;
        this.ready = true;
    }
}
