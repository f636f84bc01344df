package app.sync;

final class CleanupRunnable implements Runnable {

   private HostActivity owner;

   CleanupRunnable(HostActivity host) {
      owner = host;
   }

   @Override
   public final void run() {
      // The finally block always runs cleanUp and finish, even after the return or a swallowed
      // exception.
      try {
         // Both timers are handled only when the first one is set, so the second must be set with
         // it.
         if (owner.firstTimer != null) {
            owner.firstTimer.cancel();
            owner.secondTimer.cancel();
            owner.firstTimer.purge();
            owner.secondTimer.purge();
            HostActivity.access$3600(owner);
            HostActivity.access$2300(owner);
         }
         HostActivity.access$2700();
         return;
      } catch (Exception ignored) {
      } finally {
         owner.cleanUp();
         owner.finish();
      }
   }
}
