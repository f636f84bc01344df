/*
 * Static helpers that fetch the AudioManager system service from the given Context and register or
 * unregister a component as the receiver of media button events.
 */
package app.sync;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

public class MediaButtonRegistry {

  MediaButtonRegistry() {
  }

  public static void registerMediaButtonReceiver(Context context, ComponentName componentName) {
    // The service is looked up on every call, so no AudioManager reference is kept between
    // register and unregister.
    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    audioManager.registerMediaButtonEventReceiver(componentName);
  }

  public static void unregisterMediaButtonReceiver(Context context, ComponentName componentName) {
    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    audioManager.unregisterMediaButtonEventReceiver(componentName);
  }

}
