/*
 * Singleton that turns app events into tracked page views. initialize builds the one instance from
 * remote configuration strings. Each track method maps its arguments to a fixed page path,
 * prefixes that path with the configured action URL prefix, and passes both to the inherited
 * trackEvent. Every track method first returns without sending when the inherited enabled flag is
 * off or trackingId is null, so nothing is sent unless enabled has been set. The billing dialog
 * listeners call initialize when instance is null and then use instance directly.
 */
package app.sync;

import android.content.Context;

import java.util.Hashtable;

public final class AnalyticsTracker extends EventTracker {

    /**
     * Context passed to initialize; the same reference is also handed to the EventTracker
     * constructor.
     */
    public Context context;
    /**
     * Always ends with a slash after initialize, so the prefix and a page path such as
     * mobileapp/tnc/checked are joined by a slash.
     */
    public String actionUrlPrefix;

    /**
     * The single tracker created by initialize; it is null until then, so callers must check it or
     * call initialize first.
     */
    public static AnalyticsTracker instance;

    private AnalyticsTracker(Context context, String trackingId, String trackingUrl, String actionUrlPrefix, int siteId, int maxEventBufferSize, int maxAttemptCount, int dispatchPeriodInSeconds) {
        super(context, trackingId, trackingUrl, siteId, maxEventBufferSize, maxAttemptCount, dispatchPeriodInSeconds);
        this.context = context;
        this.actionUrlPrefix = actionUrlPrefix;
    }

    /**
     * Returns at once when an instance already exists. Otherwise it reads the tracking settings as
     * localized strings with defaults (site 1, buffer 10, retries 3, dispatch every 60 seconds),
     * builds the instance, and only then enables it if the account configuration turns statistics
     * on.
     */
    public static void initialize(Context context) {
        if (instance != null) {
            return;
        }

        // The tracking URL comes from the Default profile of the config registry rather than from
        // a localized string.
        ConfigRegistry configRegistry = ConfigRegistry.getInstance(context);
        ConfigValue defaultConfig = (ConfigValue) configRegistry.profiles.get("Default");

        String trackingId = RemoteConfig.getLocalizedString("StatisticsAuthToken", "");
        String trackingUrl = RemoteConfig.getValue("Statistics", defaultConfig, "");
        // Integer.valueOf throws NumberFormatException on a non-numeric setting, and because
        // instance is assigned later, instance then stays null.
        int siteId = Integer.valueOf(RemoteConfig.getLocalizedString("StatisticsSiteID", "1"));
        int maxEventBufferSize = Integer.valueOf(RemoteConfig.getLocalizedString("StatisticsMaxBuffer", "10"));
        int maxAttemptCount = Integer.valueOf(RemoteConfig.getLocalizedString("StatisticsMaxConnectionRetry", "3"));
        int dispatchPeriodInSeconds = Integer.valueOf(RemoteConfig.getLocalizedString("StatisticsDispatchInterval", "60"));
        String actionUrlPrefix = RemoteConfig.getLocalizedString("StatisticsActionURLPrefix", "").trim();

        // Example: a trimmed prefix of stats becomes stats/, so trackTncChecked reports the URL
        // stats/mobileapp/tnc/checked.
        if (!actionUrlPrefix.endsWith("/")) {
            actionUrlPrefix += "/";
        }

        instance = new AnalyticsTracker(context, trackingId, trackingUrl, actionUrlPrefix, siteId, maxEventBufferSize, maxAttemptCount, dispatchPeriodInSeconds);

        RemoteConfig config = AccountHolder.getConfig();
        // With no account configuration, statistics count as off.
        boolean statsEnabled = config != null ? config.isEnabledInConfig("Statistics", false) : false;

        // This only ever sets enabled to true; when the flag is off, enabled keeps whatever value
        // EventTracker gave it.
        if (statsEnabled) {
            instance.enabled = true;
        }
    }

    /**
     * Codes for trackSettingsChange; each one maps to its own page path under mobileapp/settings.
     */
    public static final int SETTINGS_ROAMING_ON = 1;
    public static final int SETTINGS_ROAMING_OFF = 2;
    public static final int SETTINGS_AUTO = 3;
    public static final int SETTINGS_MANUAL = 4;
    public static final int SETTINGS_REMIND_ME = 5;
    public final void trackSettingsChange(int type) {
        if (!enabled || trackingId == null) {
            return;
        }

        String pageTitle = null;

        // An unknown type returns before tracking, so unrecognized codes send nothing.
        switch (type) {
            case SETTINGS_ROAMING_ON:
                pageTitle = "mobileapp/settings/roaming";
                break;
            case SETTINGS_ROAMING_OFF:
                pageTitle = "mobileapp/settings/nonroaming";
                break;
            case SETTINGS_AUTO:
                pageTitle = "mobileapp/settings/auto";
                break;
            case SETTINGS_MANUAL:
                pageTitle = "mobileapp/settings/manual";
                break;
            case SETTINGS_REMIND_ME:
                pageTitle = "mobileapp/settings/remindme";
                break;
            default:
                return;
        }

        trackEvent(pageTitle, actionUrlPrefix + pageTitle, null, 0);
    }

    public final void trackTncChecked() {
        if (!enabled || trackingId == null) {
            return;
        }

        String pageTitle = "mobileapp/tnc/checked";

        trackEvent(pageTitle, actionUrlPrefix + pageTitle, null, 0);
    }

    /**
     * Codes for trackSyncError; SAS (0) is also the path used for any unlisted type.
     */
    public final static int SYNC_TYPE_SAS = 0;
    public final static int SYNC_TYPE_AUTO = 1;
    public final static int SYNC_TYPE_REMIND_ME = 2;
    public final static int SYNC_TYPE_USER = 3;

    public final void trackSyncError(int syncType, int httpCode, String message) {
        if (!enabled || trackingId == null) {
            return;
        }

        // Key 1 labels an HTTP error, and its value joins code and message with a colon; for
        // example, 500 and Timeout give 500:Timeout.
        Hashtable<String, String[]> extra = new Hashtable<>();
        extra.put("1", new String[] { "HTTP Error", String.valueOf(httpCode) + ":" + message });

        String pageTitle;

        // SYNC_TYPE_SAS shares the default branch, so syncType 7, for example, is reported under
        // mobileapp/sync/error/sas.
        switch(syncType) {
            case SYNC_TYPE_AUTO:
                pageTitle = "mobileapp/sync/error/auto";
                break;
            case SYNC_TYPE_REMIND_ME:
                pageTitle = "mobileapp/sync/error/remindme";
                break;
            case SYNC_TYPE_USER:
                pageTitle = "mobileapp/sync/error/user";
                break;
            case SYNC_TYPE_SAS:
            default:
                pageTitle = "mobileapp/sync/error/sas";
        }

        trackEvent(pageTitle, actionUrlPrefix + pageTitle, extra, 0);
    }

    /**
     * Builds the same extra payload as trackSyncError but always reports it under the single
     * restore error path.
     */
    public final void trackRestoreError(int httpCode, String message) {
        if (!enabled || trackingId == null) {
            return;
        }

        Hashtable<String, String[]> extra = new Hashtable<>();
        extra.put("1", new String[] { "HTTP Error", String.valueOf(httpCode) + ":" + message });

        String pageTitle = "mobileapp/restore/error";

        trackEvent(pageTitle, actionUrlPrefix + pageTitle, extra, 0);
    }

    public final void trackRemindMeNotification() {
        if (!enabled || trackingId == null) {
            return;
        }

        String pageTitle = "mobileapp/notification/remindme";

        trackEvent(pageTitle, actionUrlPrefix + pageTitle, null, 0);
    }

    /**
     * Codes for trackSmsBinaryResult; isOk then picks the execute or the discard path.
     */
    public final static int BINARY_SMS_TYPE_SEAMLESS = 1;
    public final static int BINARY_SMS_TYPE_SAS = 2;
    
    public final void trackSmsBinaryResult(int type, boolean isOk) {
        if (!enabled || trackingId == null) {
            return;
        }

        String pageTitle = null;

        if (type == BINARY_SMS_TYPE_SEAMLESS) {
            if (isOk) {
                pageTitle = "mobileapp/sms/binary/seamlessauth/execute";
            } else {
                pageTitle = "mobileapp/sms/binary/seamlessauth/discard";
            }
        } else if (type == BINARY_SMS_TYPE_SAS) {
            if (isOk) {
                pageTitle = "mobileapp/sms/binary/sas/execute";
            } else {
                pageTitle = "mobileapp/sms/binary/sas/discard";
            }
        }

        trackEvent(pageTitle, actionUrlPrefix + pageTitle, null, 0);
    }

    /**
     * Called by both billing dialog listeners: true records accept and false records reject.
     */
    public final void trackBillingChoice(boolean accept) {
        if (!enabled || trackingId == null) {
            return;
        }

        String pageTitle;

        if (accept) {
            pageTitle = "mobileapp/billing/accept";
        } else {
            pageTitle = "mobileapp/billing/reject";
        }

        trackEvent(pageTitle, actionUrlPrefix + pageTitle, null, 0);
    }

    /**
     * Codes shared by trackAuthStart, trackAuthSuccess and trackAuthFailure; each maps to a path
     * under mobileapp/auth ending in start, success or fail.
     */
    public final static int AUTH_TYPE_SID = 1;
    public final static int AUTH_TYPE_HTTPHEADER = 2;
    public final static int AUTH_TYPE_CREDENTIALS = 3;
    public final static int AUTH_TYPE_SEAMLESS = 4;

    public final void trackAuthStart(int type) {
        if (!enabled || trackingId == null) {
            return;
        }

        String pageTitle = null;

        switch (type) {
            case AUTH_TYPE_SID:
                pageTitle = "mobileapp/auth/sid/start";
                break;
            case AUTH_TYPE_HTTPHEADER:
                pageTitle = "mobileapp/auth/httpheader/start";
                break;
            case AUTH_TYPE_CREDENTIALS:
                pageTitle = "mobileapp/auth/credentials/start";
                break;
            case AUTH_TYPE_SEAMLESS:
                pageTitle = "mobileapp/auth/seamless/start";
                break;
            default:
        }

        trackEvent(pageTitle, actionUrlPrefix + pageTitle, null, 0);
    }

    public final void trackAuthSuccess(int type) {
        if (!enabled || trackingId == null) {
            return;
        }

        String pageTitle = null;

        switch (type) {
            case AUTH_TYPE_SID:
                pageTitle = "mobileapp/auth/sid/success";
                break;
            case AUTH_TYPE_HTTPHEADER:
                pageTitle = "mobileapp/auth/httpheader/success";
                break;
            case AUTH_TYPE_CREDENTIALS:
                pageTitle = "mobileapp/auth/credentials/success";
                break;
            case AUTH_TYPE_SEAMLESS:
                pageTitle = "mobileapp/auth/seamless/success";
                break;
            default:
        }

        trackEvent(pageTitle, actionUrlPrefix + pageTitle, null, 0);
    }

    /**
     * isHttpError chooses the extra entry: key 1 labelled HTTP Error or key 2 labelled Exception,
     * each holding code:message; for example, 401 and Denied give 401:Denied.
     */
    public final void trackAuthFailure(int type, boolean isHttpError, int errorCode, String errorMessage) {
        if (!enabled || trackingId == null) {
            return;
        }

        Hashtable<String, String[]> extra = new Hashtable<>();

        if (isHttpError) {
            extra.put("1", new String[] { "HTTP Error", String.valueOf(errorCode) + ":" + errorMessage });
        } else {
            extra.put("2", new String[] { "Exception", String.valueOf(errorCode) + ":" + errorMessage });
        }

        String pageTitle = null;

        switch (type) {
            case AUTH_TYPE_SID:
                pageTitle = "mobileapp/auth/sid/fail";
                break;
            case AUTH_TYPE_HTTPHEADER:
                pageTitle = "mobileapp/auth/httpheader/fail";
                break;
            case AUTH_TYPE_CREDENTIALS:
                pageTitle = "mobileapp/auth/credentials/fail";
                break;
            case AUTH_TYPE_SEAMLESS:
                pageTitle = "mobileapp/auth/seamless/fail";
                break;
            default:
        }

        trackEvent(pageTitle, actionUrlPrefix + pageTitle, extra, 0);
    }
}
