package app.sync;

import android.media.RemoteControlClient;

/**
 * Answers RemoteControlClient position queries with the dispatcher callback's value.
 */
class PlaybackPositionProvider
      implements RemoteControlClient.OnGetPlaybackPositionListener {
   final KeyEventDispatcher owner;

   PlaybackPositionProvider(KeyEventDispatcher dispatcher) {
      owner = dispatcher;
   }

   @Override
   public long onGetPlaybackPosition() {
      return owner.callback.getPlaybackPosition();
   }
}
