/*
 * Runs one sync session as a fixed sequence. It checks the transport, opens the stores, then runs
 * the initialize exchange, the send phase and the receive phase, each gated by a pause and an
 * abort check. Only after all of them does it commit the anchors and report status 0 to the host.
 * Any failing phase or abort returns false at once and leaves the anchors uncommitted.
 */
package app.sync;

import android.content.Context;

final class SyncSessionImpl extends SyncSession {

  /**
   * Passes every argument straight to SyncSession; this subclass only adds run().
   */
  public SyncSessionImpl(AbortChecker abortChecker, Context context,
      boolean restoreMode, int triggerMode, int overrideTriggerMode) {
    super(abortChecker, context, restoreMode, triggerMode, overrideTriggerMode);
  }

  @Override
  public final boolean run() {
    // Without a ready transport, the host finishes with code 4 before any store opens.
    if (!transport.isConnected()) {
      HostActivity.setSyncStatus(4);
      return false;
    }

    openStores();

    // Each phase is preceded by a 10 ms pause and an abort check; an abort returns false. A cancel
    // from before the session gives status 7 here, since the pass has set 5 since then.
    try {Thread.sleep(10);} catch (InterruptedException e) {}
    if (abortHandler.isAborted()) {
      HostActivity.setSyncStatus(7);
      return false;
    }

    int action = deviceConfig.getCurrentAction();
    // Status 0 stops the session before any status is written.
    if (action == 0) {
      return false;
    }

    // status 4 while the session runs, 5 once it has completed
    deviceConfig.setCurrentAction(4);
    deviceConfig.setCurrentDataType(-1);

    // The three phases must run in this order. Each later phase is reached only if the earlier one
    // returned true and no abort arrived during the 10 ms pause between them.
    if (!sendAndReceive()) {
      Logger.writeTrace("initialize() failed");
      return false;
    }

    try {Thread.sleep(10);} catch (InterruptedException e1) {}
    if (abortHandler.isAborted())
      return false;

    if (!runSessionLoop()) {
      Logger.writeTrace("sendData failed");
      return false;
    }

    try {Thread.sleep(10);} catch (InterruptedException e) {}
    if (abortHandler.isAborted()) {
      return false;
    }

    if (!runSyncSession()) {
      Logger.writeTrace("receiveData() failed");
      return false;
    }

    try {Thread.sleep(10);} catch (InterruptedException e) {}
    if (abortHandler.isAborted()) {
      return false;
    }

    deviceConfig.setCurrentAction(5);
    deviceConfig.setCurrentDataType(-1);

    // Anchors commit only after every phase succeeded and status 5 is set.
    commitAnchors();

    // Only a fully successful pass reaches this line. Failures after the transport and early-abort
    // checks return without setting any host status here.
    HostActivity.setSyncStatus(0);

    return true;
  }

}
