package android.support.v4.media;

import android.media.RemoteControlClient;

/**
 * Answers RemoteControlClient position queries with the value of the mediator's callback.
 */
class PlaybackPositionProvider
      implements RemoteControlClient.OnGetPlaybackPositionListener {
   final TransportMediatorJellybeanMR2 owner;

   PlaybackPositionProvider(TransportMediatorJellybeanMR2 mediator) {
      owner = mediator;
   }

   @Override
   public long onGetPlaybackPosition() {
      return owner.mTransportCallback.getPlaybackPosition();
   }
}
