package app.sync;

import android.app.PendingIntent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompatBase;
import android.support.v4.app.RemoteInput;
import android.support.v4.app.RemoteInputCompatBase;

/**
 * Lets the compat base layer build actions without knowing the concrete NotificationCompat.Action
 * type.
 */
public final class NotificationActionFactory implements NotificationCompatBase.Action.Factory {
    @Override // android.support.v4.app.NotificationCompatBase.Action.Factory
    public final NotificationCompatBase.Action build(int icon, CharSequence title, PendingIntent intent, Bundle extras, RemoteInputCompatBase.RemoteInput[] remoteInputs) {
        return createAction(icon, title, intent, extras, remoteInputs);
    }

    @Override // android.support.v4.app.NotificationCompatBase.Action.Factory
    public final NotificationCompatBase.Action[] newArray(int length) {
        return createActionArray(length);
    }

    public final NotificationCompat.Action createAction(int icon, CharSequence title, PendingIntent intent, Bundle extras, RemoteInputCompatBase.RemoteInput[] remoteInputs) {
        // The array's runtime type must be RemoteInput[] or the cast throws ClassCastException; a
        // null array passes through.
        return new NotificationCompat.Action(icon, title, intent, extras, (RemoteInput[]) remoteInputs, null);
    }

    public final NotificationCompat.Action[] createActionArray(int count) {
        // The new array holds only nulls until the caller fills it.
        return new NotificationCompat.Action[count];
    }
}
