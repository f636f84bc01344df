/*
 * Drives the client side of a SyncML session over HTTP, building WBXML messages with one
 * SyncmlWbxmlCodec and reading the server's replies with another. The constructor reads the
 * "Default" profile and the remote settings, and setTransport installs the HTTP headers. The
 * protected final steps then run in phases: sendAndReceive authenticates and announces the device
 * and its sources, openStores opens the local stores, runSessionLoop sends local changes,
 * runSyncSession applies server changes and answers with statuses and mappings, and commitAnchors
 * closes the stores and advances the anchors. Each phase ends by decoding the server's reply into
 * responseParser, and the next phase starts by parsing that same reply, so each phase relies on
 * the reply left by the one before it. commandId, messageNumber and serverMessageId are shared by
 * all builder methods, and most loops poll abortHandler between steps so that an abort stops work
 * at the next check.
 */
package app.sync;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class SyncSession {

    // Cached configuration and state
    protected HttpTransport transport;
    /**
     * The "Default" profile from ConfigRegistry. It supplies the base URL, login, password and
     * session ids. It receives setCurrentAction value 1 before items are loaded, 2 before they are
     * sent and 3 when server changes arrive, each time together with the source's data type.
     */
    protected ConfigValue deviceConfig;

    /**
     * Polled between almost every step. It is separate from SyncMLClient.instance.abortChecker,
     * which guards the calls into the item stores, and setAbortHandler can replace it after
     * construction.
     */
    protected AbortChecker abortHandler;

    /**
     * Used only to initialise AnalyticsTracker on demand in postWithRetry.
     */
    private Context context;

    // Protocol infrastructure objects
    NetworkUtils deviceInfo;
    /**
     * Starts as "b64" and is sent in each message header; parseAuthChallenge overwrites it with
     * the encoding named in an MD5 challenge.
     */
    private StringHolder authEncoding = new StringHolder();
    /**
     * Used by appendSyncItems in place of maxMessageSize when maxMsgSizeSupported is true. Unlike
     * maxMessageSize, a smaller limit in the server header does not lower it, and the header still
     * advertises maxMessageSize.
     */
    private int remoteMaxMessageSize;
    /**
     * Number of post attempts per message in postWithRetry. It comes from the "RetryRequest"
     * remote setting and is 1 otherwise, so by default a single failed post fails the message.
     */
    private int retryCount;
    /**
     * True only when the remote setting "SettingsSavedRemotely" is enabled with the value
     * "version2". buildMessage then sends an empty user name, with remoteServerUrl in the
     * password's place.
     */
    private boolean settingsSavedRemotely = false;
    private String remoteServerUrl = null;
    private int protocolVersion;
    /**
     * Running total for the whole session. Each request adds its encoded length before it is
     * posted, and each successful post adds the response length, so a failed post still leaves its
     * request counted.
     */
    public long bytesSent = 0L;
    /**
     * Wall-clock time of the posts that succeeded, including the 2 s pauses of any failed attempts
     * that came before the success.
     */
    public long transferTimeMillis = 0L;
    public SyncProgress progressListener;
    /**
     * Starts at 500000 and can only go down: parseResponseHeader takes the server's value when it
     * is smaller. For example, a server limit of 100000 sets it to 100000, and a later 300000 is
     * ignored. It is advertised in each header and sets the chunk budget unless
     * maxMsgSizeSupported is true.
     */
    private int maxMessageSize;
    /**
     * Starts from RemoteConfig.getMaxObjectSize and is lowered in the same way by a smaller server
     * value. It goes into each message header and into the meta node of each source's first Sync
     * command.
     */
    private int maxObjectSize;
    /**
     * Nonce from the latest MD5 challenge, held as ISO-8859-1 text. It stays null until
     * parseAuthChallenge meets such a challenge.
     */
    private String nonce;
    /**
     * Endpoint for every post. The constructor makes it end in "/syncml.osp". parseResponseHeader
     * replaces it with the text of tag 33 whenever a response header carries one, so later
     * messages go to the address the server names.
     */
    private String serverUrl;
    private Hashtable headers; // stores additional HTTP header fields

    // Message and session state
    private int messageNumber;
    /**
     * Message id read from tag 27 of the latest response header. Each status built by this class
     * passes it as the message reference.
     */
    private int serverMessageId;
    /**
     * Null after construction. openStores, the send and receive steps and commitAnchors all
     * dereference it, so it has to be assigned before openStores runs.
     */
    HelperHolder itemStores = null;
    /**
     * Zero after construction. runSessionLoop keeps sending while it is nonzero. appendSyncItems
     * lowers it by one each time a source has been completely sent, and returns true only when it
     * has reached zero.
     */
    int pendingCount;
    /**
     * Its value is the next command id to use in the message being built. Every node that
     * needs an id takes the current value and increments it, and the value resets to 1 after each
     * response.
     */
    private IntHolder commandId = new IntHolder();
    /**
     * Builder for the outgoing message. buildMessage replaces it for every message, and
     * appendSyncItems reads its encodedLength to see how much room is left.
     */
    private SyncmlWbxmlCodec messageBuilder = null;
    /**
     * Holds the last decoded response. All parse methods read from it, so after a post it
     * describes the reply to that post until the next decode.
     */
    private SyncmlWbxmlCodec responseParser = null;
    /**
     * Sent in every header and written back to deviceConfig by openStores and commitAnchors.
     */
    private String sessionId;

    // Sync and session control flags
    private final int syncTriggerMode;
    /**
     * The value -1 means it is not set, and the sync error report then uses syncTriggerMode
     * instead.
     */
    private int overrideTriggerMode;
    /**
     * False until a challenge asks for "syncml:auth-md5". From then on, buildAuthHeader hashes the
     * credentials together with the nonce.
     */
    private boolean useMd5Auth;
    /**
     * Read from the "MaxMsgSize" remote setting. When true, appendSyncItems budgets with
     * remoteMaxMessageSize instead of maxMessageSize.
     */
    private boolean maxMsgSizeSupported = false;
    /**
     * Selects the restore events instead of the sync events in postWithRetry's analytics.
     */
    private boolean restoreMode;
    /**
     * Set once the server answers a header with 200 or 212 during sendAndReceive. Every later
     * header passes it to buildSyncMlHeader.
     */
    private boolean headerAccepted;
    /**
     * Fixed at true here, so protocolVersion is 3, the device info uses "./devinf12" and "1.2",
     * and parseResponseHeader accepts only a "1.2" server.
     */
    private boolean useSyncML12 = true;
    /**
     * Set in processSyncResponse when a response contains node 18; runSyncSession loops until it
     * is true.
     */
    private boolean allSent;
    /**
     * Number of items placed in the current message. appendSyncItems checks it against its cap,
     * and each response resets it to 0.
     */
    private int itemCount = 0;
    /**
     * Set to true by the constructor and required by runSyncSession's successful exit.
     */
    boolean initialized;

    // Item collections
    Vector pendingItems;
    /**
     * Filled by reportItemStatuses with each new item the store accepted, and emptied by
     * appendMappings once the entries are written into the reply.
     */
    private Vector pendingMappings;

    // Misc
    private StringHolder authType = new StringHolder();
    /**
     * Encodes the credentials in buildAuthHeader and decodes the nonce in parseAuthChallenge. The
     * constructor does not set it, so it must be assigned before the first message with
     * credentials is built.
     */
    PhotoDecoder codec;

    /**
     * Must be called after construction, because the constructor resets transport to null. The
     * headers added here go into the map that transport.getHeaders() returns, and that same map is
     * passed to every post() call.
     */
    public final void setTransport(HttpTransport t) {
        transport = t;
        headers = transport.getHeaders();

        headers.put("User-Agent", "O3SIS-Android");
        headers.put("Accept", "application/vnd.syncml+wbxml");
        headers.put("Accept-Charset", "ISO-8859-1, UTF-8");
        headers.put("Content-Type", "application/vnd.syncml+wbxml");
        headers.put("Content-Transfer-Encoding", "quoted-printable");
        headers.put("X-SYNC-TRIGGER-MODE", String.valueOf(syncTriggerMode));
    }

    /**
     * Loads everything from the stored profile and the remote settings; no network traffic happens
     * here. AccountHolder.getConfig() is queried three times, and a null result switches the
     * related option off.
     */
    public SyncSession(AbortChecker ac, Context context, boolean restoreMode, int triggerMode, int overrideTriggerMode) {
        this.context = context;

        // A "Default" profile must exist, because deviceConfig is dereferenced on the next line.
        deviceConfig = (ConfigValue) ConfigRegistry.getInstance(context).profiles.get("Default");

        serverUrl = deviceConfig.getBaseUrl();
        // Only the suffix is checked. For example, "base/path" and "base/path/" both become
        // "base/path/syncml.osp", while a URL that already ends in "/syncml.osp" is kept as it is.
        if (!serverUrl.endsWith("/syncml.osp")) {
            if (serverUrl.endsWith("/")) {
                serverUrl = serverUrl + "syncml.osp";
            } else {
                serverUrl = serverUrl + "/syncml.osp";
            }
        }
        // Starting limit; parseResponseHeader may lower it, but nothing here raises it.
        maxMessageSize = 500000;
        maxObjectSize = RemoteConfig.getMaxObjectSize(context);

        abortHandler = ac;
        this.syncTriggerMode = triggerMode;
        this.overrideTriggerMode = overrideTriggerMode;
        this.restoreMode = restoreMode;
        useMd5Auth = false;
        headerAccepted = false;
        initialized = true;

        if (useSyncML12) {
            protocolVersion = 3;
        } else {
            protocolVersion = 2;
        }

        // Numbering for a new session: the first message is 1, and command ids restart at 1 in
        // each message.
        messageNumber = 1;
        serverMessageId = 1;
        commandId.value = 1;
        itemCount = 0;
        pendingCount = 0;
        // setTransport must run after construction because of this reset.
        transport = null;
        messageBuilder = null;
        responseParser = null;
        itemStores = null;
        pendingItems = new Vector();
        pendingMappings = new Vector();

        sessionId = deviceConfig.nextSessionId();
        // An id that contains "-1" anywhere, such as "-1" itself, is replaced by "1".
        if (sessionId.indexOf("-1") != -1) {
            sessionId = "1";
        }
        allSent = false;
        // Basic credentials are assumed until the server sends an MD5 challenge.
        authType.value = "syncml:auth-basic";
        authEncoding.value = "b64";

        RemoteConfig config = AccountHolder.getConfig();
        maxMsgSizeSupported = config != null ? config.isEnabledInConfig("MaxMsgSize", false) : false;
        if (maxMsgSizeSupported) {
            // The setting is parsed as a decimal integer, so a non-numeric value makes the
            // constructor throw NumberFormatException.
            remoteMaxMessageSize = Integer.parseInt(RemoteConfig.getValue("MaxMsgSize", deviceConfig, "500000"));
        } else {
            remoteMaxMessageSize = 500000;
        }
        RemoteConfig retryConfig = AccountHolder.getConfig();
        boolean retryEnabled = retryConfig != null ? retryConfig.isEnabledInConfig("RetryRequest", false) : false;
        if (retryEnabled) {
            // Same parsing rule. The value is the total number of post attempts, not the number of
            // extra retries, so "1" means a single post.
            retryCount = Integer.parseInt(RemoteConfig.getValue("RetryRequest", deviceConfig, "1"));
        } else {
            retryCount = 1;
        }
        RemoteConfig settingsConfig = AccountHolder.getConfig();
        boolean savedRemotely = settingsConfig != null ? settingsConfig.isEnabledInConfig("SettingsSavedRemotely", false) : false;
        // Both the enabled flag and the exact value "version2" are required. The default
        // "version0", or any other value, keeps the normal login credentials.
        if (savedRemotely && RemoteConfig.getValue("SettingsSavedRemotely",
                (ConfigValue) ConfigRegistry.getInstance(context).profiles.get("Default"), "version0").equals("version2")) {
            settingsSavedRemotely = true;
            remoteServerUrl = deviceConfig.getHttpsSid(context);
        }
    }

    /**
     * Posts content up to retryCount times, pausing 2 s after each failed attempt. For example,
     * retryCount 3 means at most 3 posts and 4 s of pauses. It returns true on the first
     * successful post(). It returns false on abort (error 7) or when the last attempt fails
     * (error 4, plus tracking of the HTTP status and the response body).
     */
    private boolean postWithRetry(String serverUrl, byte[] content, ByteArrayOutputStream response, IntHolder contentLength, IntHolder responseStatus) {
        try {
            // Short pause before the abort check. An abort at this point returns false without any
            // post and without setting a status.
            Thread.sleep(10L);
        } catch (InterruptedException e) {
        }

        if (abortHandler.isAborted()) {
            return false;
        }
        int attempt = 1;
        for (int retry = retryCount; retry > 0; retry--) {

            Logger.writeTrace("ATTEMP to connect No. " + attempt++);

            // post writes the reply body into response and fills contentLength and responseStatus.
            // The shared headers map goes with every attempt.
            if (transport.post(serverUrl, content, response, contentLength, responseStatus, headers)) {
                return true;
            }

            // The first failure sends no retry event. With retryCount 3, the second and third
            // failures each send a retry event, and the third also sends the error report.
            if (retry != retryCount) {
                if (restoreMode) {
                    Context ctx = context;
                    if (AnalyticsTracker.instance == null && ctx != null) {
                        AnalyticsTracker.initialize(ctx);
                    }
                    AnalyticsTracker tracker = AnalyticsTracker.instance;
                    if (tracker.enabled && EventTracker.trackingId != null) {
                        tracker.trackEvent("mobileapp/restore/retry", tracker.actionUrlPrefix + "mobileapp/restore/retry", null, 0L);
                    }
                } else {
                    Context ctx = context;
                    if (AnalyticsTracker.instance == null && ctx != null) {
                        AnalyticsTracker.initialize(ctx);
                    }
                    AnalyticsTracker tracker = AnalyticsTracker.instance;
                    if (tracker.enabled && EventTracker.trackingId != null) {
                        tracker.trackEvent("mobileapp/sync/retry", tracker.actionUrlPrefix + "mobileapp/sync/retry", null, 0L);
                    }
                }
            }

            // Checked after each failed attempt, so an abort ends the retries with status 7
            // instead of sleeping.
            if (abortHandler.isAborted()) {
                HostActivity.setSyncStatus(7);
                return false;
            }

            if (retry == 1) {
                if (restoreMode) {
                    Context ctx = context;
                    if (AnalyticsTracker.instance == null && ctx != null) {
                        AnalyticsTracker.initialize(ctx);
                    }
                    // The reply body is turned into text with the platform default charset for the
                    // report.
                    AnalyticsTracker.instance.trackRestoreError(responseStatus.value, new String(response.toByteArray()));
                } else {
                    // For example, an override of -1 with trigger mode 2 reports 2, while an
                    // override of 5 reports 5.
                    int triggerMode = overrideTriggerMode == -1 ? syncTriggerMode : overrideTriggerMode;
                    Context ctx = context;
                    if (AnalyticsTracker.instance == null && ctx != null) {
                        AnalyticsTracker.initialize(ctx);
                    }
                    AnalyticsTracker.instance.trackSyncError(triggerMode, responseStatus.value, new String(response.toByteArray()));
                }
                HostActivity.setSyncStatus(4);
                return false;
            }

            Logger.writeTrace("Unsuccessful http post. Performing thread sleep before next retry...");
            try {
                Thread.sleep(2000L);
            } catch (Exception e) {
                Logger.writeTrace("Exception while sleeping " + e.getMessage());
            }
        }
        return true;
    }

    /**
     * Adds one node per pending source, each with its own command id. The node carries the
     * source's current mode from getSyncType(), its location, and its anchor pair: last anchor as
     * the last value and next anchor as the next value. The closing node 18 is added only when
     * the loop finishes without an abort.
     */
    private boolean appendAlerts(Vector message) {
        SyncSource currentItem;

        for (Enumeration e = pendingItems.elements(); e.hasMoreElements(); ) {

            try {
                // Same pause-and-poll pattern as the other loops; an abort leaves the message
                // without its closing node.
                Thread.sleep(10);
            } catch (InterruptedException e1) {
            }
            if (abortHandler.isAborted()) {
                return false;
            }

            currentItem = (SyncSource) e.nextElement();

            // One node 6 per source, directly under the message body and in pendingItems order.
            Vector alert = messageBuilder.addEmptyNode(message, 6, 0);

            messageBuilder.addIntNode(alert, 11, 0, commandId.value);
            commandId.value = commandId.value + 1;

            // The mode is read when the message is built, so each round of sendAndReceive sends
            // the source's current value.
            messageBuilder.addIntNode(alert, 15, 0, currentItem.source.getSyncType());
            Vector itemNode = messageBuilder.addEmptyNode(alert, 20, 0);

            appendItemLocation(itemNode, currentItem.source.getClientDb(), currentItem.source.getServerDb());

            Vector metaNode = messageBuilder.addEmptyNode(itemNode, 26, 0);

            // commitAnchors later copies the next anchor into the last anchor and increments the
            // next anchor, so these two values always differ by one after a committed session.
            Vector anchorNode = messageBuilder.addEmptyNode(metaNode, 5, 1);
            messageBuilder.addStringNode(anchorNode, 10, 1, currentItem.source.getLastAnchor());
            messageBuilder.addStringNode(anchorNode, 15, 1, currentItem.source.getNextAnchor());
        }
        messageBuilder.addEmptyNode(message, 18, 0);
        return true;
    }

    /**
     * Acknowledges the server's Alerts (tag 6) in the reply. A command with a tag-54 child gets
     * status -106. Otherwise it is acknowledged with 200, but only when its tag-15 value is
     * between 200 and 205; all other values get no status.
     */
    private void processServerAlerts(Vector message) {

        IntHolder alertCode = new IntHolder();
        IntHolder cmdId = new IntHolder();
        Vector params;

        // A response without node 43 adds no statuses.
        WbxmlNode cmdBodyNode = responseParser.findNode(null, 43, 0);
        if (cmdBodyNode == null) {
            return;
        }

        for (Enumeration tagsEnum = cmdBodyNode.children.elements(); tagsEnum.hasMoreElements(); ) {

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            if (abortHandler.isAborted()) {
                return;
            }

            WbxmlNode inNode = (WbxmlNode) tagsEnum.nextElement();

            params = inNode.children;
            // The command id is read once per command and becomes the cmdRef of the status.
            responseParser.getTagInt(params, 11, 0, cmdId);

            switch (inNode.tag) {

                case 6:
                    if (responseParser.getTagInt(params, 54, 0, alertCode)) {
                        // The server's message id is the reference, and no source or target is
                        // written because both are null.
                        appendStatusElement(message, cmdId.value, null, null, (byte) 6, -106, serverMessageId);
                    } else {
                        responseParser.getTagInt(params, 15, 0, alertCode);
                        if (alertCode.value >= 200 && alertCode.value <= 205) {
                            appendStatusElement(message, cmdId.value, null, null, (byte) 6, 200, serverMessageId);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Adds one node 42 per unfinished source and fills it with as many unsent items as fit. It
     * returns true only when every source has been completely sent. It returns false when the
     * message filled up, an item was split into chunks or an abort came; runSessionLoop then sends
     * what was built and calls it again. Each call continues where the last one stopped, because
     * sent items carry sent = true and a split item is picked up again.
     */
    private boolean appendSyncItems(Vector message) {
        SyncSource currentItem;

        for (Enumeration e = pendingItems.elements(); e.hasMoreElements(); ) {

            try {
                Thread.sleep(10);
            } catch (InterruptedException e1) {
            }
            if (abortHandler.isAborted()) {
                return false;
            }

            currentItem = (SyncSource) e.nextElement();

            // finished is set once a source has been completely sent, so finished sources are skipped
            // in later messages.
            if (currentItem.finished) {
                continue;
            }

            // The node is opened for every unfinished source in every message, including a source
            // whose items were loaded in an earlier message.
            Vector syncNode = messageBuilder.addEmptyNode(message, 42, 0);
            messageBuilder.addIntNode(syncNode, 11, 0, commandId.value);
            commandId.value = commandId.value + 1;
            appendItemLocation(syncNode, currentItem.source.getClientDb(), currentItem.source.getServerDb());

            // Items are loaded only on the first visit to a source. loaded is set once any item
            // has been examined, so later messages reuse the same list.
            if (!currentItem.loaded) {

                deviceConfig.setCurrentAction(1);
                deviceConfig.setCurrentDataType(currentItem.source.getDataType());
                HelperHolder stores = itemStores;

                // Collect the items to send according to the negotiated sync mode
                loadItems:
                {
                    // Modes 201 and 203 take all items, and 200, 240 and 202 take only changed
                    // items. Mode 205 empties the list and calls clearAll on the store, 204 only
                    // empties the list, and any other value is switched to 201 without touching
                    // the list. For example, mode 202 loads the store's changed items into
                    // currentItem.items.
                    int syncMode = currentItem.source.getSyncType();
                    boolean changesOnly;
                    if (syncMode != 201 && syncMode != 203) {
                        if (syncMode != 200 && syncMode != 240 && syncMode != 202) {
                            if (syncMode == 205) {
                                // clearAll is called only for data types 1, 2 and 4, and only
                                // while SyncMLClient's checker reports no abort.
                                currentItem.items.removeAllElements();
                                SyncItem profile = currentItem.source;
                                if (SyncMLClient.instance == null) {
                                    throw new IllegalStateException("SyncMLClient instance not created");
                                }
                                if (!SyncMLClient.instance.abortChecker.isAborted()) {
                                    switch (profile.getDataType()) {
                                        case 1:
                                            stores.contactHelper.clearAll();
                                            break;
                                        case 2:
                                            stores.calendarHelper.clearAll();
                                            break;
                                        case 4:
                                            stores.noOpHelper.clearAll();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break loadItems;
                            }
                            if (syncMode == 204) {
                                currentItem.items.removeAllElements();
                                break loadItems;
                            }
                            currentItem.source.setSyncType(201);
                            break loadItems;
                        }
                        changesOnly = true;
                    } else {
                        changesOnly = false;
                    }

                    SyncItem profile = currentItem.source;
                    int profileType = currentItem.source.getDataType();
                    Vector items = currentItem.items;
                    // Each store access requires the SyncMLClient singleton; without it, an
                    // IllegalStateException leaves the method.
                    if (SyncMLClient.instance == null) {
                        throw new IllegalStateException("SyncMLClient instance not created");
                    }
                    if (!SyncMLClient.instance.abortChecker.isAborted()) {
                        // The list is emptied before it is filled, so a reload does not duplicate
                        // entries. On abort it keeps its old contents.
                        items.removeAllElements();
                        if (changesOnly) {
                            if (SyncMLClient.instance == null) {
                                throw new IllegalStateException("SyncMLClient instance not created");
                            }
                            if (!SyncMLClient.instance.abortChecker.isAborted()) {
                                switch (profile.getDataType()) {
                                    case 1:
                                        stores.contactHelper.getChangedItems(items);
                                        break;
                                    case 2:
                                        stores.calendarHelper.getChangedItems(items);
                                        break;
                                    case 4:
                                        stores.noOpHelper.getChangedItems(items);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            if (SyncMLClient.instance == null) {
                                throw new IllegalStateException("SyncMLClient instance not created");
                            }
                            if (!SyncMLClient.instance.abortChecker.isAborted()) {
                                switch (profileType) {
                                    case 1:
                                        stores.contactHelper.getAllItems(items);
                                        break;
                                    case 2:
                                        stores.calendarHelper.getAllItems(items);
                                        break;
                                    case 4:
                                        stores.noOpHelper.getAllItems(items);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    if (!changesOnly) {
                        if (currentItem.source.getSyncType() == 200) {
                            currentItem.source.setSyncType(201);
                        } else if (currentItem.source.getSyncType() == 202) {
                            currentItem.source.setSyncType(203);
                        }
                    }
                }

                // The progress listener gets the number of loaded items as its limit and starts at
                // 0.
                int limit = currentItem.items.size();

                if (progressListener != null) {
                    progressListener.setLimit(limit);
                }
                if (progressListener != null) {
                    progressListener.setIndex(0);
                }
                deviceConfig.setCurrentAction(2);
                deviceConfig.setCurrentDataType(currentItem.source.getDataType());

                // Node 51 carries the number of loaded items, and a meta node carries
                // maxObjectSize. Both appear only in the first Sync command for a source.
                messageBuilder.addIntNode(syncNode, 51, 0, currentItem.items.size());
                Vector metaNode = messageBuilder.addEmptyNode(syncNode, 26, 0);
                messageBuilder.addIntNode(metaNode, 21, 1, maxObjectSize);
            }

            // For later messages the limit is set again from the list size, so progress continues
            // for the same source.
            if (currentItem.source.getSyncType() != 205 && currentItem.source.getSyncType() != 204) {
                int limit = currentItem.items.size();
                if (progressListener != null) {
                    progressListener.setLimit(limit);
                }

                deviceConfig.setCurrentAction(2);
                deviceConfig.setCurrentDataType(currentItem.source.getDataType());
                if (currentItem.finished && progressListener != null) {
                    progressListener.setIndex(0);
                }
            }

            Vector commandNode = new Vector();
            BooleanHolder moreDataFlag = new BooleanHolder();
            Enumeration te = currentItem.items.elements();
            boolean appendResult;
            while (true) {

                if (!te.hasMoreElements()) {
                    appendResult = true;
                    break;
                }

                CharArrayHolder chunk = new CharArrayHolder();
                DataItem dataItem = (DataItem) te.nextElement();
                // Set for every visited item, so a source with a non-empty list is not reloaded by
                // later calls.
                currentItem.loaded = true;

                // Items sent in an earlier message, or marked by updateItemCounters, are skipped,
                // so each call resumes after the last item sent.
                if (dataItem.sent) {
                    continue;
                }

                boolean itemStatus;

                // A deletion carries no data, so it is counted without any space check; its own
                // limit is enforced further down.
                if (dataItem.kind == 3) {
                    moreDataFlag.flag = false;
                    chunk.value = new char[0];
                    currentItem.loaded = true;
                    itemCount++;
                    itemStatus = true;
                } else {

                    HelperHolder stores = itemStores;
                    int profileType = currentItem.source.getDataType();
                    SyncAdapter adapter = null;
                    // The store is picked by exact data type, so any type other than 1, 2 or 4
                    // leaves adapter null.
                    switch (profileType) {
                        case 1:
                            adapter = stores.contactHelper;
                            break;
                        case 2:
                            adapter = stores.calendarHelper;
                            break;
                        case 4:
                            adapter = stores.noOpHelper;
                            break;
                        default:
                            break;
                    }
                    // A data type without a store (not 1, 2 or 4) treats fillItem as
                    // successful.
                    boolean filled = adapter != null ? adapter.fillItem(dataItem) : true;

                    // The kind is tested again after fillItem, and a kind-3 result is handled like
                    // the deletion branch above.
                    if (dataItem.kind == 3) {
                        moreDataFlag.flag = false;
                        chunk.value = new char[0];
                        currentItem.loaded = true;
                        itemCount++;
                        itemStatus = true;
                    } else if (!filled) {
                        itemStatus = false;
                    } else {
                        currentItem.loaded = true;
                        // An item whose reported size is below 1 is skipped without being marked
                        // sent, so the next call tries it again.
                        long dataSize = dataItem.dataSource.getItemSize(dataItem);
                        if (dataSize < 1L) {
                            itemStatus = false;
                        } else {
                            int maxMsgSize = maxMessageSize;
                            if (maxMsgSizeSupported) {
                                maxMsgSize = remoteMaxMessageSize;
                            }
                            // For example, with a limit of 500000 the usable budget is 475000. If
                            // the encoded message is already 470000 long, 5000 remain for
                            // readChunk. At 474900, only 100 remain and the message ends.
                            long availableSpace = (int) (maxMsgSize * 0.95) - messageBuilder.encodedLength;
                            // A chunk is read only if at least 200 bytes remain and itemCount is
                            // still 50 or less, so at most 51 counted items fit in one message.
                            // Otherwise chunk.value stays null and the check below ends the
                            // message.
                            if (availableSpace >= 200L && itemCount <= 50) {
                                itemCount++;
                                // readChunk gets the remaining budget, and the checks below read
                                // chunkSize and offset after this call.
                                chunk.value = dataItem.dataSource.readChunk(dataItem, availableSpace);
                                if ((chunk.value == null) || (dataItem.chunkSize < 1L)) {
                                    itemStatus = false;
                                } else {

                                    // The item fits in one piece only when the rest of it fits
                                    // into the free space and all of it has now been
                                    // read. Anything else is sent as a chunk flagged with node
                                    // 52.
                                    if ((dataItem.chunkSize < availableSpace) && dataSize <= dataItem.offset) {
                                        moreDataFlag.flag = false;
                                    } else {
                                        moreDataFlag.flag = true;
                                    }
                                    itemStatus = true;
                                }
                            } else {
                                itemStatus = true;
                            }
                        }
                    }
                }

                // A failed item is left out of this message but stays unsent, so the next call
                // tries it again.
                if (!itemStatus) {
                    if (chunk.value != null) {
                        chunk.value = null;
                    }
                    continue;
                }

                if (abortHandler.isAborted()) {
                    appendResult = false;
                    break;
                }

                // A null chunk here means the budget or the item cap was reached. The message
                // ends, and the item waits for the next call.
                if (chunk.value == null && dataItem.kind != 3) {
                    appendResult = false;
                    break;
                }

                // With only deletions, the 51st one raises itemCount to 51 and ends the message
                // before it is appended. So 50 deletions fit in one message, and the 51st leads
                // the next one.
                if (chunk.value != null && chunk.value.length == 0 && dataItem.kind == 3 && itemCount > 50) {
                    appendResult = false;
                    break;
                }

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e1) {
                }

                // Kinds 1 and 2 both use node 32, kind 3 uses node 16 and kind 4 uses node 59.
                if (dataItem.kind == 1) {
                    commandNode = messageBuilder.addEmptyNode(syncNode, 32, 0);
                } else if (dataItem.kind == 2) {
                    commandNode = messageBuilder.addEmptyNode(syncNode, 32, 0);
                } else if (dataItem.kind == 3) {
                    commandNode = messageBuilder.addEmptyNode(syncNode, 16, 0);
                } else if (dataItem.kind == 4) {
                    commandNode = messageBuilder.addEmptyNode(syncNode, 59, 0);
                }

                // buildMessage has already incremented messageNumber, so minus one gives the
                // number of the message being built. For example, an item appended to message 3
                // records 3, which updateItemCounters later matches against the server's msgRef.
                dataItem.messageNumber = messageNumber - 1;
                dataItem.cmdId = commandId.value;

                messageBuilder.addIntNode(commandNode, 11, 0, commandId.value);
                commandId.value = commandId.value + 1;

                Vector metaNode = messageBuilder.addEmptyNode(commandNode, 26, 0);
                messageBuilder.addStringNode(metaNode, 19, 1, dataItem.mimeType);
                Vector itemNode = messageBuilder.addEmptyNode(commandNode, 20, 0);
                Vector sourceNode = messageBuilder.addEmptyNode(itemNode, 39, 0);
                messageBuilder.addStringNode(sourceNode, 23, 0, dataItem.localId);

                // Only kinds 1 and 2 carry data, under node 15.
                if ((dataItem.kind == 1) || (dataItem.kind == 2)) {
                    messageBuilder.addNode(itemNode, 15, 0, chunk.value, chunk.value.length);
                }
                // A split item ends the message. It is not marked sent, the source stays
                // unfinished, and the next call appends its next chunk.
                if (moreDataFlag.flag) {
                    messageBuilder.addEmptyNode(itemNode, 52, 0);
                    currentItem.finished = false;
                    appendResult = false;
                    break;
                }
                if (progressListener != null) {
                    progressListener.increment();
                }
                // Marked sent only once it is completely in the message; its data is dropped
                // afterwards.
                dataItem.sent = true;
                if (currentItem.source.getDataType() != 16) {
                    dataItem.data = null;
                }
                dataItem.data = null;
            }

            // The message is full or aborted, so the source is neither finished nor counted down.
            if (!appendResult) {
                return false;
            }
            // All items of this source are now in the message.
            pendingCount--;
            currentItem.finished = true;

            if (progressListener != null) {
                progressListener.setLimit(0);
            }
            if (progressListener != null) {
                progressListener.setIndex(0);
            }
        }

        // Node 18 closes the message only when nothing is left to send.
        if (pendingCount == 0) {
            messageBuilder.addEmptyNode(message, 18, 0);
            return true;
        }

        return false;
    }

    /**
     * Writes the credential into authHeader. Before an MD5 challenge it is "user:password" encoded
     * with codec; after one it is the hashed form.
     */
    private boolean buildAuthHeader(String userName, String passWord, StringHolder authHeader) {
        boolean result = false;

        if (!useMd5Auth) {
            // For example, user "a" and password "b" give "a:b", whose default-charset bytes are
            // then encoded by codec.
            authHeader.value = userName + ":" + passWord;
            authHeader.value = codec.encode(authHeader.value.getBytes());
        } else {
            // MD5 login: b64(md5(b64(md5("user:pass")) + ":" + nonce)), the nonce as its raw bytes.
            StringHolder pwd = new StringHolder();
            // parseAuthChallenge sets useMd5Auth and nonce together, so this branch always has the
            // nonce of the latest challenge.
            authHeader.value = "";
            authHeader.value += userName + ":" + passWord;
            pwd.value = codec.encode(md5(authHeader.value));
            authHeader.value = "";
            authHeader.value += pwd.value;
            authHeader.value += ":";
            authHeader.value += nonce;
            StringHolder p = new StringHolder();
            p.value = codec.encode(md5(authHeader.value));
            authHeader.value = p.value;
        }
        return result;
    }

    /** MD5 of the text's ISO-8859-1 bytes, which turn each char of the nonce back into its byte. */
    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1));
        } catch (NoSuchAlgorithmException e) {
            // If the platform has no MD5, null is returned and passed straight to codec.encode.
            return null;
        }
    }

    /**
     * Starts a new outgoing message: a fresh builder, credentials when requested, and a header
     * built from the current session state. msg.value receives the vector that callers append
     * their commands to. messageNumber goes up only after the header is built, so the header
     * carries the number from before the increase.
     */
    private boolean buildMessage(VectorHolder msg, boolean withCredentials) {
        StringHolder credentials = new StringHolder();

        messageBuilder = null;
        messageBuilder = new SyncmlWbxmlCodec();

        // Credentials are included only when withCredentials is true. sendAndReceive passes true; the later
        // phases pass false, which leaves the credential field null.
        if (withCredentials) {
            if (settingsSavedRemotely) {
                // In remote-settings mode, the user name is empty and remoteServerUrl takes the
                // password's place.
                buildAuthHeader("", remoteServerUrl, credentials);
            } else {
                buildAuthHeader(deviceConfig.getLogin(), deviceConfig.getPassword(), credentials);
            }
        }

        try {
            Thread.sleep(10);
        } catch (InterruptedException e1) {
        }

        // On abort, no header is built and msg.value keeps its previous content.
        if (abortHandler.isAborted()) {
            return false;
        }
        // authType and authEncoding reflect the latest challenge, if any. headerAccepted is true
        // once the server has answered a header with 200 or 212.
        msg.value = messageBuilder.buildSyncMlHeader(
                protocolVersion,
                sessionId,
                messageNumber,
                serverUrl,
                deviceInfo.getDeviceId(),
                credentials.value,
                deviceConfig.getLogin(),
                maxMessageSize,
                maxObjectSize,
                authType.value,
                authEncoding.value,
                headerAccepted
        );
        messageNumber++;

        return true;
    }

    /**
     * Reads the server's statuses for the client's alerts from the first reply in runSessionLoop.
     * A status other than 200 either downgrades the named source after 508, maps to an error code
     * thrown as ErrorCodeException, or aborts with status 2 and returns false. It also returns
     * false when the reply has no node 43 or on abort, and true otherwise.
     */
    private boolean processAlertResponse() {
        StringHolder tag = new StringHolder();
        IntHolder cmdId = new IntHolder();
        Vector body;
        WbxmlNode cmdBody = responseParser.findNode(null, 43, 0);
        if (cmdBody == null) {
            return false;
        }
        for (Enumeration bodyCmd = cmdBody.children.elements(); bodyCmd.hasMoreElements(); ) {

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            if (abortHandler.isAborted()) {
                return false;
            }

            WbxmlNode node = (WbxmlNode) bodyCmd.nextElement();
            body = node.children;

            responseParser.getTagInt(body, 11, 0, cmdId);

            switch (node.tag) {

                case 41:

                    responseParser.getTagString(body, 10, 0, tag);

                    // Only statuses whose node 10 text is "Alert" are examined; all others pass
                    // unchanged.
                    if ("Alert".equals(tag.value)) {
                        responseParser.getTagString(body, 15, 0, tag);
                        if (!"200".equals(tag.value)) {
                            if ("508".equals(tag.value)) {

                                StringHolder sourceHolder = new StringHolder();
                                responseParser.getTagString(body, 40, 0, sourceHolder);
                                // The name from node 40 is compared with getClientDb()
                                // case-sensitively, unlike findItemByName.
                                String sourceName = sourceHolder.value;

                                for (Enumeration e = pendingItems.elements(); e.hasMoreElements(); ) {

                                    SyncSource oldSource = (SyncSource) e.nextElement();
                                    if (oldSource.source.getClientDb().equals(sourceName)) {
                                        // For example, a source in mode 200 becomes 201, and one
                                        // in 204 becomes 205. A mode with no case of its own, such
                                        // as 203, also becomes 201. Only the first matching source
                                        // is changed.
                                        switch (oldSource.source.getSyncType()) {
                                            case 200:
                                                oldSource.source.setSyncType(201);
                                                break;
                                            case 202:
                                                oldSource.source.setSyncType(203);
                                                break;
                                            case 204:
                                                oldSource.source.setSyncType(205);
                                                break;
                                            default:
                                                oldSource.source.setSyncType(201);
                                                break;
                                        }
                                        break;
                                    }
                                }
                                // Leaves the switch only, so later commands in the response are
                                // still read.
                                break;
                            }

                            int errorCode;
                            // For example, "402" maps to 14 and is thrown, while "404" maps to -1,
                            // so the session aborts with status 2.
                            if ((errorCode = mapErrorCode(2, tag.value)) != -1) {
                                throw new ErrorCodeException(errorCode);
                            }

                            abortHandler.abort();
                            HostActivity.setSyncStatus(2);
                            return false;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Classifies the server's reply to the header sent by sendAndReceive. It returns 1 when the
     * header status is 200 or 212, and -1 for an MD5 challenge whose nonce and encoding were
     * stored. It returns 2 when the reply has no node 43, and 0 on abort, for any other status, or
     * when no header status exists. The first "SyncHdr" status with reference "0" decides.
     */
    private int parseAuthChallenge() {

        Vector body;
        StringHolder tag = new StringHolder();
        IntHolder cmdId = new IntHolder();
        WbxmlNode cmdBody = responseParser.findNode(null, 43, 0);
        if (cmdBody == null) {
            return 2;
        }
        for (Enumeration bodyCmd = cmdBody.children.elements(); bodyCmd.hasMoreElements(); ) {

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            if (abortHandler.isAborted()) {
                return 0;
            }

            WbxmlNode node = (WbxmlNode) bodyCmd.nextElement();
            body = node.children;
            responseParser.getTagInt(body, 11, 0, cmdId);

            switch (node.tag) {
                case 41:
                    Vector authChallangeParams;

                    responseParser.getTagString(body, 10, 0, tag);
                    if (tag.value.equals("SyncHdr")) {
                        responseParser.getTagString(body, 12, 0, tag);
                        // Statuses with any other command reference are skipped.
                        if (tag.value.equals("0")) {
                            responseParser.getTagString(body, 15, 0, tag);

                            if (!tag.value.equals("212") && !tag.value.equals("200")) {
                                WbxmlNode n = responseParser.findNode(null, 9, 0);
                                if (n == null) {
                                    return 0;
                                }
                                authChallangeParams = n.children;

                                // authType is overwritten with the challenged type even when it is
                                // not MD5; the method then returns 0.
                                responseParser.getTagString(authChallangeParams, 19, 1, authType);

                                if (authType.value.equals("syncml:auth-md5")) {
                                    useMd5Auth = true;

                                    StringHolder nonceHolder = new StringHolder();

                                    responseParser.getTagString(authChallangeParams, 16, 1, nonceHolder);

                                    nonce = new String(codec.decode(nonceHolder.value), StandardCharsets.ISO_8859_1);

                                    // The encoding named by the challenge replaces "b64" for the
                                    // next header.
                                    responseParser.getTagString(authChallangeParams, 7, 1, authEncoding);

                                    return -1;
                                }

                                return 0;
                            } else {
                                // Later headers pass this acceptance to buildSyncMlHeader.
                                headerAccepted = true;
                                return 1;
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        return 0;
    }

    /**
     * Decides whether the server accepted the latest client header, and the first "SyncHdr" status
     * decides. 200 or 212 gives true, a code that mapErrorCode turns into an error is thrown as
     * ErrorCodeException, and any other code gives false. A reply without node 43 or without such
     * a status, or an abort, also gives false.
     */
    private boolean checkHeaderStatus() {

        StringHolder tag = new StringHolder();
        IntHolder cmdId = new IntHolder();

        WbxmlNode cmdBody = responseParser.findNode(null, 43, 0);
        if (cmdBody == null) {
            return false;
        }
        for (Enumeration bodyCmd = cmdBody.children.elements(); bodyCmd.hasMoreElements(); ) {

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            if (abortHandler.isAborted()) {
                return false;
            }

            WbxmlNode node = (WbxmlNode) bodyCmd.nextElement();
            Vector body = node.children;
            responseParser.getTagInt(body, 11, 0, cmdId);
            switch (node.tag) {
                case 41:
                    responseParser.getTagString(body, 10, 0, tag);
                    if (tag.value.equals("SyncHdr")) {
                        responseParser.getTagString(body, 15, 0, tag);
                        if (!tag.value.equals("200") && !tag.value.equals("212")) {

                            int errorCode;
                            // In context 4 only codes from 500 to 599 other than 508 map, so "503"
                            // throws with 18, while "401" returns false.
                            if ((errorCode = mapErrorCode(4, tag.value)) != -1) {
                                throw new ErrorCodeException(errorCode);
                            }
                            return false;
                        } else {
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Reads the header of the latest response: it lowers the size limits, takes the server's
     * message id and URL, and checks the protocol version. A mismatch sets status 6 and aborts but
     * still returns true, so callers notice it only at their next abort check. It returns false
     * only when the response has no root children, or on abort during the scan.
     */
    private boolean parseResponseHeader() {
        Vector body;

        WbxmlNode node;
        IntHolder queriedMaxMessageSize = new IntHolder();
        IntHolder queriedMaxObjectSize = new IntHolder();
        // This local String shadows the int field, so the version check below names the field as
        // this.protocolVersion.
        String protocolVersion = null;
        String markup = null;
        body = responseParser.getRootChildren();
        if (body == null) {
            return false;
        }
        // getTagInt reports whether tag 12 was found, and the limit only moves down.
        if (responseParser.getTagInt(body, 12, 1, queriedMaxMessageSize)) {
            if (queriedMaxMessageSize.value < maxMessageSize) {
                maxMessageSize = queriedMaxMessageSize.value;
            }
        }
        if (responseParser.getTagInt(body, 21, 1, queriedMaxObjectSize)) {
            if (queriedMaxObjectSize.value < maxObjectSize) {
                maxObjectSize = queriedMaxObjectSize.value;
            }
        }
        for (Enumeration paramsEnum = body.elements(); paramsEnum.hasMoreElements(); ) {

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            if (abortHandler.isAborted()) {
                return false;
            }

            node = (WbxmlNode) paramsEnum.nextElement();

            switch (node.tag) {
                case 27:
                    if (node.text != null) {
                        // The text of tag 27 must be a decimal number, or Integer.parseInt throws.
                        serverMessageId = Integer.parseInt(new String(node.text));
                    }
                    break;

                case 33:
                    // All later posts go to the URL named here.
                    serverUrl = new String(node.text);
                    break;

                case 49:
                    protocolVersion = new String(node.text);
                    break;

                case 50:
                    markup = new String(node.text);
                    break;
                default:
                    break;
            }
        }

        // The session goes on only when the field is 3 and the two strings are exactly "1.2" and
        // "SyncML/1.2".
        if (this.protocolVersion != 3 || !protocolVersion.equals("1.2") || !markup.equals("SyncML/1.2")) {
            HostActivity.setSyncStatus(6);
            abortHandler.abort();
        }

        return true;
    }

    /**
     * Resets each source and opens the local store for its data type, creating the helper on first
     * use. Exceptions from creating or opening a store are swallowed, so a failed open does not
     * stop the session here. The session id is written back only when the loop finishes without an
     * abort.
     */
    protected final void openStores() {

        SyncSource currentSource;

        for (Enumeration sourceEnum = pendingItems.elements(); sourceEnum.hasMoreElements(); ) {

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            if (abortHandler.isAborted()) {
                return;
            }

            currentSource = (SyncSource) sourceEnum.nextElement();

            HelperHolder itemStores = this.itemStores;
            // reset() runs before the store is opened, even when SyncMLClient's checker reports an
            // abort.
            currentSource.source.reset();

            SyncItem profile = currentSource.source;
            if (SyncMLClient.instance == null) {
                throw new IllegalStateException("SyncMLClient instance not created");
            }
            if (!SyncMLClient.instance.abortChecker.isAborted()) {
                try {
                    switch (profile.getDataType()) {
                        case 1:
                            // A helper created by an earlier call is reused and opened again.
                            if (itemStores.contactHelper == null) {
                                itemStores.contactHelper = new AndroidContactDb(itemStores.context);
                            }
                            itemStores.contactHelper.open();
                            break;

                        case 2:
                            if (itemStores.calendarHelper == null) {
                                itemStores.calendarHelper = new AndroidAppointmentDB(itemStores.context);
                            }
                            itemStores.calendarHelper.open();
                            break;

                        case 4:
                            if (itemStores.noOpHelper == null) {
                                itemStores.noOpHelper = new NoOpAppointmentDB();
                            }
                            itemStores.noOpHelper.open();
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }

        deviceConfig.setSessionId(sessionId);
    }

    /**
     * Closes the store of each source, rotates its anchors, and then writes the session id back.
     * The loop has no abort check: stores are closed only while SyncMLClient's checker reports no
     * abort, but the anchors advance either way.
     */
    protected final void commitAnchors() {

        SyncSource currentSource;

        for (Enumeration sourceEnum = pendingItems.elements(); sourceEnum.hasMoreElements(); ) {
            currentSource = (SyncSource) sourceEnum.nextElement();

            HelperHolder itemStores = this.itemStores;

            SyncItem profileToClose = currentSource.source;

            if (SyncMLClient.instance == null) {
                throw new IllegalStateException("SyncMLClient instance not created");
            }
            if (!SyncMLClient.instance.abortChecker.isAborted()) {
                switch (profileToClose.getDataType()) {

                    case 1:
                        itemStores.contactHelper.close();
                        break;
                    case 2:
                        itemStores.calendarHelper.close();
                        break;
                    case 4:
                        itemStores.noOpHelper.close();
                        break;
                    default:
                        break;
                }
            }

            // The last anchor takes the current next anchor first. So if the parse below throws
            // NumberFormatException, the last anchor has already moved.
            String nextAnchor = currentSource.source.getNextAnchor();
            currentSource.source.setLastAnchor(nextAnchor);

            // The next anchor must be an integer string. For example, "7" leaves last anchor "7"
            // and next anchor "8".
            String newNextAnchor = Integer.toString(Integer.parseInt(currentSource.source.getNextAnchor()) + 1);
            currentSource.source.setNextAnchor(newNextAnchor);
        }

        deviceConfig.setSessionId(sessionId);
    }

    /**
     * Runs the opening exchange. Each round sends a header with credentials, the device info and
     * one alert per source, then reads the server's verdict. It returns true when the header is
     * accepted, sends another round after an MD5 challenge, and gives up after three rounds with
     * status 1. An empty reply or a failed post returns false without a further status from this
     * method.
     */
    protected final boolean sendAndReceive() {

        VectorHolder syncmlMessage = new VectorHolder();
        IntHolder contentLength = new IntHolder();
        IntHolder encodedLength = new IntHolder();
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        IntHolder responseStatus = new IntHolder();

        try {
            Thread.sleep(10);
        } catch (InterruptedException e1) {
        }

        if (abortHandler.isAborted()) {
            return false;
        }

        int i = 0;
        // Only an MD5 challenge leads to another round; every other outcome returns.
        while (i < 3) {

            // Each round rebuilds the whole message, so a second round carries the MD5 credentials
            // built from the challenge read in the first.
            buildMessage(syncmlMessage, true);
            appendDevInf(syncmlMessage.value);
            appendAlerts(syncmlMessage.value);

            try {
                Thread.sleep(10);
            } catch (InterruptedException e1) {
            }
            if (abortHandler.isAborted()) {
                return false;
            }

            // encode writes the message bytes into content and their count into encodedLength.
            messageBuilder.encode(content, encodedLength);

            long startTime = System.currentTimeMillis();

            bytesSent = bytesSent + encodedLength.value;

            if (!postWithRetry(serverUrl, content.toByteArray(), response, contentLength, responseStatus)) {
                try {
                    content.close();
                } catch (IOException e) {
                }
                return false;
            }

            bytesSent = bytesSent + contentLength.value;
            transferTimeMillis = transferTimeMillis + (System.currentTimeMillis() - startTime);

            // Closing a ByteArrayOutputStream has no effect, so a new stream is created to keep
            // the next round from appending to this one.
            try {
                content.close();
                content = new ByteArrayOutputStream();
            } catch (IOException e) {
                content = new ByteArrayOutputStream();
            }

            if (abortHandler.isAborted()) {
                return false;
            }

            // Command ids restart at 1 for the next message, and the item cap is cleared.
            commandId.value = 1;
            itemCount = 0;

            if (response != null && contentLength.value > 0) {
                responseParser = null;
                responseParser = new SyncmlWbxmlCodec();

                responseParser.decode(response.toByteArray(), contentLength.value);

                try {
                    response.close();
                    response = new ByteArrayOutputStream();
                } catch (IOException e) {
                    response = new ByteArrayOutputStream();
                }

                // The result is ignored; a version mismatch shows up at the abort check below.
                parseResponseHeader();

                int authResult = parseAuthChallenge();

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e1) {
                }
                if (abortHandler.isAborted()) {
                    return false;
                }

                // Example: a first reply with an MD5 challenge returns -1, so a second round goes
                // out with hashed credentials. If that round is answered with 200, the method
                // returns true after two rounds.
                if (authResult == 1) {
                    return true;
                }
                if (authResult == 0) {
                    HostActivity.setSyncStatus(1);
                    return false;
                }
                if (authResult == 2) {
                    HostActivity.setSyncStatus(5);
                    return false;
                }
                i++;
                continue;
            }

            try {
                response.close();
            } catch (IOException e2) {
            }
            return false;
        }

        // Reached after three challenges in a row.
        HostActivity.setSyncStatus(1);

        return false;
    }

    /**
     * Writes one node 24 per queued mapping, each with its own command id, and then empties the
     * queue. With nothing queued, the message is left unchanged.
     */
    private void appendMappings(Vector message) {
        Vector mapNode;
        Vector source;
        Vector target;
        Vector mapItem;
        Vector location;

        if (pendingMappings.size() == 0) {
            return;
        }

        for (Enumeration mappingEnum = pendingMappings.elements(); mappingEnum.hasMoreElements(); ) {

            PendingMapping currentMapping = (PendingMapping) mappingEnum.nextElement();

            mapNode = messageBuilder.addEmptyNode(message, 24, 0);
            messageBuilder.addIntNode(mapNode, 11, 0, commandId.value);
            commandId.value = commandId.value + 1;
            location = messageBuilder.addEmptyNode(mapNode, 46, 0);
            messageBuilder.addStringNode(location, 23, 0, currentMapping.serverDb);
            location = messageBuilder.addEmptyNode(mapNode, 39, 0);
            messageBuilder.addStringNode(location, 23, 0, currentMapping.clientDb);

            mapItem = messageBuilder.addEmptyNode(mapNode, 25, 0);

            // The ids swap sides. processChangeItems stores the id from the server item's node 46
            // in localId and the id from node 39 in targetUri, and reportItemStatuses copies them
            // into sourceUri and targetUri. So node 46 here receives the server's node-39 id and
            // node 39 the node-46 id, unless the store changed localId in between.
            target = messageBuilder.addEmptyNode(mapItem, 46, 0);
            messageBuilder.addStringNode(target, 23, 0, currentMapping.targetUri);
            source = messageBuilder.addEmptyNode(mapItem, 39, 0);
            messageBuilder.addStringNode(source, 23, 0, currentMapping.sourceUri);
        }
        pendingMappings.removeAllElements();
    }

    /**
     * Applies the server's Sync commands from the latest response and adds the replies to message.
     * For each node 42, it finds the local source by target name, queues a 200 status for the
     * command, and turns each change into a DataItem through processChangeItems.
     * reportItemStatuses then applies those items and adds their statuses. Mappings follow after
     * all commands, node 18 in the response sets allSent, and the method returns false on abort or
     * when the response has no node 43.
     */
    private boolean processSyncResponse(Vector message) {

        StringHolder targetUri = new StringHolder();
        StringHolder sourceUri = new StringHolder();
        IntHolder cmdId = new IntHolder();
        IntHolder numberOfChanges = new IntHolder();
        Vector pendingSyncCmds;
        SyncSourceHolder pending = new SyncSourceHolder();
        WbxmlNode cmdBody = responseParser.findNode(null, 43, 0);

        if (cmdBody == null) {
            return false;
        }
        nextCommand:
        for (Enumeration bodyCmd = cmdBody.children.elements(); bodyCmd.hasMoreElements(); ) {

            // -1 means no count was given, so progress is reset only when node 51 is present.
            numberOfChanges.value = -1; // reset current cmd state

            if (abortHandler.isAborted()) {
                return false;
            }

            WbxmlNode node = (WbxmlNode) bodyCmd.nextElement();

            pendingSyncCmds = node.children;
            responseParser.getTagInt(pendingSyncCmds, 11, 0, cmdId);
            responseParser.getTagInt(pendingSyncCmds, 51, 0, numberOfChanges);

            switch (node.tag) {

                case 42:
                    WbxmlNode current;

                    sourceUri.value = "";
                    targetUri.value = "";
                    current = responseParser.findNode(pendingSyncCmds, 39, 0);
                    if (current != null) {
                        responseParser.getTagString(current.children, 23, 0, sourceUri);
                    }

                    current = responseParser.findNode(pendingSyncCmds, 46, 0);
                    if (current != null) {
                        responseParser.getTagString(current.children, 23, 0, targetUri);
                    }

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e1) {
                    }

                    if (abortHandler.isAborted()) {
                        return false;
                    }

                    if (numberOfChanges.value != -1) {
                        // This lookup is used only for the progress data type.
                        findItemByName(targetUri.value, pending);
                        int limit = numberOfChanges.value;

                        if (progressListener != null) {
                            progressListener.setLimit(limit);
                        }
                        deviceConfig.setCurrentAction(3);
                        deviceConfig.setCurrentDataType(pending.value.source.getDataType());
                        if (progressListener != null) {
                            progressListener.setIndex(0);
                        }
                    }

                    if (abortHandler.isAborted()) {
                        return false;
                    }

                    String targetUriStr = targetUri.value;
                    String sourceUriStr = sourceUri.value;
                    SyncSourceHolder syncSource = new SyncSourceHolder();
                    IntHolder syncCmdId = new IntHolder();
                    Vector errorItems = new Vector();
                    responseParser.getTagInt(pendingSyncCmds, 11, 0, syncCmdId);
                    // An unknown target aborts with status 2. The inner loop then jumps to the
                    // next command, so reportItemStatuses is skipped for this one.
                    if (findItemByName(targetUriStr, syncSource)) {
                        errorItems.addElement(new ConfigEntry(sourceUriStr, targetUriStr, syncCmdId.value, 200, (byte) 42));
                    } else {
                        abortHandler.abort();
                        HostActivity.setSyncStatus(2);
                    }

                    for (Enumeration pendingStatuses = pendingSyncCmds.elements(); pendingStatuses.hasMoreElements(); ) {

                        if (abortHandler.isAborted()) {
                            continue nextCommand;
                        }

                        WbxmlNode ci = (WbxmlNode) pendingStatuses.nextElement();
                        Vector cip = ci.children;

                        // Node 29 is looked up in each child, and its absence decides whether a
                        // 406 is queued below.
                        WbxmlNode noRespNode = SyncmlWbxmlCodec.findChild(cip, 29);

                        switch (ci.tag) {

                            case 5:
                            case 16:
                            case 32:
                            case 59:
                                if (ci.tag == 59 && protocolVersion < 3 && noRespNode == null) {
                                    errorItems.addElement(new ConfigEntry(sourceUriStr, targetUriStr, syncCmdId.value, 406, (byte) ci.tag));
                                    break;
                                }
                                processChangeItems(cip, (byte) ci.tag, syncSource.value, errorItems);
                                break;
                            case 13:
                            case 36:
                                // These commands get a 406 status only when NoResp is missing.
                                // Otherwise they get no status at all.
                                if (noRespNode == null) {
                                    errorItems.addElement(new ConfigEntry(sourceUriStr, targetUriStr, syncCmdId.value, 406, (byte) ci.tag));
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // The statuses from this command are added before the next command is read.
                    reportItemStatuses(message, syncSource.value, errorItems);
                    break;
                default:
                    break;
            }
        }
        // Mappings queued by this response's commands go into the same reply.
        appendMappings(message);

        if (responseParser.findNode(null, 18, 0) != null) {
            allSent = true;
        }
        return true;
    }

    /**
     * Finds a source whose client database name equals itemName, ignoring case; for example,
     * "Contacts" matches "contacts". foundItem.value is left at the last source examined. After a
     * miss it holds the last source in the list, and with an empty list it is unchanged.
     */
    private boolean findItemByName(String itemName, SyncSourceHolder foundItem) {

        for (Enumeration veEnum = pendingItems.elements(); veEnum.hasMoreElements(); ) {

            foundItem.value = (SyncSource) veEnum.nextElement();

            if (foundItem.value.source.getClientDb().toLowerCase().equals(itemName.toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Turns each item (node 20) of one change command into a DataItem plus a queued status. A
     * chunked item is assembled across messages in target.pendingChunkItem. The return value is
     * true when any item continued a pending chunk.
     */
    private boolean processChangeItems(Vector local, byte cmd, SyncSource target, Vector cumulatedErrors) {

        StringHolder sourceUri = new StringHolder();
        StringHolder targetUri = new StringHolder();
        StringHolder targetParent = new StringHolder();
        StringHolder itemData = new StringHolder();
        StringHolder contentType = new StringHolder();
        IntHolder cmdId = new IntHolder();
        IntHolder declaredSize = new IntHolder();
        boolean resumedChunk = false;
        // -1 means no size was declared.
        declaredSize.value = -1;

        try {
            Thread.sleep(10);
        } catch (InterruptedException e1) {
        }

        if (abortHandler.isAborted()) {
            return false;
        }

        // Command-level values serve each item: the content type always, and the size when the
        // item declares none.
        responseParser.getTagInt(local, 11, 0, cmdId);
        responseParser.getTagString(local, 19, 1, contentType);
        responseParser.getTagInt(local, 18, 1, declaredSize);

        WbxmlNode noRespNode = SyncmlWbxmlCodec.findChild(local, 29);

        for (Enumeration e = local.elements(); e.hasMoreElements(); ) {

            if (abortHandler.isAborted()) {
                return false;
            }

            WbxmlNode currentNode = (WbxmlNode) e.nextElement();
            Vector item = currentNode.children;

            if (currentNode.tag == 20) {
                // A fresh item is made for each node 20 in case it does not continue a chunk.
                DataItem dummy = new DataItem(itemStores.getHelper(target.source.getDataType()));

                sourceUri.value = "";
                targetUri.value = "";
                WbxmlNode n = responseParser.findNode(item, 39, 0);
                if (n != null) {
                    responseParser.getTagString(n.children, 23, 0, sourceUri);
                }
                n = responseParser.findNode(item, 46, 0);
                if (n != null) {
                    responseParser.getTagString(n.children, 23, 0, targetUri);
                }
                n = responseParser.findNode(item, 58, 0);
                if (n != null) {
                    responseParser.getTagString(n.children, 23, 0, targetParent);
                }

                boolean moreData;
                if (responseParser.findNode(item, 52, 0) != null) {
                    moreData = true;
                    // The first chunk of an item creates the holder. Its localId is cleared so
                    // the URI check below accepts it.
                    if (target.pendingChunkItem == null) {
                        target.pendingChunkItem = new DataItem(itemStores.getHelper(target.source.getDataType()));
                    }
                    target.pendingChunkItem.localId = "";
                } else {
                    moreData = false;
                }

                DataItem candidate;
                if (target.pendingChunkItem != null) {
                    String chunkTarget = target.pendingChunkItem.localId;

                    // The pending chunk is used when its localId is empty or equals this item's
                    // target. Each chunk with node 52 clears localId, so every such chunk joins
                    // it. The final chunk must match the target recorded by the chunk before it.
                    if (chunkTarget.length() != 0 && !chunkTarget.equals(targetUri.value)) {
                        candidate = dummy;
                    } else {
                        candidate = target.pendingChunkItem;
                        resumedChunk = true;
                    }
                } else {
                    candidate = dummy;
                }

                // An item-level size replaces the command-level one only when present.
                responseParser.getTagInt(item, 18, 1, candidate.declaredSize);

                if (candidate.declaredSize.value == -1) {
                    candidate.declaredSize.value = declaredSize.value;
                }

                candidate.localId = targetUri.value;
                candidate.targetUri = sourceUri.value;
                candidate.targetParent = targetParent.value;

                if (cmd == 5) {
                    candidate.kind = 1;
                } else if (cmd == 32) {
                    candidate.kind = 2;
                } else if (cmd == 59) {
                    candidate.kind = 4;
                } else if (cmd == 16) {
                    candidate.kind = 3;
                    if (SyncmlWbxmlCodec.findChild(item, 7) != null && noRespNode == null) {
                        // A deletion that carries node 7 gets an extra 406 status, unless the
                        // command has NoResp.
                        cumulatedErrors.addElement(new ConfigEntry(sourceUri.value, targetUri.value, cmdId.value, 406, (byte) 7));
                    }
                }

                responseParser.getTagString(item, 15, 0, itemData);
                // Chunks are joined in arrival order; for example, "abc" then "def" gives
                // "abcdef".
                if (candidate.data != null) {
                    candidate.data = (new String(candidate.data) + itemData.value).toCharArray();
                } else {
                    candidate.data = itemData.value.toCharArray();
                }
                candidate.mimeType = contentType.value;

                // Outside a chunk sequence, the content type must equal the source's getMimeType()
                // value, except for kind 3. Otherwise error 3 is reported and the session aborts.
                if (target.pendingChunkItem == null && !contentType.value.equals(target.source.getMimeType()) && candidate.kind != 3) {
                    HostActivity.setSyncStatus(3);
                    abortHandler.abort();
                }

                // A partial item gets a 213 status flagged moreData and no item entry. Its data
                // stays in pendingChunkItem for the next chunk.
                if (moreData) {
                    ConfigEntry confEntry = new ConfigEntry(sourceUri.value, targetUri.value, cmdId.value, 213, cmd);
                    confEntry.moreData = true;
                    cumulatedErrors.addElement(confEntry);
                    continue;
                }

                long realSize = candidate.data.length;
                // Sizes are compared in chars of the assembled data. For example, a declared size
                // of 1200 with 1180 chars collected produces a 424 status and a client-failed
                // increment.
                if (candidate.declaredSize.value != -1 && realSize != candidate.declaredSize.value) {
                    cumulatedErrors.addElement(new ConfigEntry(sourceUri.value, targetUri.value, cmdId.value, 424, cmd));
                    target.source.setClientFailed(target.source.getClientFailed() + 1);
                } else if (candidate.kind == 1 || candidate.kind == 2 || candidate.kind == 3 || candidate.kind == 4) {
                    ConfigEntry confEntry = new ConfigEntry(candidate, sourceUri.value, targetUri.value, cmdId.value, cmd);
                    confEntry.noResp = noRespNode != null;
                    // noResp is recorded so that reportItemStatuses adds no status node for this
                    // entry.
                    cumulatedErrors.addElement(confEntry);
                }
                // The item is complete, so the holder is released for the next chunked item.
                if (target.pendingChunkItem != null && candidate.equals(target.pendingChunkItem)) {
                    target.pendingChunkItem = null;
                }
                candidate.declaredSize.value = -1;
            }
        }
        return resumedChunk;
    }

    /**
     * Applies the queued entries of one Sync command through the source's store and turns them
     * into status nodes. Entries with an item get a status from their kind and applied flag, and
     * entries without one keep the status they were queued with. New items accepted by the store
     * are queued as mappings, and item data is dropped afterwards.
     */
    private void reportItemStatuses(Vector message, SyncSource candidate, Vector cumulatedErrors) {
        DataItem currentItem;
        ConfigEntry error;

        HelperHolder itemStores = this.itemStores;

        SyncAdapter store = null;

        // The store is chosen by exact data type. For other types processItems is not called, and
        // the applied flags stay as the entries were created.
        switch (candidate.source.getDataType()) {

            case 1:
                store = itemStores.contactHelper;
                break;

            case 2:
                store = itemStores.calendarHelper;
                break;

            case 4:
                store = itemStores.noOpHelper;
                break;

            default:
                break;
        }

        // The store processes the entries first. The applied and noResp flags read below are
        // the ones it set.
        if (store != null) {
            store.processItems(cumulatedErrors);
        }

        Enumeration keyErrorsEnum = cumulatedErrors.elements();
        while (keyErrorsEnum.hasMoreElements()) {

            error = (ConfigEntry) keyErrorsEnum.nextElement();
            currentItem = error.item;
            // Applied entries raise a per-kind counter and get 201 (200 for kind 3). Rejected ones
            // raise the client-failed count and get 510 (211 for kind 3).
            if (error.hasItem) {

                if (currentItem.kind == 1) {

                    if (!error.applied) {
                        candidate.source.setClientFailed(candidate.source.getClientFailed() + 1);
                        currentItem.status = 510;
                    } else {
                        candidate.source.setClientAdded(candidate.source.getClientAdded() + 1);
                        currentItem.status = 201;
                    }
                    error.status = currentItem.status;
                } else if (currentItem.kind == 2) {

                    if (!error.applied) {
                        candidate.source.setClientFailed(candidate.source.getClientFailed() + 1);
                        currentItem.status = 510;
                    } else {
                        candidate.source.setClientUpdated(candidate.source.getClientUpdated() + 1);
                        currentItem.status = 201;
                    }
                    error.status = currentItem.status;
                } else if (currentItem.kind == 3) {

                    if (!error.applied) {
                        candidate.source.setClientFailed(candidate.source.getClientFailed() + 1);
                        currentItem.status = 211;
                    } else {
                        candidate.source.setClientDeleted(candidate.source.getClientDeleted() + 1);
                        currentItem.status = 200;
                    }
                    error.status = currentItem.status;
                } else if (currentItem.kind == 4) {

                    if (!error.applied) {
                        candidate.source.setClientFailed(candidate.source.getClientFailed() + 1);
                        currentItem.status = 510;
                    } else {
                        currentItem.status = 201;
                    }
                    error.status = currentItem.status;
                } else {
                    error.status = 500;
                }

                // Folder items get 500 whatever their kind and outcome.
                if (currentItem.mimeType.equals("application/vnd.omads-folder+xml")) {
                    error.status = 500;
                }
            }
        }

        for (Enumeration veEnum = cumulatedErrors.elements(); veEnum.hasMoreElements(); ) {

            error = (ConfigEntry) veEnum.nextElement();
            currentItem = error.item;

            // Entries without an item, such as the 200 for the Sync command or a 406, 424 or 213,
            // are added with their queued status unless noResp is set.
            if (!error.hasItem) {

                if (!error.noResp) {
                    appendStatusElement(message, error.cmdRef, error.sourceRef, error.targetRef, error.cmd, error.status, serverMessageId);
                }
                continue;
            }

            if (!error.noResp) {
                appendStatusElement(message, error.cmdRef, error.sourceRef, error.targetRef, error.cmd, error.status, serverMessageId);
            }

            // Only items counted as added, that is kind 1 with status 201, produce a mapping.
            if (currentItem.kind == 1 && error.status == 201) {
                String clientDb = candidate.source.getClientDb();
                String serverDb = candidate.source.getServerDb();
                PendingMapping newMapping = new PendingMapping();
                newMapping.serverDb = serverDb;
                newMapping.clientDb = clientDb;
                newMapping.sourceUri = currentItem.localId;
                newMapping.targetUri = currentItem.targetUri;
                pendingMappings.addElement(newMapping);
            }

            if (!error.applied && !error.noResp) {
                int errorStatus = error.status == 10021 ? 420 : 510;
                appendStatusElement(message, error.cmdRef, error.sourceRef, error.targetRef, error.cmd, errorStatus, serverMessageId);
            }

            // The payload is dropped and the size marker reset once the item has been reported.
            currentItem.data = null;
            currentItem.declaredSize.value = -1;
        }
    }

    /**
     * Adds a Put command whose data is a separately encoded device-information document. It holds
     * the device id, manufacturer, model, the Android release and one datastore entry per flag set
     * in each source's data type. Each datastore lists its content types and the sync capability
     * values 1 to 7. It returns false only on abort, in which case the Put has no data node.
     */
    private boolean appendDevInf(Vector message) {

        SyncmlWbxmlCodec devInf = new SyncmlWbxmlCodec();

        IntHolder devInfLength = new IntHolder();
        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        String softwareVersion = "";

        Vector put = messageBuilder.addEmptyNode(message, 31, 0);

        messageBuilder.addIntNode(put, 11, 0, commandId.value);
        commandId.value = commandId.value + 1;

        Vector meta = messageBuilder.addEmptyNode(put, 26, 0);
        messageBuilder.addStringNode(meta, 19, 1, "application/vnd.syncml-devinf+wbxml");
        Vector item = messageBuilder.addEmptyNode(put, 20, 0);
        Vector sourceNode = messageBuilder.addEmptyNode(item, 39, 0);
        // With useSyncML12 true, the source is "./devinf12" and the version written below is
        // "1.2".
        if (useSyncML12) {
            messageBuilder.addStringNode(sourceNode, 23, 0, "./devinf12");
        } else {
            messageBuilder.addStringNode(sourceNode, 23, 0, "./devinf11");
        }

        Vector devInfElements = devInf.buildDevInfHeader(protocolVersion);

        if (useSyncML12) {
            devInf.addTextNode(devInfElements, 37, "1.2");
        } else {
            devInf.addTextNode(devInfElements, 37, "1.1");
        }
        devInf.addTextNode(devInfElements, 9, deviceInfo.getDeviceId());
        devInf.addTextNode(devInfElements, 11, "Client");
        devInf.addTextNode(devInfElements, 17, deviceInfo.getManufacturer());
        devInf.addTextNode(devInfElements, 21, deviceInfo.getModel());

        try {
            // The release string goes through a UTF-8 round trip; on UnsupportedEncodingException,
            // softwareVersion stays empty.
            byte[] buff = Build.VERSION.RELEASE.getBytes("UTF-8");
            softwareVersion = new String(buff, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
        }
        devInf.addTextNode(devInfElements, 30, softwareVersion);

        devInf.addEmptyNode(devInfElements, 40, 2);
        devInf.addEmptyNode(devInfElements, 41, 2);
        devInf.addEmptyNode(devInfElements, 42, 2);

        for (Enumeration e = pendingItems.elements(); e.hasMoreElements(); ) {

            if (abortHandler.isAborted()) {
                return false;
            }

            SyncSource currentItem = (SyncSource) e.nextElement();

            // The data type is treated as a bit mask here. The store lookups elsewhere only
            // match the exact values 1, 2 and 4.
            if ((currentItem.source.getDataType() & 1) != 0) {

                // For example, data type 3 produces a vCard datastore here and a vCalendar event
                // datastore below, both under the same client database name.
                Vector dataStore = devInf.addEmptyNode(devInfElements, 7, 2);
                devInf.addTextNode(dataStore, 29, currentItem.source.getClientDb());
                Vector rxPref = devInf.addEmptyNode(dataStore, 26, 2);
                devInf.addTextNode(rxPref, 6, "text/x-vcard");
                devInf.addTextNode(rxPref, 36, "2.1");
                Vector txPref = devInf.addEmptyNode(dataStore, 34, 2);
                devInf.addTextNode(txPref, 6, "text/x-vcard");
                devInf.addTextNode(txPref, 36, "2.1");
                Vector syncCap = devInf.addEmptyNode(dataStore, 31, 2);
                devInf.addTextNode(syncCap, 32, "1");
                devInf.addTextNode(syncCap, 32, "2");
                devInf.addTextNode(syncCap, 32, "3");
                devInf.addTextNode(syncCap, 32, "4");
                devInf.addTextNode(syncCap, 32, "5");
                devInf.addTextNode(syncCap, 32, "6");
                devInf.addTextNode(syncCap, 32, "7");

                Vector ctCap = devInf.addEmptyNode(dataStore, 5, 2);
                devInf.addTextNode(ctCap, 6, "text/x-vcard");
                devInf.addTextNode(ctCap, 36, "2.1");
                Vector property = devInf.addEmptyNode(ctCap, 43, 2);
                devInf.addTextNode(property, 24, "BEGIN");
                devInf.addTextNode(property, 35, "VCARD");
                property = devInf.addEmptyNode(ctCap, 43, 2);
                devInf.addTextNode(property, 24, "VERSION");
                devInf.addTextNode(property, 35, "2.1");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "N");
                property = devInf.addEmptyNode(ctCap, 43, 2);
                devInf.addTextNode(property, 24, "TEL");
                devInf.addTextNode(property, 35, "TYPE=WORK,VOICE");
                devInf.addTextNode(property, 35, "TYPE=HOME,VOICE");
                devInf.addTextNode(property, 35, "TYPE=VOICE,CELL");
                devInf.addTextNode(property, 35, "TYPE=FAX");
                devInf.addTextNode(property, 35, "TYPE=VOICE,PAGER");
                devInf.addTextNode(property, 35, "TYPE=VOICE");
                devInf.addTextNode(property, 24, "EMAIL");
                devInf.addTextNode(property, 35, "TYPE=INTERNET");
                devInf.addTextNode(property, 24, "URL");
                devInf.addTextNode(property, 24, "ADR");
                devInf.addTextNode(property, 35, "TYPE=INTL,POSTAL,PARCEL,WORK");
                devInf.addTextNode(property, 35, "TYPE=INTL,POSTAL,PARCEL,HOME");
                devInf.addTextNode(property, 24, "BDAY");
                devInf.addTextNode(property, 24, "ORG");
                devInf.addTextNode(property, 24, "NOTE");
                devInf.addTextNode(property, 24, "TITLE");
                property = devInf.addEmptyNode(ctCap, 43, 2);
                devInf.addTextNode(property, 24, "END");
                devInf.addTextNode(property, 35, "VCARD");
            }

            // Flag 2 describes events (VEVENT) and flag 4 below describes tasks (VTODO), both as
            // vCalendar 1.0.
            if ((currentItem.source.getDataType() & 2) != 0) {

                Vector dataStore = devInf.addEmptyNode(devInfElements, 7, 2);
                devInf.addTextNode(dataStore, 29, currentItem.source.getClientDb());
                Vector rxPref = devInf.addEmptyNode(dataStore, 26, 2);
                devInf.addTextNode(rxPref, 6, "text/x-vcalendar");
                devInf.addTextNode(rxPref, 36, "1.0");
                Vector txPref = devInf.addEmptyNode(dataStore, 34, 2);
                devInf.addTextNode(txPref, 6, "text/x-vcalendar");
                devInf.addTextNode(txPref, 36, "1.0");
                Vector syncCap = devInf.addEmptyNode(dataStore, 31, 2);
                devInf.addTextNode(syncCap, 32, "1");
                devInf.addTextNode(syncCap, 32, "2");
                devInf.addTextNode(syncCap, 32, "3");
                devInf.addTextNode(syncCap, 32, "4");
                devInf.addTextNode(syncCap, 32, "5");
                devInf.addTextNode(syncCap, 32, "6");
                devInf.addTextNode(syncCap, 32, "7");
                Vector ctCap = devInf.addEmptyNode(dataStore, 5, 2);
                devInf.addTextNode(ctCap, 6, "text/x-vcalendar");
                devInf.addTextNode(ctCap, 36, "1.0");
                Vector property = devInf.addEmptyNode(ctCap, 43, 2);
                devInf.addTextNode(property, 24, "BEGIN");
                devInf.addTextNode(property, 35, "VCALENDAR");
                devInf.addTextNode(property, 35, "VEVENT");
                property = devInf.addEmptyNode(ctCap, 43, 2);
                devInf.addTextNode(property, 24, "VERSION");
                devInf.addTextNode(property, 35, "1.0");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "DESCRIPTION");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "SUMMARY");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "DTSTART");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "DTEND");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "RRULE");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "AALARM");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "LOCATION");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "STATUS");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "ATTENDEE");
                property = devInf.addEmptyNode(ctCap, 43, 2);
                devInf.addTextNode(property, 24, "END");
                devInf.addTextNode(property, 35, "VCALENDAR");
                devInf.addTextNode(property, 35, "VEVENT");
            }

            if ((currentItem.source.getDataType() & 4) != 0) {

                Vector dataStore = devInf.addEmptyNode(devInfElements, 7, 2);
                devInf.addTextNode(dataStore, 29, currentItem.source.getClientDb());
                Vector rxPref = devInf.addEmptyNode(dataStore, 26, 2);
                devInf.addTextNode(rxPref, 6, "text/x-vcalendar");
                devInf.addTextNode(rxPref, 36, "1.0");
                Vector txPref = devInf.addEmptyNode(dataStore, 34, 2);
                devInf.addTextNode(txPref, 6, "text/x-vcalendar");
                devInf.addTextNode(txPref, 36, "1.0");
                Vector syncCap = devInf.addEmptyNode(dataStore, 31, 2);
                devInf.addTextNode(syncCap, 32, "1");
                devInf.addTextNode(syncCap, 32, "2");
                devInf.addTextNode(syncCap, 32, "3");
                devInf.addTextNode(syncCap, 32, "4");
                devInf.addTextNode(syncCap, 32, "5");
                devInf.addTextNode(syncCap, 32, "6");
                devInf.addTextNode(syncCap, 32, "7");
                Vector ctCap = devInf.addEmptyNode(dataStore, 5, 2);
                devInf.addTextNode(ctCap, 6, "text/x-vcalendar");
                devInf.addTextNode(ctCap, 36, "1.0");
                Vector property = devInf.addEmptyNode(ctCap, 43, 2);
                devInf.addTextNode(property, 24, "BEGIN");
                devInf.addTextNode(property, 35, "VCALENDAR");
                devInf.addTextNode(property, 35, "VTODO");
                property = devInf.addEmptyNode(ctCap, 43, 2);
                devInf.addTextNode(property, 24, "VERSION");
                devInf.addTextNode(property, 35, "1.0");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "DESCRIPTION");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "SUMMARY");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "PRIORITY");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "COMPLETED");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "RRULE");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "AALARM");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "STATUS");
                devInf.addTextNode(devInf.addEmptyNode(ctCap, 43, 2), 24, "DUE");
                property = devInf.addEmptyNode(ctCap, 43, 2);
                devInf.addTextNode(property, 24, "END");
                devInf.addTextNode(property, 35, "VCALENDAR");
                devInf.addTextNode(property, 35, "VTODO");
            }

            // Flag 16 adds an email datastore with separate content and folder capabilities. No
            // store case handles 16, so appendSyncItems treats such items as filled without a
            // store.
            if ((currentItem.source.getDataType() & 16) != 0) {

                Vector dataStore = devInf.addEmptyNode(devInfElements, 7, 2);
                devInf.addTextNode(dataStore, 29, currentItem.source.getClientDb());
                Vector rxPref = devInf.addEmptyNode(dataStore, 26, 2);
                devInf.addTextNode(rxPref, 6, "application/vnd.omads-email+xml");
                devInf.addTextNode(rxPref, 36, "1.2");
                Vector rx = devInf.addEmptyNode(dataStore, 25, 2);
                devInf.addTextNode(rx, 6, "application/vnd.omads-email+xml");
                devInf.addTextNode(rx, 36, "1.2");
                Vector txPref = devInf.addEmptyNode(dataStore, 34, 2);
                devInf.addTextNode(txPref, 6, "application/vnd.omads-email+xml");
                devInf.addTextNode(txPref, 36, "1.2");
                Vector tx = devInf.addEmptyNode(dataStore, 33, 2);
                devInf.addTextNode(tx, 6, "application/vnd.omads-email+xml");
                devInf.addTextNode(tx, 36, "1.2");

                Vector ctCap = devInf.addEmptyNode(dataStore, 5, 2);
                devInf.addTextNode(ctCap, 6, "application/vnd.omads-email+xml");
                devInf.addTextNode(ctCap, 36, "1.2");
                Vector property = devInf.addEmptyNode(ctCap, 43, 2);
                devInf.addTextNode(property, 24, "read");
                devInf.addTextNode(property, 8, "bool");
                property = devInf.addEmptyNode(ctCap, 43, 2);
                devInf.addTextNode(property, 24, "emailitem");
                devInf.addTextNode(property, 8, "bin");
                Vector folderCap = devInf.addEmptyNode(dataStore, 5, 2);
                devInf.addTextNode(folderCap, 6, "application/vnd.omads-email+xml");
                devInf.addTextNode(folderCap, 36, "1.2");
                property = devInf.addEmptyNode(folderCap, 43, 2);
                devInf.addTextNode(property, 24, "name");
                devInf.addTextNode(property, 8, "text/plain");
                devInf.addEmptyNode(folderCap, 52, 2);
                property = devInf.addEmptyNode(folderCap, 43, 2);
                devInf.addTextNode(property, 24, "role");
                devInf.addTextNode(property, 8, "text/plain");
                devInf.addTextNode(property, 35, "Inbox");
                devInf.addTextNode(property, 35, "Outbox");
                devInf.addTextNode(property, 35, "Drafts");
                devInf.addTextNode(property, 35, "Sent");
                Vector syncCap = devInf.addEmptyNode(dataStore, 31, 2);
                devInf.addTextNode(syncCap, 32, "1");
                devInf.addTextNode(syncCap, 32, "2");
                devInf.addTextNode(syncCap, 32, "3");
                devInf.addTextNode(syncCap, 32, "4");
                devInf.addTextNode(syncCap, 32, "5");
                devInf.addTextNode(syncCap, 32, "6");
                devInf.addTextNode(syncCap, 32, "7");
            }
        }

        // The document is encoded on its own first, and its bytes then become the Put's data node.
        devInf.encode(temp, devInfLength);

        try {
            // ISO-8859-1 maps each byte 0–255 to the char with the same code (0xC3 becomes
            // U+00C3). The binary device info therefore survives the char[] round trip, and its
            // length in chars equals devInfLength.
            char[] encodedDevInf = new String(temp.toByteArray(), "ISO-8859-1").toCharArray();
            messageBuilder.addNode(put, 15, 0, encodedDevInf, devInfLength.value);
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        return true;
    }

    /**
     * Runs the phase in which the server sends its changes. Each round parses the latest reply,
     * starts a message without credentials, acknowledges the server header, updates counters for
     * items the client sent, applies the server's Sync commands and posts the reply. It returns
     * true when node 18 has been seen and no source is left to send, without posting that last
     * message. It returns false on abort, a rejected header, a mapped error, a failed post or an
     * empty reply.
     */
    protected final boolean runSyncSession() {

        VectorHolder syncmlMessage = new VectorHolder();
        IntHolder contentLength = new IntHolder();
        IntHolder encodedLength = new IntHolder();
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        IntHolder responseStatus = new IntHolder();

        boolean result;

        if (abortHandler.isAborted()) {
            return false;
        }

        while (!allSent) {

            // The first round reads the reply decoded by the phase before; later rounds read the
            // one decoded at the end of this loop.
            parseResponseHeader();

            buildMessage(syncmlMessage, false);

            try {
                if (!checkHeaderStatus()) {
                    appendStatusElement(syncmlMessage.value, 0, deviceInfo.getDeviceId(), serverUrl, (byte) 44, 500, serverMessageId);
                    return false;
                }
                // The header status refers to command 0, with the device id as source and the
                // server URL as target.
                appendStatusElement(syncmlMessage.value, 0, deviceInfo.getDeviceId(), serverUrl, (byte) 44, 200, serverMessageId);
            } catch (ErrorCodeException e) {
                appendStatusElement(syncmlMessage.value, 0, deviceInfo.getDeviceId(), serverUrl, (byte) 44, 500, serverMessageId);
                HostActivity.setSyncStatus(e.errorCode);
                abortHandler.abort();
                return false;
            }

            try {
                // Counts the server's statuses for items sent earlier; a mapped error code ends
                // the session with that code.
                updateItemCounters();
            } catch (ErrorCodeException e) {
                HostActivity.setSyncStatus(e.errorCode);
                abortHandler.abort();
                return false;
            }

            if (abortHandler.isAborted()) {
                return false;
            }
            result = processSyncResponse(syncmlMessage.value);

            if (!result) {
                return false;
            } else if (result && (pendingCount == 0) && allSent && initialized) {
                return true;
            }

            // Node 18 closes the reply before it is encoded.
            messageBuilder.addEmptyNode(syncmlMessage.value, 18, 0);

            messageBuilder.encode(content, encodedLength);

            long startTime = System.currentTimeMillis();

            bytesSent = bytesSent + encodedLength.value;

            if (!postWithRetry(serverUrl, content.toByteArray(), response, contentLength, responseStatus)) {
                return false;
            }

            bytesSent = bytesSent + contentLength.value;
            transferTimeMillis = transferTimeMillis + (System.currentTimeMillis() - startTime);

            content = new ByteArrayOutputStream();

            if (abortHandler.isAborted()) {
                return false;
            }

            commandId.value = 1;
            itemCount = 0;

            // An empty reply leaves nothing to parse, so the phase ends with false.
            if (contentLength.value <= 0) {
                return false;
            }

            responseParser = null;
            responseParser = new SyncmlWbxmlCodec();

            responseParser.decode(response.toByteArray(), contentLength.value);

            response = new ByteArrayOutputStream();
        }

        return true;
    }

    /**
     * Matches the server's item statuses to sent items by command id and message number. It throws
     * ErrorCodeException for mapped codes, counts the outcome on the source, passes the item to
     * its store's markSynced, and marks it sent. Chunk acknowledgements (213) are ignored.
     */
    private void updateItemCounters() {

        Vector body;
        SyncSource currentSource;

        WbxmlNode cmdBody = responseParser.findNode(null, 43, 0);

        if (cmdBody == null) {
            return;
        }

        for (Enumeration bodyCmd = cmdBody.children.elements(); bodyCmd.hasMoreElements(); ) {

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            if (abortHandler.isAborted()) {
                return;
            }

            StringHolder cmdRefHolder = new StringHolder();
            StringHolder msgRefHolder = new StringHolder();
            StringHolder cmdHolder = new StringHolder();
            StringHolder statusHolder = new StringHolder();
            DataItem currentItem;

            WbxmlNode node = (WbxmlNode) bodyCmd.nextElement();
            body = node.children;

            switch (node.tag) {

                case 41:

                    responseParser.getTagString(body, 12, 0, cmdRefHolder);
                    responseParser.getTagString(body, 28, 0, msgRefHolder);
                    responseParser.getTagString(body, 15, 0, statusHolder);
                    responseParser.getTagString(body, 10, 0, cmdHolder);

                    String cmdRef = cmdRefHolder.value;
                    String msgRef = msgRefHolder.value;
                    String cmd = cmdHolder.value;
                    String status = statusHolder.value;

                    // Statuses without a command reference, message reference or command name are
                    // ignored.
                    if (cmdRef.length() == 0 || msgRef.length() == 0 || cmd.length() == 0) {
                        break;
                    }

                    for (Enumeration ve = pendingItems.elements(); ve.hasMoreElements() && !abortHandler.isAborted(); ) {

                        currentSource = (SyncSource) ve.nextElement();

                        for (Enumeration ie = currentSource.items.elements(); ie.hasMoreElements(); ) {

                            currentItem = (DataItem) ie.nextElement();

                            // For example, a status with cmdRef "5" and msgRef "3" matches the
                            // item appended as command 5 in message 3, and the items of every
                            // source are searched. Non-numeric references throw
                            // NumberFormatException.
                            if (currentItem.cmdId == Integer.parseInt(cmdRef) && currentItem.messageNumber == Integer.parseInt(msgRef) && !status.equals("213")) {
                                int errorCode;
                                if ((errorCode = mapErrorCode(1, status)) != -1) {
                                    throw new ErrorCodeException(errorCode);
                                }

                                // The check matches substrings. A code containing "200" or "201"
                                // anywhere counts as success, and any other code raises the
                                // server-failed counter.
                                if (status.indexOf("201") == -1 && status.indexOf("200") == -1) {
                                    currentSource.source.setServerFailed(currentSource.source.getServerFailed() + 1);
                                } else if (currentItem.kind == 1 && !"application/vnd.omads-folder+xml".equals(currentItem.mimeType)) {
                                    currentSource.source.setServerAdded(currentSource.source.getServerAdded() + 1);
                                } else if (currentItem.kind == 2) {
                                    currentSource.source.setServerUpdated(currentSource.source.getServerUpdated() + 1);
                                } else if (currentItem.kind == 3) {
                                    currentSource.source.setServerDeleted(currentSource.source.getServerDeleted() + 1);
                                }
                                HelperHolder itemStores = this.itemStores;
                                int profileType = currentSource.source.getDataType();

                                if (SyncMLClient.instance == null) {
                                    throw new IllegalStateException("SyncMLClient instance not created");
                                }
                                if (!SyncMLClient.instance.abortChecker.isAborted()) {
                                    switch (profileType) {

                                        case 1:
                                            itemStores.contactHelper.markSynced(currentItem);
                                            break;
                                        case 2:
                                            itemStores.calendarHelper.markSynced(currentItem);
                                            break;
                                        case 4:
                                            itemStores.noOpHelper.markSynced(currentItem);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // sent is set whatever the status, so appendSyncItems does not
                                // send the item again.
                                currentItem.sent = true;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs the phase in which the client sends its items, one message per round while pendingCount
     * is nonzero. Each round parses the previous reply and acknowledges its header. It handles the
     * server's alert answers in the first round only, updates counters, appends as many items as
     * fit and posts the message. It returns true once pendingCount reaches zero, without another
     * post; if it is zero at the start, nothing is sent.
     */
    protected final boolean runSessionLoop() {

        boolean result;
        boolean initialAlert = true;
        VectorHolder syncmlMessage = new VectorHolder();
        IntHolder contentLength = new IntHolder();
        IntHolder encodedLength = new IntHolder();
        IntHolder responseStatus = new IntHolder();

        try {
            Thread.sleep(10);
        } catch (InterruptedException e1) {
        }

        if (abortHandler.isAborted()) {
            return false;
        }

        while (pendingCount != 0) {

            ByteArrayOutputStream response = new ByteArrayOutputStream();
            contentLength.value = 0;
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            encodedLength.value = 0;

            // The first round reads the reply that sendAndReceive decoded.
            parseResponseHeader();

            buildMessage(syncmlMessage, false);

            try {

                result = checkHeaderStatus();

                // A rejected header aborts with status 5.
                if (!result) {
                    HostActivity.setSyncStatus(5);
                    abortHandler.abort();
                    return false;
                }
                appendStatusElement(syncmlMessage.value, 0, deviceInfo.getDeviceId(), serverUrl, (byte) 44, 200, serverMessageId);
            } catch (ErrorCodeException e) {
                HostActivity.setSyncStatus(e.errorCode);
                abortHandler.abort();
                return false;
            }

            // The server answers the alerts only in its first reply, so later rounds skip this
            // step.
            if (initialAlert) {
                try {
                    result = processAlertResponse();
                    if (!result) {
                        HostActivity.setSyncStatus(5);
                        abortHandler.abort();
                        return false;
                    }
                } catch (ErrorCodeException e) {
                    HostActivity.setSyncStatus(e.errorCode);
                    abortHandler.abort();
                    return false;
                }

                processServerAlerts(syncmlMessage.value);
                initialAlert = false;
            }

            try {
                updateItemCounters();
            } catch (ErrorCodeException e) {
                HostActivity.setSyncStatus(e.errorCode);
                abortHandler.abort();
                return false;
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException e1) {
            }
            if (abortHandler.isAborted()) {
                return false;
            }

            // The return value is not needed here: pendingCount, lowered inside, decides whether
            // the loop runs again.
            appendSyncItems(syncmlMessage.value);
            messageBuilder.encode(content, encodedLength);

            long startTime = System.currentTimeMillis();

            bytesSent = bytesSent + encodedLength.value;

            result = postWithRetry(serverUrl, content.toByteArray(), response, contentLength, responseStatus);

            if (!result) {
                return false;
            }

            bytesSent = bytesSent + contentLength.value;
            transferTimeMillis = transferTimeMillis + (System.currentTimeMillis() - startTime);

            try {
                Thread.sleep(10);
            } catch (InterruptedException e1) {
            }
            if (abortHandler.isAborted()) {
                return false;
            }

            commandId.value = 1;
            itemCount = 0;

            // The reply decoded here is read by the next round, or by runSyncSession when this was
            // the last round.
            if (contentLength.value > 0) {

                responseParser = new SyncmlWbxmlCodec();
                responseParser.decode(response.toByteArray(), contentLength.value);
                // buildMessage replaces this builder again at the start of the next round.
                messageBuilder = new SyncmlWbxmlCodec();

                try {
                    response.close();
                } catch (IOException e) {
                }
                continue;
            }
            try {
                response.close();
            } catch (IOException e2) {
            }
            return false;
        }

        return true;
    }

    /**
     * Appends one Status node. cmdRef goes into tag 12, the node updateItemCounters reads back as
     * the referenced command id. Empty or null references are left out, and the command name is
     * added only when SyncCommandNames knows cmd.
     */
    private Vector appendStatusElement(Vector currentVector, int cmdRef, String sourceRef, String targetRef, byte cmd, int status, int msgRef) {

        // With -1 the reference becomes messageNumber, which buildMessage has already moved past
        // the current message; the calls in this class pass serverMessageId instead.
        if (msgRef == -1) {
            msgRef = messageNumber;
        }

        String cmdName = SyncCommandNames.getName(cmd);

        Vector statusNode = messageBuilder.addEmptyNode(currentVector, 41, 0);
        // Each status takes its own command id from the shared counter.
        messageBuilder.addIntNode(statusNode, 11, 0, commandId.value);
        commandId.value = commandId.value + 1;
        // msgRef and cmdRef together name the server command that this status answers.
        messageBuilder.addIntNode(statusNode, 28, 0, msgRef);
        messageBuilder.addIntNode(statusNode, 12, 0, cmdRef);

        if (sourceRef != null && sourceRef.length() > 0) {
            messageBuilder.addStringNode(statusNode, 40, 0, sourceRef);
        }
        if (targetRef != null && targetRef.length() > 0) {
            messageBuilder.addStringNode(statusNode, 47, 0, targetRef);
        }
        if (cmdName != null) {
            messageBuilder.addStringNode(statusNode, 10, 0, cmdName);
        }
        messageBuilder.addIntNode(statusNode, 15, 0, status);

        return statusNode;
    }

    /**
     * Adds node 39 for the source name and node 46 for the target name, each only when that name
     * is neither null nor empty. For example, an empty server database name leaves only node 39.
     */
    private void appendItemLocation(Vector currentVector, String sourceName, String targetName) {

        Vector location;

        if (!(sourceName == null || sourceName.length() == 0)) {
            location = messageBuilder.addEmptyNode(currentVector, 39, 0);
            messageBuilder.addStringNode(location, 23, 0, sourceName);
        }

        if (!(targetName == null || targetName.length() == 0)) {
            location = messageBuilder.addEmptyNode(currentVector, 46, 0);
            messageBuilder.addStringNode(location, 23, 0, targetName);
        }
    }

    /**
     * Replaces the checker this class polls; SyncMLClient.instance.abortChecker, which guards the
     * store calls, stays unchanged.
     */
    public final void setAbortHandler(AbortChecker newAbortHandler) {
        abortHandler = newAbortHandler;
    }

    /**
     * Entry point supplied by subclasses.
     */
    public abstract boolean run();

    /**
     * Walks each source's item list and calls transport.isValid(), discarding its result. Any
     * exception, including one from a null transport or a null item list, is swallowed, so the
     * trace line is written in every case.
     */
    public final void cleanUp() {

        try {

            if (pendingItems == null) {
                return;
            }

            for (Enumeration e = pendingItems.elements(); e.hasMoreElements(); ) {

                SyncSource currentSource = (SyncSource) e.nextElement();

                for (Enumeration ie = currentSource.items.elements(); ie != null && ie.hasMoreElements(); ) {
                    ie.nextElement();
                }
            }
            transport.isValid();

        } catch (Exception e) {
        }

        Logger.writeTrace("SCLSession::cleanUp - EXIT");
    }

    /**
     * Maps a server status to an error code for ErrorCodeException, or returns -1 when there is
     * none. Any code from 500 to 599 except 508 gives 18 in every context. Context 2 adds 402, 409
     * and 403, and context 1 adds 420. For example, "503" gives 18 and "409" gives 15 only in
     * context 2, while non-numeric text gives -1.
     */
    private static int mapErrorCode(int context, String codeString) {

        int errorCode = -1;

        try {
            errorCode = Integer.parseInt(codeString);
        } catch (NumberFormatException e) {
            // do nothing
        }

        if ((errorCode != -1 && errorCode >= 500 && errorCode <= 599)
                && errorCode != 508) {

            return 18;
        }

        if (context == 2) {

            if ("402".equals(codeString)) {
                return 14;
            }
            if ("409".equals(codeString)) {
                return 15;
            }
            if ("403".equals(codeString)) {
                return 17;
            }

        }

        if (context == 1) {

            if ("420".equals(codeString)) {
                return 16;
            }
        }

        return -1;
    }

}
