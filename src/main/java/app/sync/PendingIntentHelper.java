package app.sync;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PendingIntentHelper {
    PendingIntentHelper() {

    }

    /**
     * In the platform call, the last intent is the one shown and the earlier ones form its back
     * stack. i is the request code and j the flags.
     */
    public static PendingIntent getActivities(Context context, int i, Intent aintent[], int j) {
        return PendingIntent.getActivities(context, i, aintent, j);
    }
}
