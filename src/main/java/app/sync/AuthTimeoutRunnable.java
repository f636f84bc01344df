/*
 * When run, gets the waiting screen's strategy through ScreenAuthWaiting.getStrategy and calls its
 * onTimeOut, then turns off the screen's indeterminate progress indicator.
 */
package app.sync;

import com.cylevan.o3sis.ScreenAuthWaiting;

public final class AuthTimeoutRunnable implements Runnable {
    private ScreenAuthWaiting waiting = null;

    public AuthTimeoutRunnable(ScreenAuthWaiting waiting) {
        this.waiting = waiting;
    }

    @Override
    public final void run() {
        ScreenAuthWaiting.getStrategy(this.waiting).onTimeOut();
        this.waiting.setProgressBarIndeterminateVisibility(false);
    }
}
