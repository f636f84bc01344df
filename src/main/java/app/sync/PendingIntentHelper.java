package app.sync;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PendingIntentHelper {
    PendingIntentHelper() {

    }

    /**
     * In the platform call, the last intent is the one shown and the earlier ones form its back
     * stack.
     */
    public static PendingIntent getActivities(Context context, int requestCode, Intent[] intents, int flags) {
        return PendingIntent.getActivities(context, requestCode, intents, flags);
    }
}
