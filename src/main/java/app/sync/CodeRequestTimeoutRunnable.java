/*
 * Runnable meant to be posted with a delay; when it runs, it calls onTimeOut on the code-wait
 * strategy it was built with.
 */
package app.sync;

import com.cylevan.o3sis.ScreenAuthWaiting;

/**
 * Fires when the requested code did not arrive in time, so the code strategy offers a new one.
 */
public final class CodeRequestTimeoutRunnable implements Runnable {
    private final ScreenAuthWaiting.CodeAuthWaitingScreenHandlerStrategy strategy;

    public CodeRequestTimeoutRunnable(ScreenAuthWaiting.CodeAuthWaitingScreenHandlerStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void run() {
        strategy.onTimeOut();
    }
}
