/*
 * Each run only sets the host's showSpeed flag to true; nothing here ever clears it.
 */
package app.sync;

/**
 * Turns on the host's connection-speed icon, so it can run later.
 */
final class ShowSpeedRunnable implements Runnable {

   private HostActivity owner;

   ShowSpeedRunnable(HostActivity host) {
      owner = host;
   }

   @Override
   public final void run() {
      owner.showSpeed = true;
   }
}
