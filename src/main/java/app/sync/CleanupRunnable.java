/*
 * Stops the host's status and animation timers, clears its sync info and queries the sync status.
 * The finally block shows the result and finishes the host even after return or an ignored
 * exception.
 */
package app.sync;

final class CleanupRunnable implements Runnable {

   private HostActivity owner;

   CleanupRunnable(HostActivity host) {
      owner = host;
   }

   @Override
   public final void run() {
      try {
         if (owner.statusTimer != null) {
            owner.statusTimer.cancel();
            owner.animationTimer.cancel();
            owner.statusTimer.purge();
            owner.animationTimer.purge();
            owner.setSyncInfo("", "");
         }
         HostActivity.getSyncStatus();
         return;
      } catch (Exception ignored) {
      } finally {
         owner.showSyncResult();
         owner.finish();
      }
   }
}
