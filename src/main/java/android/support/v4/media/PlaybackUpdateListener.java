/*
 * Forwards seek positions that RemoteControlClient reports to the transport callback of the
 * mediator given at construction.
 */
package android.support.v4.media;

import android.media.RemoteControlClient;

/**
 * Passes seek positions from RemoteControlClient to the mediator's callback unchanged.
 */
class PlaybackUpdateListener
      implements RemoteControlClient.OnPlaybackPositionUpdateListener {
   final TransportMediatorJellybeanMR2 owner;

   PlaybackUpdateListener(TransportMediatorJellybeanMR2 mediator) {
      owner = mediator;
   }

   @Override
   public void onPlaybackPositionUpdate(long position) {
      // The callback is fetched through the owner on every update rather than cached.
      owner.mTransportCallback.playbackPositionUpdate(position);
   }
}
