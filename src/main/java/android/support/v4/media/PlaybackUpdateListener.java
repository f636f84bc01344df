package android.support.v4.media;

import android.media.RemoteControlClient;

/**
 * Passes seek positions from RemoteControlClient to the dispatcher callback unchanged.
 */
class PlaybackUpdateListener
      implements RemoteControlClient.OnPlaybackPositionUpdateListener {
   final TransportMediatorJellybeanMR2 owner;

   PlaybackUpdateListener(TransportMediatorJellybeanMR2 dispatcher) {
      owner = dispatcher;
   }

   @Override
   public void onPlaybackPositionUpdate(long position) {
      owner.mTransportCallback.playbackPositionUpdate(position);
   }
}
