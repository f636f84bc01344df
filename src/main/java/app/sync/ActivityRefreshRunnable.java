package app.sync;

/**
 * Wraps HostActivity.access$3100 on the given host, so it can run later.
 */
final class ActivityRefreshRunnable implements Runnable {

   private HostActivity owner;

   ActivityRefreshRunnable(HostActivity host) {
      owner = host;
   }

   @Override
   public final void run() {
      HostActivity.access$3100(owner);
   }
}
