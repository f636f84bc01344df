/*
 * Creates and reads framework android.media.session.PlaybackState objects through Object-typed
 * values, so callers can hold them without naming the platform class.
 */
package app.sync;

import android.media.session.PlaybackState;
import android.os.Bundle;

import java.util.List;

public class PlaybackStateHelper2 {

    PlaybackStateHelper2() {}

    /**
     * The argument must be a PlaybackState, or the cast throws ClassCastException.
     */
    public static Bundle getExtras(Object state) {
        return ((PlaybackState) state).getExtras();
    }

    public static Object buildPlaybackState(int state, long position, long bufferPosition, float speed, long actions,
                                            CharSequence message, long timeUpdated, List<Object> customActions, long queueId, Bundle extras) {

        PlaybackState.Builder builder = new PlaybackState.Builder();
        // Position, speed and update time are stored together, which lets the platform project the
        // current position from them.
        builder.setState(state, position, speed, timeUpdated);
        builder.setBufferedPosition(bufferPosition);
        builder.setActions(actions);
        builder.setErrorMessage(message);
        // The unchecked cast always succeeds, so the list must hold only
        // PlaybackState.CustomAction objects; any other element throws ClassCastException in the
        // loop, and a null list fails there too.
        List<PlaybackState.CustomAction> platformActions = (List<PlaybackState.CustomAction>) (List<?>) customActions;
        for (PlaybackState.CustomAction action : platformActions) {
            builder.addCustomAction(action);
        }
        builder.setActiveQueueItemId(queueId);
        builder.setExtras(extras);
        return builder.build();
    }
}
