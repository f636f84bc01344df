package app.sync;

import android.media.RemoteControlClient;

/**
 * Passes seek positions from RemoteControlClient to the dispatcher callback unchanged.
 */
class PlaybackUpdateListener
      implements RemoteControlClient.OnPlaybackPositionUpdateListener {
   final KeyEventDispatcher owner;

   PlaybackUpdateListener(KeyEventDispatcher dispatcher) {
      owner = dispatcher;
   }

   @Override
   public void onPlaybackPositionUpdate(long position) {
      owner.callback.playbackPositionUpdate(position);
   }
}
