package android.support.v4.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Passes the key event of a received broadcast on to the owner's handler.
 */
class MediaKeyReceiver extends BroadcastReceiver {
    /**
     * The handler is looked up on every broadcast, not captured when the receiver is created.
     */
    final TransportMediatorJellybeanMR2 owner;
    MediaKeyReceiver (TransportMediatorJellybeanMR2 mediator){
        this.owner = mediator;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing extra gives null, which is passed on as is. An extra of another type
            // throws ClassCastException, and that broadcast is dropped.
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            this.owner.mTransportCallback.handleKey(event);
        } catch (ClassCastException e) {
          /* Do nothing */
        }
    }
}
