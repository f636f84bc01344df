package app.sync;

import android.view.ScaleGestureDetector;

/**
 * Takes Object and casts, so any argument that is not a ScaleGestureDetector throws
 * ClassCastException.
 */
public class QuickScaleCompat {
    public static void setQuickScaleEnabled2(Object scaleGestureDetector, boolean enabled) {
        ((ScaleGestureDetector) scaleGestureDetector).setQuickScaleEnabled(enabled);
    }

    public static boolean isQuickScaleEnabled2(Object scaleGestureDetector) {
        return ((ScaleGestureDetector) scaleGestureDetector).isQuickScaleEnabled();
    }
}
