/*
 * Holds one helper per store type in public fields set from outside, and returns the matching one
 * as a SyncAdapter.
 */
package app.sync;

import android.content.ContextWrapper;

public final class HelperHolder {
    public AndroidAppointmentDB calendarHelper;
    public NoOpAppointmentDB noOpHelper;
    public ContextWrapper context;
    public AndroidContactDb contactHelper;

    public final SyncAdapter getHelper(int storeType) {
        // Type 1 gives contactHelper, 2 gives calendarHelper and 4 gives noOpHelper; 0, 3 and any
        // other value give null, as does any field not yet set.
        switch (storeType) {
            case 0:
                return null;
            case 1:
                return this.contactHelper;
            case 2:
                return this.calendarHelper;
            case 4:
                return this.noOpHelper;
            default:
                return null;
        }
    }

    public HelperHolder(ContextWrapper context) {
        this.context = context;
    }
}
