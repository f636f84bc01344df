package app.sync;

import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.view.View;

/**
 * Lets the host rewrite the top system-window inset; left, right and bottom pass through
 * unchanged.
 */
class TopInsetListener implements OnApplyWindowInsetsListener {
    final InsetAdjuster host;

    TopInsetListener(InsetAdjuster adjuster) {
        host = adjuster;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int previousTop = insets.getSystemWindowInsetTop();
        int newTop = host.adjustTop(previousTop);
        // Rebuilds the insets only when the top actually changed.
        if (previousTop != newTop) {
            insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), newTop, insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
        return ViewCompat.onApplyWindowInsets(view, insets);
    }
}
