package app.sync;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserServiceCompat;

/**
 * Registers a browser client: any earlier record for the same binder is dropped first, then
 * onGetRoot decides whether it is accepted.
 */
public class ConnectTask implements Runnable {

    final MediaBrowserServiceCompat.ServiceCallbacks connection;
    final String parentId;

    final Bundle options;

    final int clientUid;
    final MediaBrowserServiceCompat.ServiceBinderImpl service;

    public ConnectTask(MediaBrowserServiceCompat.ServiceBinderImpl service, MediaBrowserServiceCompat.ServiceCallbacks connection, String parentId, Bundle options, int clientUid) {

        this.service = service;
        this.connection = connection;
        this.parentId = parentId;
        this.options = options;
        this.clientUid = clientUid;
    }

    @Override
    public void run() {
        IBinder b = this.connection.asBinder();
        this.service.this$0.mConnections.remove(b);
        MediaBrowserServiceCompat.ConnectionRecord e = this.service.this$0.new ConnectionRecord();
        e.pkg = this.parentId;
        e.rootHints = this.options;
        e.callbacks = this.connection;
        e.root = this.service.this$0.onGetRoot(this.parentId, this.clientUid, this.options);
        // A null root rejects the client, and no record stays in mConnections.
        if(e.root == null) {
            try {
                this.connection.onConnectFailed();
            } catch (RemoteException ex) {
                // the client can no longer be reached
            }
        } else {
            try {
                // The record is stored before onConnect. Without a session, the client stays
                // registered but never gets onConnect.
                this.service.this$0.mConnections.put(b, e);
                if(this.service.this$0.mSession != null) {
                    this.connection.onConnect(e.root.getRootId(), this.service.this$0.mSession, e.root.getExtras());
                }
            } catch (RemoteException ex) {
                // An unreachable client is unregistered again.
                this.service.this$0.mConnections.remove(b);
            }
        }

    }
}
