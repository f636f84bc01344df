/*
 * Contact-permission counterpart of the calendar callback on the sync screen: the base handling
 * always runs, and a denial ends the sync with status 1100.
 */
package app.sync;

final class SyncContactPermissionCallback extends PermissionCallbacks {

   private HostActivity owner;

   SyncContactPermissionCallback(HostActivity host) {
      owner = host;
   }

   @Override
   public final void onContactPermissionResult(boolean granted) {
      super.onContactPermissionResult(granted);
      // Only a denial has an extra effect: status 1100, then host cleanup.
      if (!granted) {
         HostActivity.setSyncStatus(1100);
         owner.showSyncResult();
      }
   }
}
