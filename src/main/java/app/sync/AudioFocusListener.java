package app.sync;

import android.media.AudioManager;

/**
 * Passes focus changes to the dispatcher's callback unchanged.
 */
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
   final KeyEventDispatcher owner;

   AudioFocusListener(KeyEventDispatcher dispatcher) {
      owner = dispatcher;
   }

   @Override
   public void onAudioFocusChange(int focusChange) {
      owner.callback.handleAudioFocusChange(focusChange);
   }
}
