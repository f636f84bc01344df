package app.sync;

import android.graphics.Rect;
import android.support.v7.widget.FitWindowsViewGroup;

/**
 * Lets the adjuster rewrite the top inset in place; the other sides stay untouched.
 */
class FitTopListener implements FitWindowsViewGroup.OnFitSystemWindowsListener {
    final InsetAdjuster adjuster;

    FitTopListener(InsetAdjuster host) {
        this.adjuster = host;
    }

    @Override
    public void onFitSystemWindows(Rect insets) {
        insets.top = this.adjuster.adjustTop(insets.top);
    }
}
