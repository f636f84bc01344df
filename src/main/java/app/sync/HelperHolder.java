package app.sync;

import android.content.ContextWrapper;

public final class HelperHolder {
    public AndroidAppointmentDB dataHelper;
    public NoOpAppointmentDB cacheHelper;
    public ContextWrapper context;
    public AndroidContactDb syncHelper;

    /**
     * Codes 0, 3 and any other unlisted value give null, so callers must check the result.
     */
    public final SyncAdapter getHelper(int service) {
        switch (service) {
            case 0:
                return null;
            case 1:
                return this.syncHelper;
            case 2:
                return this.dataHelper;
            case 4:
                return this.cacheHelper;
            default:
                return null;
        }
    }

    /**
     * All helpers start null until assigned.
     */
    public HelperHolder(ContextWrapper context2) {
        this.context = context2;
    }
}
