/*
 * Static pass-throughs to View methods from API 21: transition names, elevation and translation Z,
 * background tint, nested scrolling and window insets. Insets come in as WindowInsetsCompat.
 * Platform insets are unwrapped from a WindowInsetsWrapper, given to the view, and rewrapped only
 * when the view returns a different object. Listener registration wraps a compat listener in
 * WindowInsetsListenerWrapper.
 */
package app.sync;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v4.view.WindowInsetsWrapper;
import android.view.View;
import android.view.WindowInsets;

public class ViewCompatLollipop {
    ViewCompatLollipop() {}

	public static void setViewTransitionName(View view, String name) {
        view.setTransitionName(name);
    }

    public static String getViewTransitionName(View view) {
        return view.getTransitionName();
    }

    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }

    public static float getElevation(View view) {
        return view.getElevation();
    }

    public static void setTranslationZ(View view, float translationZ) {
        view.setTranslationZ(translationZ);
    }

    public static float getTranslationZ(View view) {
        return view.getTranslationZ();
    }

    public static void setApplyWindowInsetsListener(View view,
            OnApplyWindowInsetsListener listener) {
        // A null listener clears the view's listener instead of wrapping null.
        if (listener == null) {
            view.setOnApplyWindowInsetsListener(null);
        } else {
            view.setOnApplyWindowInsetsListener(new WindowInsetsListenerWrapper(listener));
        }
    }

    public static ColorStateList getBackgroundTintList(View view) {
        return view.getBackgroundTintList();
    }

    public static void setBackgroundTintList(View view, ColorStateList tintList) {
        view.setBackgroundTintList(tintList);
    }

    public static PorterDuff.Mode getBackgroundTintMode(View view) {
        return view.getBackgroundTintMode();
    }

    public static void setBackgroundTintMode(View view, PorterDuff.Mode mode) {
        view.setBackgroundTintMode(mode);
    }

    public static WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // Insets that are not a WindowInsetsWrapper are returned unchanged, and the view is not
        // called.
        if (insets instanceof WindowInsetsWrapper) {
            WindowInsets unwrapped = ((WindowInsetsWrapper) insets).unwrap();
            WindowInsets result = v.onApplyWindowInsets(unwrapped);
            // This is an identity check: if the view returned the same object, the original
            // wrapper is returned without a new allocation.
            if (result != unwrapped) {
                insets = new WindowInsetsWrapper(result);
            }
        }
        return insets;
    }

    public static WindowInsetsCompat dispatchApplyWindowInsets(View v, WindowInsetsCompat insets) {
        if (insets instanceof WindowInsetsWrapper) {
            WindowInsets unwrapped = ((WindowInsetsWrapper) insets).unwrap();
            // The dispatch goes through the view and, for a ViewGroup, through its children.
            // Rewrapping follows the same identity rule as above.
            WindowInsets result = v.dispatchApplyWindowInsets(unwrapped);
            if (result != unwrapped) {
                insets = new WindowInsetsWrapper(result);
            }
        }
        return insets;
    }

    public static void setNestedScrollingEnabled(View view, boolean enabled) {
        view.setNestedScrollingEnabled(enabled);
    }

    public static boolean isNestedScrollingEnabled(View view) {
        return view.isNestedScrollingEnabled();
    }

    /**
     * The result is true when a cooperating nested-scrolling parent was found along the given
     * axes.
     */
    public static boolean startNestedScroll(View view, int axes) {
        return view.startNestedScroll(axes);
    }

    public static void stopNestedScroll(View view) {
        view.stopNestedScroll();
    }

    public static boolean hasNestedScrollingParent(View view) {
        return view.hasNestedScrollingParent();
    }

    public static boolean dispatchNestedScroll(View view, int dxConsumed, int dyConsumed,
            int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        // The result is true if the event was dispatched to a nested-scrolling parent.
        return view.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, offsetInWindow);
    }

    public static boolean dispatchNestedPreScroll(View view, int dx, int dy,
            int[] consumed, int[] offsetInWindow) {
        // The parent writes the distances it consumed into the consumed array.
        return view.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    public static boolean dispatchNestedFling(View view, float velocityX, float velocityY,
            boolean consumed) {
        return view.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    public static boolean dispatchNestedPreFling(View view, float velocityX, float velocityY) {
        return view.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * The value returned is elevation plus translation Z.
     */
    public static float getZ(View view) {
        return view.getZ();
    }
}
