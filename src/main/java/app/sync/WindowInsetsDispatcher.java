/*
 * Window-insets handling for a ViewPager. The view first applies the insets to itself, and if they
 * are consumed they are returned as they are. Otherwise every child receives the same, unreduced
 * insets, and each side of the result becomes the smallest value left by the view or by any child.
 */
package app.sync;

import android.graphics.Rect;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.WindowInsetsCompat;
import android.view.View;

public final class WindowInsetsDispatcher implements OnApplyWindowInsetsListener {

    private ViewPager pager;
    private final Rect insets;
    public WindowInsetsDispatcher(ViewPager viewPager) {
        pager = viewPager;
        // A single Rect is reused on every call to hold the running minimums.
        insets = new Rect();
    }
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        windowInsetsCompat = ViewCompat.onApplyWindowInsets(view, windowInsetsCompat);
        if (windowInsetsCompat.isConsumed()) {
            return windowInsetsCompat;
        } else {
            insets.left = windowInsetsCompat.getSystemWindowInsetLeft();
            insets.top = windowInsetsCompat.getSystemWindowInsetTop();
            insets.right = windowInsetsCompat.getSystemWindowInsetRight();
            insets.bottom = windowInsetsCompat.getSystemWindowInsetBottom();
            int i = 0;
            for (int count = pager.getChildCount(); i < count; i++) {
                WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(pager.getChildAt(i), windowInsetsCompat);
                // Example: the pager has a top inset of 50, one child consumes its top inset down
                // to 0 and another keeps 50; the minimum is 0, so the pager reports the top inset
                // as fully consumed.
                insets.left = Math.min(childInsets.getSystemWindowInsetLeft(), insets.left);
                insets.top = Math.min(childInsets.getSystemWindowInsetTop(), insets.top);
                insets.right = Math.min(childInsets.getSystemWindowInsetRight(), insets.right);
                insets.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), insets.bottom);
            }
            return windowInsetsCompat.replaceSystemWindowInsets(insets.left, insets.top, insets.right, insets.bottom);
        }
    }
}
