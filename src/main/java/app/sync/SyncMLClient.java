package app.sync;

import android.content.ContextWrapper;

/**
 * The sync client: holds the codec, transport, device info, item stores, progress holder and
 * abort checker that a sync session and the stores use. The last one built is instance.
 */
public final class SyncMLClient {

    public static SyncMLClient instance;

    public PhotoDecoder base64Encoder;
    public HttpTransport transport;
    public NetworkUtils deviceInfo;
    public HelperHolder stores;
    /**
     * Progress: the stores tick it once for each server item they apply.
     */
    public ValueHolder storage;
    public AbortChecker abortChecker;
    public ContextWrapper context;
    public SyncSession syncEngine;

    public SyncMLClient(PhotoDecoder base64Encoder, HttpTransport transport, NetworkUtils deviceInfo,
            HelperHolder stores, ValueHolder storage, AbortChecker abortChecker, ContextWrapper context) {
        this.base64Encoder = base64Encoder;
        this.transport = transport;
        this.deviceInfo = deviceInfo;
        this.stores = stores;
        this.storage = storage;
        this.abortChecker = abortChecker;
        this.context = context;
        instance = this;
    }
}
