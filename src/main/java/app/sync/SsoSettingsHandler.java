/*
 * Talks to the SSO manager endpoint over HTTP POST, with plain-text bodies of key/value fields
 * separated by CRLF, to authenticate the device and to fetch or update its sync settings. execute
 * is the entry point. When the network is up and a manager URL is configured, it runs
 * requestSettings, which posts through sendAuthRequest and postRequest, stores returned auth
 * values and the MSISDN in the "O3SISPrefs" preferences, and reports to AnalyticsTracker;
 * otherwise it falls back to preconditionHandler and maps a missing MSISDN or network to error
 * results. parseSettingsResponse turns ExceptionCode lines into a code in EventRecord.count, and
 * through parseResponse feeds other keys via parseServerAlerts into applySettings on the "Default"
 * profile. saveSettings posts changed values along with the stored SID.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.okhttp.OkHttpClient;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import javax.net.ssl.SSLException;

public abstract class SsoSettingsHandler {
    /**
     * Sync flag "2", used whenever the server gives no value for a data type, for BackgroundSync,
     * and always for the email type and type 4.
     */
    private static final String defaultSyncValue;
    /**
     * Separator between a key and its value on each body or response line; it is built once by
     * decodeString in the static block and is also rebuilt inline by the parsers, which call
     * decodeString with the same arguments.
     */
    static String keyValueSeparator;
    /**
     * Used as the split pattern for responses; String.split reads it as a regex, and "\r\n" there
     * matches a literal CRLF.
     */
    static String lineSeparator;
    /**
     * Written before every field, so bodies started by buildHeader begin with CRLF, and callers
     * add one more at the end.
     */
    static String recordSeparator;
    /**
     * Table read by decodeString; some entries also serve as decodeString's own arguments.
     */
    private static final byte[] keyBytes = {89, -18, 26, 127, -48, 5, 16, 33, -22, -16, -48, 5, 16, 26, -15, -8, 0, 20, -10,
            3, 47, 9, 30, -2, 14, -6, 19, -6};
    /**
     * Notified from completeRequest after a successful authentication; null means no one is told.
     */
    Callback callback;
    /**
     * Set to 2 by applySettings each time settings are saved.
     */
    public int syncMode;
    /**
     * Supplies extra request parameters and headers for sendAuthRequest; null means none are
     * added.
     */
    GroupProvider settings;
    protected Context appContext;
    /**
     * Snapshots taken in postRequest and postSaveSettings just before connecting, so SSL failure
     * logs record the link state of that attempt.
     */
    boolean wifiConnected = false;
    boolean roaming = false;
    private String deviceInfo = "";
    protected String ssoManagerUrl = RemoteConfig.getLocalizedString("SSOManagerURL", null);
    /**
     * Run by execute in place of requestSettings when canSync fails; its result may still be
     * overridden by the MSISDN and network checks.
     */
    public SsoSettingsHandler preconditionHandler = null;
    /**
     * Returned by toString and used as the prefix of trace messages.
     */
    private final String name;

    interface Callback {
        void onFinished();
    }

    static {
        defaultSyncValue = "2";
        // Computed once here so that buildHeader and the request builders can append it without
        // decoding again.
        keyValueSeparator = decodeString((byte) keyBytes[26], (byte) 11, (byte) 1).intern();
        lineSeparator = "\r\n";
        recordSeparator = "\r\n";
    }

    /**
     * Prepares the shared registries, resets the HTTPS SID when the SIM has changed, and records
     * "manufacturer;model" for the SyncMLDevInfo header field.
     */
    public SsoSettingsHandler(Context context, String name) {
        appContext = context;
        this.name = name;
        // Binds implementation classes that later code depends on, e.g. SyncItemFactory.createItem
        // in applySyncFlag creates SyncItemImpl instances.
        ComponentBinder.bind(ProfileSerializer.class);
        Initializer.init();
        ProfileFactory.bind(SyncProfile.class);
        SyncItemFactory.setImplClass(SyncItemImpl.class);
        // The SIM check runs only when a subscriber id can be read; with no readable id, the
        // stored IMSI and SID stay as they are.
        String imsi = NetworkUtils.getSubscriberId(context);
        if (imsi != null && !imsi.isEmpty()) {
            SharedPreferences pref = context.getSharedPreferences("O3SISPrefs", 0);
            // The stored IMSI defaults to "", so on the first run with a readable SIM this is true
            // and the SID is cleared once before the IMSI is saved.
            boolean shouldResetSid = !pref.getString("sim_imsi", "").equals(imsi == null ? "" : imsi);
            if (shouldResetSid) {
                Logger.writeTrace("Detected new SIM. Resetting SID");
                Logger.writeTrace("AndroidEnvironmentHandler.resetSidAndImsi: Reseting SID");
                ConfigValue dv = (ConfigValue) ConfigRegistry.getInstance(context).profiles.get("Default");
                // Clearing the SID forces a new authentication, because saveSettings returns false
                // without one.
                dv.clearHttpsSid(context);
                imsi = NetworkUtils.getSubscriberId(context);
                SharedPreferences.Editor editor = context.getSharedPreferences("O3SISPrefs", 0).edit();
                if (imsi == null) {
                    editor.remove("sim_imsi");
                } else {
                    editor.putString("sim_imsi", imsi);
                }
                editor.commit();
            }
        }
        DeviceInfo device = new NetworkUtils(context);
        ConfigRegistry.getInstance(appContext).profiles.get("Default");
        // Becomes the SyncMLDevInfo value in buildHeader, e.g. manufacturer "M" and model "X" give
        // "M;X".
        deviceInfo = device.getManufacturer() + ";" + device.getModel();
    }
    /**
     * Both conditions are needed: requestSettings passes ssoManagerUrl to buildSsoUrl, which would
     * fail on null.
     */
    protected boolean canSync() {
        return NetworkUtils.isNetworkAvailable(appContext) && ssoManagerUrl != null;
    }

    /**
     * Posts the seamless auth request, checks ExceptionCode without saving settings, then stores
     * auth values from the reply; a count of 0 means success only if completeRequest returns true.
     */
    protected EventRecord requestSettings() {
        if (AnalyticsTracker.instance == null && appContext != null) {
            AnalyticsTracker.initialize(appContext);
        }
        AnalyticsTracker.instance.trackAuthStart(AnalyticsTracker.AUTH_TYPE_SEAMLESS);
        Logger.writeTrace(this.toString() + " ::  request settings using Seamless Auth");
        // Stored back into the field; buildSsoUrl leaves a URL that already ends in the endpoint
        // name unchanged, so repeated calls don't append it twice.
        ssoManagerUrl = buildSsoUrl(ssoManagerUrl);

        IntHolder httpResult = new IntHolder();
        String content = sendAuthRequest(ssoManagerUrl, httpResult);
        Logger.writeTrace("Received Content " + content);
        // False keeps applySettings from running here; a null content gives count -2 without
        // parsing.
        EventRecord result = parseSettingsResponse(content, false);
        if (content != null) {
            // Runs for every non-null reply, including error replies, so any auth_key, auth_req_id
            // or MSISDN lines are stored whatever the code.
            parseAuthResponse(content);
            // Count 0 means ExceptionCode was present and none of the checked codes matched.
            if (result.count == 0) {
                SharedPreferences pref = appContext.getSharedPreferences("O3SISPrefs", 0);
                // A pending create-account request is turned into a pending activation, and the
                // create flag is always cleared on success.
                boolean createAccount = pref.getBoolean("auth_req_for_create", false);
                if (createAccount) {
                    SharedPreferences.Editor editor = appContext.getSharedPreferences("O3SISPrefs", 0).edit();
                    editor.putBoolean("auth_req_for_activation", true);
                    editor.commit();
                }
                SharedPreferences.Editor editor = appContext.getSharedPreferences("O3SISPrefs", 0).edit();
                editor.putBoolean("auth_req_for_create", false);
                editor.commit();
                // In this class completeRequest always returns true; an override returning false
                // turns success into count 1.
                if (completeRequest(content)) {
                    return result;
                }
                result = new EventRecord();
                result.count = 1;
            } else if (result.count == 1) {
                if (AnalyticsTracker.instance == null && appContext != null) {
                    AnalyticsTracker.initialize(appContext);
                }
                AnalyticsTracker.instance.trackAuthFailure(AnalyticsTracker.AUTH_TYPE_SEAMLESS, false, result.count, result.name);
            } else {
                if (AnalyticsTracker.instance == null && appContext != null) {
                    AnalyticsTracker.initialize(appContext);
                }
                AnalyticsTracker.instance.trackAuthFailure(AnalyticsTracker.AUTH_TYPE_SEAMLESS, true, httpResult.value, content);
            }
        } else {
            Logger.writeTrace("Response content was null. Please check server configuration");
        }
        return result;
    }

    /**
     * Notifies the callback and tracks auth success; requestSettings returns its result directly
     * only when this returns true.
     */
    protected boolean completeRequest(String content) {
        if (callback != null) {
            callback.onFinished();
        }
        if (AnalyticsTracker.instance == null && appContext != null) {
            AnalyticsTracker.initialize(appContext);
        }
        AnalyticsTracker.instance.trackAuthSuccess(AnalyticsTracker.AUTH_TYPE_SEAMLESS);
        return true;
    }

    /**
     * Splits each CRLF line into at most two parts at keyValueSeparator and stores three
     * recognised keys, whose names are built by decodeString; other lines and lines without the
     * separator are ignored.
     */
    private void parseAuthResponse(String content) {
        String[] lines = content.split(lineSeparator);

        int i = 0;
        while (i < lines.length) {
            String[] pair = StringHelper.split(lines[i],
                    decodeString((byte) keyBytes[26], (byte) 11, (byte) 1).intern(), 2);
            if (pair.length >= 2) {
                String key = pair[0].trim();
                String value = pair[1].trim();
                // Each matching key's trimmed value is committed right away, so a later duplicate
                // line overwrites the earlier value.
                if (key.equals(decodeString(12, (byte) -keyBytes[25], (byte) keyBytes[26]).intern())) {
                    SharedPreferences.Editor editor = appContext.getSharedPreferences("O3SISPrefs", 0).edit();
                    editor.putString("auth_key", value);
                    editor.commit();
                } else if (key.equals(decodeString(12, (byte) keyBytes[16], (byte) (keyBytes[16] | 13)).intern())) {
                    SharedPreferences.Editor editor = appContext.getSharedPreferences("O3SISPrefs", 0).edit();
                    editor.putString("auth_req_id", value);
                    editor.commit();
                } else if (key.equals(decodeString((byte) keyBytes[16], (byte) (keyBytes[16] | 7), (byte) keyBytes[16]).intern())) {
                    ConfigValue dv = (ConfigValue) ConfigRegistry.getInstance(appContext).profiles.get("Default");
                    String prefix = NetworkUtils.getCountryCode(appContext, dv);
                    // Turns a leading "00" into "+" unless the country code itself starts with
                    // "00", e.g. "0012" becomes "+12"; only the first "00" is replaced.
                    if (value.startsWith("00") && !prefix.startsWith("00")) {
                        value = value.replaceFirst("00", "+");
                    }
                    NetworkUtils.saveMsisdn(appContext, value);
                }
            }
            i++;
        }
    }

    /**
     * Final, so subclasses change behaviour through canSync and requestSettings rather than here.
     */
    public final EventRecord execute() {
        EventRecord result;
        // A count of 1 is preset in the else branch, so a failed precondition with no handler
        // still returns an error.
        if (canSync()) {
            result = requestSettings();
        } else {
            result = new EventRecord();
            result.count = 1;
            // The handler's own execute also runs its own canSync and fallback checks, so handlers
            // can be chained.
            if (preconditionHandler != null) {
                Logger.writeTrace(this.toString() + " precondition has not been satisfied. Executing: " + preconditionHandler.toString());
                result = preconditionHandler.execute();
            } else {
                Logger.writeTrace(this.toString() + " precondition has not been satisfied. No handler found. Returning error");
            }
            // The checks run in order and each replaces the result, so with no network the final
            // count is -2 even if the MSISDN is also missing.
            String msisdn = NetworkUtils.getMsisdn(appContext, null);
            boolean msisdnPresent = msisdn != null && !msisdn.trim().isEmpty();
            if (!msisdnPresent) {
                result = new EventRecord();
                result.count = 1;
                result.name = "Invalid MSISDN";
            }
            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                result = new EventRecord();
                result.count = -2;
                result.name = "No network connection available";
            }
        }
        return result;
    }

    /**
     * Returns a new buffer whose first field already starts with recordSeparator; callers append
     * further fields and the trailing separator.
     */
    protected final StringBuffer buildHeader() {
        StringBuffer url = new StringBuffer();
        url.append(recordSeparator).append("SyncMLDevInfo").append(keyValueSeparator).append(deviceInfo);
        url.append(recordSeparator).append("Encryption").append(keyValueSeparator).append("None");
        url.append(recordSeparator).append("Type").append(keyValueSeparator).append("client");
        return url;
    }

    /**
     * A base ending in "/" gets "ssomanager.osp"; any other base gets "/ssomanager.osp"; a base
     * already ending in it is returned as is.
     */
    protected String buildSsoUrl(String baseUrl) {
        StringBuffer urlBuffer = new StringBuffer(baseUrl);
        if (!baseUrl.endsWith("ssomanager.osp")) {
            if (baseUrl.endsWith("/")) {
                urlBuffer.append("ssomanager.osp");
            } else {
                urlBuffer.append("/ssomanager.osp");
            }
        }
        return urlBuffer.toString();
    }

    /**
     * Same parsing as requestSettings uses, but a response with no recognised error code is also
     * applied to the "Default" profile.
     */
    protected final EventRecord parseResponse(String content) {
        return parseSettingsResponse(content, true);
    }

    /**
     * Result codes in count: -2 for null content, -1 when "ExceptionCode" is absent, 1, 3 or 10
     * for matched codes, else 0.
     */
    private EventRecord parseSettingsResponse(String content, boolean saveSettings) {
        boolean problem = false;
        EventRecord result = new EventRecord();
        if (content == null) {
            result.count = -2;
            problem = true;
        } else if (!content.contains("ExceptionCode")) {
            result.count = -1;
            problem = true;
        } else {
            Logger.writeTrace("SyncSettingsHandlerVersion :: SETTINGS_RETRIEVE response: " + content);
            String[] lines = content.split(lineSeparator);

            for (String line : lines) {
                if (line.contains("ExceptionCode")) {
                    // String.split treats the separator as a regex and needs exactly two parts; a
                    // value that also contains the separator yields count 1.
                    String[] pair = line.split(decodeString((byte) keyBytes[26], (byte) 11, (byte) 1).intern());
                    if (pair.length == 2) {
                        String errorCode = pair[1].trim();
                        // Checks are substring tests and later ones override, e.g. "10" first sets
                        // 1 then 10, and "13" sets 1 then 3.
                        if (errorCode.contains("1")) {
                            result.count = 1;
                            problem = true;
                        }
                        if (errorCode.contains("3")) {
                            result.count = 3;
                            problem = true;
                        }
                        if (errorCode.contains("10")) {
                            result.count = 10;
                            problem = true;
                        }
                    } else {
                        result.count = 1;
                        problem = true;
                    }
                } else if (line.contains("ExceptionMessage")) {
                    // Takes everything after the first separator, so a message containing the
                    // separator is kept whole.
                    result.name = line.substring(line.indexOf(decodeString((byte) keyBytes[26], (byte) 11, (byte) 1).intern()) + decodeString((byte) keyBytes[26], (byte) 11, (byte) 1).intern().length()).trim();
                } else if (line.contains("ExceptionMsisdn")) {
                    result.extra = line.substring(line.indexOf(decodeString((byte) keyBytes[26], (byte) 11, (byte) 1).intern()) + decodeString((byte) keyBytes[26], (byte) 11, (byte) 1).intern().length()).trim();
                }
            }
            // Settings are applied before count is set to 0; if applySettings throws, no result is
            // returned.
            if (!problem) {
                if (saveSettings) {
                    applySettings(parseServerAlerts(lines, result));
                }
                result.count = 0;
            }
        }
        return result;
    }

    /**
     * Fills the alert fields of result from the ServerAlert lines and returns every other
     * key/value pair; a later duplicate key replaces the earlier value.
     */
    private static Hashtable<String, String> parseServerAlerts(String[] lines, EventRecord result) {
        Hashtable<String, String> keyValuePairs = new Hashtable<>();
        boolean msgSaved = false;

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            String[] pair = StringHelper.split(line,
                    decodeString((byte) keyBytes[26], (byte) 11, (byte) 1).intern(), 2);
            if (pair.length >= 2) {
                String key = pair[0].trim();
                String value = pair[1].trim();
                if (key.equals("ServerAlertType")) {
                    result.type = Integer.parseInt(value);
                } else if (key.equals("ServerAlertMessage")) {
                    // The first message goes to summary; every later one overwrites label, so with
                    // three messages label holds the third.
                    if (!msgSaved) {
                        result.summary = value;
                        msgSaved = true;
                    } else {
                        result.label = value;
                    }
                } else if (key.equals("ServerAlertURL")) {
                    result.address = value;
                } else {
                    // Only lines holding the separator reach here; ServerAlertType must be numeric
                    // or parseInt throws.
                    keyValuePairs.put(key, value);
                }
            }
        }
        return keyValuePairs;
    }

    /**
     * Writes the server's settings into the "Default" profile and saves it; COSContacts,
     * COSCalendar and COSSyncType must be present and numeric or Integer.parseInt throws
     * NumberFormatException.
     */
    private void applySettings(Hashtable keyValuePairs) {
        String value;

        ConfigRegistry configRegistry = ConfigRegistry.getInstance(appContext);
        ConfigValue cv = (ConfigValue) configRegistry.profiles.get("Default");
        Hashtable syncItems = cv.getDataStoreItemList();

        // Email sync is always set to the default flag, whatever the server sends.
        applySyncFlag(syncItems, SyncItemTypes.EMAIL, defaultSyncValue);
        cv.setMessageBackup(2);
        syncMode = 2;
        // Contacts
        int cosContacts = Integer.parseInt((String) keyValuePairs.get("COSContacts"));
        if (cosContacts < 10) {
            value = (String) keyValuePairs.get("Contacts");
            if (value == null) {
                value = defaultSyncValue;
            }
            applySyncFlag(syncItems, 1, value);
        } else {
            applySyncFlag(syncItems, 1, defaultSyncValue);
        }
        // Calendar
        int cosCalendar = Integer.parseInt((String) keyValuePairs.get("COSCalendar"));
        if (cosCalendar < 10) {
            value = (String) keyValuePairs.get("Calendar");
            if (value == null) {
                value = defaultSyncValue;
            }
            applySyncFlag(syncItems, 2, value);
        } else {
            applySyncFlag(syncItems, 2, defaultSyncValue);
        }
        // Type 4 is always set to the default flag, without any server key.
        applySyncFlag(syncItems, 4, defaultSyncValue);
        // Sync Type
        int ndrSyncType = Integer.parseInt((String) keyValuePairs.get("COSSyncType"));
        cv.setSyncType(ndrSyncType);
        // Auto Sync
        value = (String) keyValuePairs.get("BackgroundSync");
        if (value == null) {
            value = defaultSyncValue;
        }
        cv.setAutoSync(Integer.parseInt(value));

        value = (String) keyValuePairs.get("NDR-FLAG");
        if (value == null) {
            value = "0";
        }
        cv.setNdrFlag(Integer.parseInt(value));

        // Accounts list
        value = (String) keyValuePairs.get("AccountPriorityList");
        if (value != null) {
            cv.setAccountsList(value);
        }
        // Phone account
        value = (String) keyValuePairs.get("LocalAccountType");
        if (value != null) {
            cv.setPhoneAccount(value);
        }
        // Max obj size
        value = (String) keyValuePairs.get("SyncMLMaxObjSize");
        if (value != null) {
            cv.setMaxObjSize(value);
        }
        // The profile is saved before the SID; setHttpsSid stores the SID separately from the
        // profile list.
        configRegistry.saveProfile(cv);
        // Saving SID separately from profile list
        String sid = (String) keyValuePairs.get("SID");
        if (sid != null) {
            cv.setHttpsSid(appContext, sid);
        }
    }

    /**
     * Creates the item for the data type if missing, records the flag as its server state, and
     * activates it only for flag 1; default "2" leaves it inactive.
     */
    private static void applySyncFlag(Hashtable items, int dataType, String value) {
        if (value == null) {
            return;
        }
        int syncFlag = Integer.parseInt(value);
        Integer syncItemType = new Integer(dataType);
        SyncItem item = (SyncItem) items.get(syncItemType);
        if (item == null) {
            item = SyncItemFactory.createItem(dataType);
            items.put(syncItemType, item);
        }
        item.setServerState(syncFlag);
        // Any flag other than 1, including 0 and 2, deactivates the item.
        if (syncFlag == 1) {
            item.setActive(true);
        } else {
            item.setActive(false);
        }
    }

    /**
     * Sends content as the POST body, routing through the default proxy when one is set, and
     * returns the whole reply; IOExceptions from connecting or reading propagate to the caller.
     */
    final String postRequest(String address, StringBuffer content, Hashtable headers, IntHolder httpResult) throws IOException {
        OkHttpClient AUTHclient = new OkHttpClient();

        String proxyHost = ProxyUtils.getDefaultHost();
        int proxyPort = ProxyUtils.getDefaultPort(appContext);
        URL url = new URL(address);
        Logger.writeTrace("SyncSettingsHandler:: send request to: " + url);
        wifiConnected = NetworkUtils.isWifiConnected(appContext);
        roaming = NetworkUtils.isRoaming(appContext);

        // A port of -1 means no proxy is configured.
        if (proxyPort != -1) {
            Logger.writeTrace("SyncSettingsHandler using Proxy HOST: " + proxyHost);
            Logger.writeTrace("SyncSettingsHandler using Proxy PORT: " + proxyPort);
            Proxy proxy = new Proxy(
                    Proxy.Type.HTTP,
                    new InetSocketAddress(proxyHost, proxyPort));
            AUTHclient.setProxy(proxy);
        } else {
            Logger.writeTrace("SyncSettingsHandler not using Proxy");
        }
        HttpURLConnection connection = AUTHclient.open(url);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-O3SIS-CLIENT-POST", "1");
        connection.setRequestProperty("Content-Type", "text/plain");
        // Four digits, one per permission in the fixed order contacts, calendar, SMS, storage,
        // e.g. "1010" when only contacts and SMS are granted.
        String permissionValue = ""
                + (PermissionUtils.hasPermission(appContext, "android.permission.WRITE_CONTACTS") ? 1 : 0)
                + (PermissionUtils.hasPermission(appContext, "android.permission.WRITE_CALENDAR") ? 1 : 0)
                + (PermissionUtils.hasPermission(appContext, "android.permission.READ_SMS") ? 1 : 0)
                + (PermissionUtils.hasPermission(appContext, "android.permission.WRITE_EXTERNAL_STORAGE") ? 1 : 0);
        // Adds the entry to the caller's table, which is why sendAuthRequest passes a copy.
        headers.put("X-PERMISSION-STATE", permissionValue);

        if (headers.size() > 0) {
            for (String key : (Set<String>) headers.keySet()) {
                String value = (String) headers.get(key);
                connection.setRequestProperty(key, value);
            }
        }
        Logger.writeTrace("Sending content " + content.toString());
        DataOutputStream data = new DataOutputStream(connection.getOutputStream());
        data.write(content.toString().getBytes());
        // Stays -1 if getResponseCode throws; callers read -1 as "no status".
        httpResult.value = -1;
        try {
            httpResult.value = connection.getResponseCode();
        } catch (IOException ignored) {
        }
        InputStream input = connection.getInputStream();
        StringBuffer respContent = new StringBuffer();
        String reply;
        try {
            int ch;
            // Each byte is cast to a char on its own, so only single-byte text comes through
            // unchanged.
            while ((ch = input.read()) != -1) {
                respContent.append((char) ch);
            }
            reply = respContent.toString();
            if (httpResult.value != HttpURLConnection.HTTP_OK && httpResult.value != -1) {
                if (AnalyticsTracker.instance == null && appContext != null) {
                    AnalyticsTracker.initialize(appContext);
                }
            }
        } finally {
            input.close();
        }
        // Recorded only after the reply was fully read from an https URL.
        if (url.getProtocol().contains("https")) {
            markHttpsConnected();
        }
        return reply;
    }

    /**
     * Sets the "had_https_conn" flag in "O3SISPrefs"; it is only ever set to true here.
     */
    private void markHttpsConnected() {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("O3SISPrefs", 0).edit();
        editor.putBoolean("had_https_conn", true);
        editor.commit();
    }

    /**
     * Appends the retrieve fields to the caller's buffer, posts it to the endpoint built by
     * buildSsoUrl, and returns the raw reply, or null when the request throws.
     */
    protected String retrieveSettings(String url, StringBuffer content, IntHolder httpResult) {
        String response = null;

        content.append(recordSeparator).append("APIID").append(keyValueSeparator).append("AUTH-SETTINGS-RETRIEVE");

        if (AnalyticsTracker.instance == null && appContext != null) {
            AnalyticsTracker.initialize(appContext);
        }
        if (AnalyticsTracker.instance != null) {
            if (AnalyticsTracker.instance == null && appContext != null) {
                AnalyticsTracker.initialize(appContext);
            }
            // MobileAppID is added only when tracking is enabled and the tracking id is non-empty.
            if (AnalyticsTracker.instance.enabled && EventTracker.trackingId != null
                    && EventTracker.trackingId != null && EventTracker.trackingId.length() > 0) {
                content.append(recordSeparator).append("MobileAppID").append(keyValueSeparator).append(EventTracker.trackingId);
            }
        }
        // Ends the body with one more separator after the last field.
        content.append(recordSeparator);

        if (AppContext.isDebug()) {
            Logger.writeTrace("SyncSettingsHandler POST data NOT Encoded: " + content.toString());
        }
        Hashtable headers;
        try {
            url = buildSsoUrl(url);
            headers = new Hashtable();
            // A fresh header table is used, so postRequest adds only the permission header.
            response = postRequest(url, content, headers, httpResult);
        } catch (IOException e) {
            Logger.writeTrace("HTTP ERROR: message => " + e.getMessage() + " Exception => " + e);
            // SSL failures are logged with the wifi and roaming state recorded in postRequest for
            // this attempt.
            if (e instanceof SSLException) {
                FailureLogger.getInstance(appContext, this).logFailure((SSLException) e, wifiConnected, roaming);
            }
            if (httpResult.value != HttpURLConnection.HTTP_OK && httpResult.value != -1) {
                if (AnalyticsTracker.instance == null && appContext != null) {
                    AnalyticsTracker.initialize(appContext);
                }
            }
        } catch (Exception e) {
            Logger.writeTrace("HTTP ERROR: message => " + e.getMessage() + " Exception => " + e);
            if (httpResult.value != HttpURLConnection.HTTP_OK && httpResult.value != -1) {
                if (AnalyticsTracker.instance == null && appContext != null) {
                    AnalyticsTracker.initialize(appContext);
                }
            }
        }
        Logger.writeTrace("RETURNING RESPONSE CONTENT: " + response);
        return response;
    }

    /**
     * Returns false at once when no HTTPS SID is stored; otherwise the body is the device header,
     * Version 3 and the SID, followed by the settings in postSaveSettings.
     */
    public final boolean saveSettings(Hashtable<String, Integer> settings) {
        ConfigRegistry registry = ConfigRegistry.getInstance(appContext);
        ConfigValue configValue = (ConfigValue) registry.profiles.get("Default");
        final String sid = configValue.getHttpsSid(appContext);
        if (sid == null) {
            return false;
        }
        // Starts with recordSeparator, unlike the sendAuthRequest body.
        StringBuffer content = buildHeader();

        content.append(recordSeparator).append("Version").append(keyValueSeparator).append("3");
        content.append(recordSeparator).append("SID").append(keyValueSeparator).append(sid);
        return postSaveSettings(settings, content);
    }

    /**
     * Posts the update to the configured manager URL; returns true once the reply is read,
     * whatever the HTTP status, and false only when an exception is thrown.
     */
    private boolean postSaveSettings(Hashtable<String, Integer> settings, StringBuffer content) {
        OkHttpClient AUTHclient = new OkHttpClient();
        Logger.writeTrace("SyncSettingsHandler => HTTP SAVE_SETTINGS");
        int httpStatus = -1;
        try {
            // The configured URL is used as is, without buildSsoUrl, unlike the retrieve and auth
            // requests.
            URL url = new URL(RemoteConfig.getLocalizedString("SSOManagerURL", null));
            String proxyHost = ProxyUtils.getDefaultHost();
            int proxyPort = ProxyUtils.getDefaultPort(appContext);
            wifiConnected = NetworkUtils.isWifiConnected(appContext);
            roaming = NetworkUtils.isRoaming(appContext);
            if (proxyPort != -1) {
                Logger.writeTrace("SessionHandler using Proxy HOST: " + proxyHost);
                Logger.writeTrace("SessionHandler using Proxy PORT: " + proxyPort);
                Proxy proxy = new Proxy(
                        Proxy.Type.HTTP,
                        new InetSocketAddress(proxyHost, proxyPort));
                AUTHclient.setProxy(proxy);
            } else {
                Logger.writeTrace("SessionHandler not using Proxy");
            }
            HttpURLConnection connection = AUTHclient.open(url);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("X-O3SIS-CLIENT-POST", "1");
            connection.setRequestProperty("Content-Type", "text/plain");

            content.append(recordSeparator).append("APIID").append(keyValueSeparator).append("AUTH-SETTINGS-UPDATE");
            // Hashtable enumeration order is not defined, so the order of the setting fields in
            // the body can vary.
            Enumeration<String> e = settings.keys();
            while (e.hasMoreElements()) {
                String key = e.nextElement();
                Integer value = settings.get(key);
                content.append(recordSeparator).append(key).append(keyValueSeparator).append(value);
            }
            content.append(recordSeparator);
            Logger.writeTrace("HTTP SAVE_SETTINGS POST data: " + content);
            DataOutputStream data = new DataOutputStream(connection.getOutputStream());
            data.write(content.toString().getBytes());

            // httpStatus stays -1 if this throws, which keeps the error event below from firing.
            try {
                httpStatus = connection.getResponseCode();
            } catch (IOException ignored) {
            }

            InputStream input = connection.getInputStream();
            StringBuffer respContent = new StringBuffer();
            try {
                int ch;
                while ((ch = input.read()) != -1) {
                    respContent.append((char) ch);
                }
                String reply = respContent.toString();
                // Non-200 statuses are reported as a settings update error event with the status
                // and reply, but the method still returns true.
                if (httpStatus != HttpURLConnection.HTTP_OK && httpStatus != -1) {
                    if (AnalyticsTracker.instance == null && appContext != null) {
                        AnalyticsTracker.initialize(appContext);
                    }
                    AnalyticsTracker tracker = AnalyticsTracker.instance;
                    if (tracker.enabled && EventTracker.trackingId != null) {
                        Hashtable params = new Hashtable<>();
                        params.put("1", new String[]{"HTTP Error", httpStatus + ":" + reply});
                        tracker.trackEvent("mobileapp/settings/update/error",
                                tracker.actionUrlPrefix + "mobileapp/settings/update/error", params, 0L);
                    }
                }
                Logger.writeTrace("HTTP SAVE_SETTINGS REPLY: " + reply);
                if (url.getProtocol().contains("https")) {
                    markHttpsConnected();
                }
            } finally {
                input.close();
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (e instanceof SSLException) {
                FailureLogger.getInstance(appContext, this).logFailure((SSLException) e, wifiConnected, roaming);
            }
            if (httpStatus != HttpURLConnection.HTTP_OK && httpStatus != -1) {
                if (AnalyticsTracker.instance == null && appContext != null) {
                    AnalyticsTracker.initialize(appContext);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (httpStatus != HttpURLConnection.HTTP_OK && httpStatus != -1) {
                if (AnalyticsTracker.instance == null && appContext != null) {
                    AnalyticsTracker.initialize(appContext);
                }
            }
        }
        return false;
    }

    /**
     * Unlike buildHeader, this body starts directly with Version and has no leading separator. The
     * API id depends on "auth_req_for_create", and the parameters text is appended as is after
     * the last separator. Returns null on any exception.
     */
    private String sendAuthRequest(String uri, IntHolder httpResult) {
        StringBuffer content = new StringBuffer();
        content.append("Version").append(keyValueSeparator).append("3");
        content.append(recordSeparator);
        SharedPreferences pref = appContext.getSharedPreferences("O3SISPrefs", 0);
        boolean createAccount = pref.getBoolean("auth_req_for_create", false);
        if (createAccount) {
            content.append("APIID").append(keyValueSeparator).append("CREATE-ACCOUNT-MOBILEAPP");
        } else {
            content.append("APIID").append(keyValueSeparator).append("AUTH-MSISDN-MOBILEAPP");
        }
        content.append(recordSeparator);
        content.append("Type").append(keyValueSeparator).append("client");
        content.append(recordSeparator);

        if (settings != null) {
            if (settings.getRequestParameters() != null) {
                content.append(settings.getRequestParameters());
            }
        }
        Logger.writeTrace("SyncSettingsHandler param: " + content.toString());

        // Stays null when postRequest throws, and requestSettings then logs that the response
        // content was null.
        String response = null;
        try {
            Hashtable headers = new Hashtable();
            if (this.settings != null) {
                // Copies the headers so that the entry postRequest adds does not change the table
                // returned by getRequestHeaders().
                headers.putAll(this.settings.getRequestHeaders());
            }
            response = postRequest(uri, content, headers, httpResult);
        } catch (IOException e) {
            Logger.writeTrace("HTTP ERROR: message => " + e.getMessage() + " Exception => " + e);
            if (httpResult.value != HttpURLConnection.HTTP_OK && httpResult.value != -1) {
                if (AnalyticsTracker.instance == null && appContext != null) {
                    AnalyticsTracker.initialize(appContext);
                }
            }
        } catch (Exception e) {
            Logger.writeTrace("HTTP ERROR: message => " + e.getMessage() + " Exception => " + e);
            if (httpResult.value != HttpURLConnection.HTTP_OK && httpResult.value != -1) {
                if (AnalyticsTracker.instance == null && appContext != null) {
                    AnalyticsTracker.initialize(appContext);
                }
            }
        }
        Logger.writeTrace("RETURNING RESPONSE CONTENT: " + response);
        return response;
    }

    /**
     * Returns the request id stored by parseAuthResponse, or "" when none was stored.
     */
    public final String getAuthReqId() {
        SharedPreferences pref = appContext.getSharedPreferences("O3SISPrefs", 0);
        final String userId = pref.getString("auth_req_id", "");
        return userId != null ? userId : "";
    }

    /**
     * Reads "auth_code", which parseAuthResponse does not write, unlike auth_key and auth_req_id.
     */
    public final String getAuthCode() {
        SharedPreferences pref = appContext.getSharedPreferences("O3SISPrefs", 0);
        final String authCode = pref.getString("auth_code", "");
        return authCode != null ? authCode : "";
    }

    /**
     * Returns the key stored by parseAuthResponse, or "" when none was stored.
     */
    public final String getAuthKey() {
        SharedPreferences pref = appContext.getSharedPreferences("O3SISPrefs", 0);
        final String authKey = pref.getString("auth_key", "");
        return authKey;
    }

    /**
     * Returns the stored MSISDN with the country code added in front unless it already starts with
     * it, or "" when no MSISDN is stored.
     */
    protected final String getIdentity() {
        String identity;
        ConfigRegistry registry = ConfigRegistry.getInstance(appContext);
        ConfigValue dv = (ConfigValue) registry.profiles.get("Default");
        String cc = NetworkUtils.getCountryCode(appContext, dv);
        identity = NetworkUtils.getMsisdn(appContext, null);
        // A plain prefix test, e.g. code "49" and number "1701" give "491701", while "491701"
        // stays unchanged.
        if (identity != null && !identity.startsWith(cc)) {
            identity = cc + identity;
        }

        return identity != null ? identity : "";
    }

    @Override
    public String toString() {
        return this.name;
    }

    // Builds a string from the key table; each character is stored as an unsigned byte.
    private static String decodeString(int keyInd, byte len, byte mode) {
        // The first char is 77 - keyInd; each later char is the previous one minus the next key
        // entry plus 4, with entries read from index 23 - mode onward.
        byte[] key = keyBytes;
        int decKeyInd = 22 - mode;
        int actual = 77 - keyInd;
        int i = 0;
        int limit;
        // The output length is 13 - len, so len must be below 13 and small enough that the key
        // reads stay inside the table.
        byte[] result = new byte[limit = 13 - len];
        while (true) {
            result[i++] = (byte) actual;
            if (i == limit) {
                return new String(result, 0);
            }
            decKeyInd++;
            // The arithmetic is done in int, and the value is cast to a byte only when it is
            // stored.
            actual = actual - key[decKeyInd] + 4;
        }
    }
}
