/*
 * A 30-second countdown that ticks every second, fills the waiting screen's bar, and at the end
 * hides the bar and calls the strategy's timeout.
 */
package app.sync;

import android.os.CountDownTimer;

import com.cylevan.o3sis.ScreenAuthWaiting;

/**
 * Counts the waiting screen's 30 seconds on its progress bar, one step a second, then shows the
 * strategy's timeout.
 */
public final class RetryCountDownTimer extends CountDownTimer {
    private final ScreenAuthWaiting screen;

    public RetryCountDownTimer(ScreenAuthWaiting screen) {
        super(30000, 1000);
        this.screen = screen;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Elapsed whole seconds: with 27500 ms left, (30000 - 27500) / 1000 = 2, so the bar moves
        // from about 0 to 29.
        ScreenAuthWaiting.getProgressBar(screen).setProgress((int) ((30000 - millisUntilFinished) / 1000));
    }

    @Override
    public void onFinish() {
        // The bar is hidden before onTimeOut, so the strategy's handling starts with it already
        // gone.
        ScreenAuthWaiting.hideProgressBar(screen);
        ScreenAuthWaiting.getStrategy(screen).onTimeOut();
    }
}
