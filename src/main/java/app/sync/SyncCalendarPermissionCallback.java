/*
 * The base callback always runs first. A grant adds nothing here; a denial sets the status before
 * showSyncResult is called.
 */
package app.sync;

/**
 * The calendar permission result on the sync screen: a denial ends the sync with status 1100.
 */
final class SyncCalendarPermissionCallback extends PermissionCallbacks {
    private HostActivity owner;

    SyncCalendarPermissionCallback(HostActivity host) {
        owner = host;
    }

    @Override
    public final void onCalendarPermissionResult(boolean granted) {
        super.onCalendarPermissionResult(granted);
        if (!granted) {
            HostActivity.setSyncStatus(1100);
            owner.showSyncResult();
        }
    }
}
