/*
 * Forwards audio-focus changes from AudioManager to the transport callback of the mediator given
 * at construction.
 */
package android.support.v4.media;

import android.media.AudioManager;

/**
 * Passes focus changes to the mediator's callback unchanged.
 */
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
   final TransportMediatorJellybeanMR2 owner;

   AudioFocusListener(TransportMediatorJellybeanMR2 mediator) {
      owner = mediator;
   }

   @Override
   public void onAudioFocusChange(int focusChange) {
      // The callback is looked up through the mediator on each event, not stored here.
      owner.mTransportCallback.handleAudioFocusChange(focusChange);
   }
}
