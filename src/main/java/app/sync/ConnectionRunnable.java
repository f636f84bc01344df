package app.sync;

import android.os.IBinder;
import android.support.v4.media.MediaBrowserServiceCompat;

public class ConnectionRunnable implements Runnable {
    final MediaBrowserServiceCompat.iF callbacks;
    final MediaBrowserServiceCompat.aux serviceBinder;

    public ConnectionRunnable(MediaBrowserServiceCompat.aux serviceBinder, MediaBrowserServiceCompat.iF callbacks) {
        this.serviceBinder = serviceBinder;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        IBinder binder = this.callbacks.___5();
        this.serviceBinder.this$0.mConnections.remove(binder);
        MediaBrowserServiceCompat.__ connection = this.serviceBinder.this$0.new __(null);
        connection.ˋ = this.callbacks;
        this.serviceBinder.this$0.mConnections.put(binder, connection);
    }
}
