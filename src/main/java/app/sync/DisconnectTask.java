package app.sync;

import android.os.IBinder;
import android.support.v4.media.MediaBrowserServiceCompat;

/**
 * Removes the client's record by its binder; an unknown binder changes nothing.
 */
public class DisconnectTask implements Runnable {
    final MediaBrowserServiceCompat.ServiceCallbacks connection;
    final MediaBrowserServiceCompat.ServiceBinderImpl service;

    public DisconnectTask(MediaBrowserServiceCompat.ServiceBinderImpl service, MediaBrowserServiceCompat.ServiceCallbacks connection) {

        this.service = service;
        this.connection = connection;
    }

    @Override
    public void run() {
        IBinder b = this.connection.asBinder();
        this.service.this$0.mConnections.remove(b);
    }
}
