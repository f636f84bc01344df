package app.sync;

import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * Tells every browser in the service's connection map that it is connected, passing the session
 * token with that client's root id and extras.
 */
public class ConnectionNotifier implements Runnable
{
    final MediaBrowserServiceCompat service;
    final MediaSessionCompat.Token token;

    public ConnectionNotifier(MediaBrowserServiceCompat service, MediaSessionCompat.Token token) {
        this.service = service;
        this.token = token;
    }

    @Override
    public void run()
    {
        for(IBinder iBinder : service.mConnections.keySet())
        {
            MediaBrowserServiceCompat.ConnectionRecord iBrowserService = service.mConnections.get(iBinder);

            try {
                iBrowserService.callbacks.onConnect(iBrowserService.root.getRootId(), token, iBrowserService.root.getExtras());
            } catch(android.os.RemoteException remoteException) {
                service.mConnections.remove(iBinder);
            }
        }
    }
}
