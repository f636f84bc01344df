package android.support.v4.media;

import android.media.RemoteControlClient;

/**
 * Answers RemoteControlClient position queries with the dispatcher callback's value.
 */
class PlaybackPositionProvider
      implements RemoteControlClient.OnGetPlaybackPositionListener {
   final TransportMediatorJellybeanMR2 owner;

   PlaybackPositionProvider(TransportMediatorJellybeanMR2 dispatcher) {
      owner = dispatcher;
   }

   @Override
   public long onGetPlaybackPosition() {
      return owner.mTransportCallback.getPlaybackPosition();
   }
}
